/*
 * Drives the buy-more flow on the topic picker against the billing helper. While the store does
 * not report the pack owned, a purchase fails with an error toast and leaves the pack unpaid.
 * After IabHelper.setOwned marks it owned, a second tap records the purchase, hides the button and
 * adds a question to the first topic. The @After hook clears ownership so every test starts
 * unpaid.
 */
package com.selretro.lippincott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selretro.googleiab.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 5: buying the full pack through the billing stand-in. */
public class PurchaseTest extends AppHarness {

	/**
	 * Built from the inherited TAG, so the product id follows whichever pack the harness installs.
	 */
	private static final String SKU = "com.selretro.lippincottbiochemistry." + TAG;

	@After
	public void refund() {
		IabHelper.setOwned(SKU, false);
	}

	private static String firstTopicProgress(BuyMoreTopicPickerActivity picker) {
		ListView list = (ListView) picker.findViewById(R.id.topic_list);
		// Builds row 0 straight from the adapter with no recycled view, so the text reflects the
		// adapter's current data.
		View row = list.getAdapter().getView(0, null, list);
		return ((TextView) row.findViewById(R.id.progressText)).getText().toString();
	}

	@Test
	public void buyMoreIsAnsweredUnpaidUntilTheStoreReportsThePackOwned() throws Exception {
		install();
		BuyMoreTopicPickerActivity picker = open(BuyMoreTopicPickerActivity.class);
		View buyMore = picker.findViewById(R.id.buyMoreButton);
		assertEquals(View.VISIBLE, buyMore.getVisibility());

		click(picker, R.id.buyMoreButton);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error purchasing: "));
		assertFalse(DbClient.isPurchased(picker, SKU));
		assertEquals("0 of 3 Questions Answered", firstTopicProgress(picker));

		IabHelper.setOwned(SKU, true);
		click(picker, R.id.buyMoreButton);
		// Runs pending main-thread work so the purchase result has been handled before the checks.
		idle();

		assertTrue(DbClient.isPurchased(picker, SKU));
		assertEquals(View.GONE, buyMore.getVisibility());
		// 4 rather than 3: once the pack is owned, the topic's total includes its premium
		// question.
		assertEquals("premium questions count", "0 of 4 Questions Answered", firstTopicProgress(picker));
	}
}
