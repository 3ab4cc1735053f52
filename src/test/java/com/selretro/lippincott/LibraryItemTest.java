/*
 * Tests how LibraryItem parses tab-separated catalog lines and how it sorts. It also tests which
 * stored definitions DbClient.fetchAllLibraryItems returns, where the pack installed for the tests
 * appears as TAG.
 */
package com.selretro.lippincott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** LibraryItem's catalog lines and order, and which items the library keeps. */
public class LibraryItemTest extends AppHarness {

	/**
	 * The tags are sorted so the comparisons do not depend on the order the database returns rows.
	 */
	private static List<String> tags(List<LibraryItem> items) {
		List<String> tags = new ArrayList<String>();
		for (LibraryItem item : items) {
			tags.add(item.getTag());
		}
		Collections.sort(tags);
		return tags;
	}

	@Test
	public void catalogLinesNeedFourTabSeparatedFields() {
		// The fields are code, minimum app version, tag and name. The part of the name up to the
		// slash is dropped for display, and the SKU is the package name, a dot and the tag.
		LibraryItem item = LibraryItem.createFromString("2\t1.5\tcells\tiPad/Cell Biology");
		assertEquals(2, item.getItemCode());
		assertEquals(1.5f, item.getMinAppVersion(), 0);
		assertEquals("Cell Biology", item.getDisplayName());
		assertEquals("com.selretro.lippincottbiochemistry.cells", item.getSku());
		// A line with only three fields, or with a code that is not a number, gives null instead
		// of an item.
		assertNull(LibraryItem.createFromString("2\t1.5\tcells"));
		assertNull(LibraryItem.createFromString("two\t1.5\tcells\tCells"));
	}

	@Test
	public void installedItemsSortFirstThenByName() {
		// The last constructor flag marks Zeta as installed, so it sorts before Alpha despite its
		// name. The remaining items sort alphabetically by name.
		List<LibraryItem> items = new ArrayList<LibraryItem>(Arrays.asList(
				new LibraryItem(1, 1, "b", "Beta", false, false),
				new LibraryItem(1, 1, "z", "Zeta", false, true),
				new LibraryItem(1, 1, "a", "Alpha", false, false)));
		Collections.sort(items);
		assertEquals("z", items.get(0).getTag());
		assertEquals("a", items.get(1).getTag());
		assertEquals("b", items.get(2).getTag());
	}

	@Test
	public void disabledItemsAreKeptOnlyWhenPurchasedOrInDebugMode() throws Exception {
		// Items coded CODE_DISABLE are left out of the list unless their SKU has been purchased;
		// "owned" is marked purchased and "off" is not.
		DbClient.addLibraryItemDefinition(app, new LibraryItem(LibraryItem.CODE_DISABLE, 1, "off", "Off", false, false));
		DbClient.addLibraryItemDefinition(app, new LibraryItem(LibraryItem.CODE_DISABLE, 1, "owned", "Owned", false, false));
		DbClient.markSkuPurchased(app, Application.getSkuBase() + "owned");
		assertEquals(Arrays.asList(TAG, "owned"), tags(DbClient.fetchAllLibraryItems(app)));

		// With the debug preference on, disabled items are listed even when they have not been
		// purchased.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_debug_mode), true).commit();
		assertEquals(Arrays.asList(TAG, "off", "owned"), tags(DbClient.fetchAllLibraryItems(app)));
	}
}
