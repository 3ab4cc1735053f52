/*
 * Opens the Resources picker from the main screen and chooses Study Tips. It then checks the
 * WebViewActivity that opens: its HTML, the pack materials folder as base URL, the gradient
 * background and the hidden title bar. Finally it drives the options menu by hand, preparing it
 * before each selection, to see the lock item toggle the stored orientation lock and unlocking
 * restart the page.
 */
package com.selretro.lippincott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

/** Job 3: the Resources pages of the pack. */
public class ResourcesTest extends AppHarness {

	@Test
	public void resourcesPickerOpensThePackPageAndItsMenuLocksTheOrientation() throws Exception {
		MainPageActivity main = startApp();
		click(main, R.id.resources);
		Dialog picker = latestDialog();
		assertEquals(Arrays.asList("About", "Study Tips"), pickerChoices(picker));

		pick(picker, 1);
		WebViewActivity page = openStarted(main, WebViewActivity.class);
		WebView webView = (WebView) page.findViewById(R.id.webview);
		assertTrue(html(webView).contains("<h2>Study Tips</h2>"));
		// Relative links in the page resolve against the pack's materials folder in the app's data
		// directory.
		assertEquals("file:///data/data/" + AppRunner.PACKAGE + "/materials." + TAG + "/",
				shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue("the gradient shows behind the page", webView.getBackground() instanceof GradientDrawable);
		assertEquals(View.GONE, page.findViewById(R.id.title_bar).getVisibility());

		Menu menu = new RoboMenu(page);
		// Preparing writes the current lock state into the item's title, so it runs before each
		// title check.
		page.onPrepareOptionsMenu(menu);
		MenuItem lock = menu.findItem(WebViewActivity.MENU_LOCK);
		assertEquals("Lock", lock.getTitle());
		page.onMenuItemSelected(0, lock);
		assertTrue(AppData.isOrientationLocked());

		page.onPrepareOptionsMenu(menu);
		assertEquals("Unlock", menu.findItem(WebViewActivity.MENU_LOCK).getTitle());
		page.onMenuItemSelected(0, menu.findItem(WebViewActivity.MENU_LOCK));
		assertFalse(AppData.isOrientationLocked());
		// Unlocking finishes this page and starts a new WebViewActivity in its place.
		assertTrue("unlocking reopens the page", page.isFinishing());
		assertEquals(WebViewActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}
}
