/*
 * Tests the library screen: it closes when no catalog has loaded, and otherwise lists installed
 * and available packs in groups. Tapping an available pack starts its download, the row menu
 * selects or uninstalls a pack, and a refresh reads a catalog file. State is set directly through
 * DbClient and Data before each screen opens.
 */
package com.selretro.lippincott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 12: the library of packs. */
public class LibraryTest extends AppHarness {

	@Test
	public void withoutACatalogTheLibrarySaysSoAndCloses() {
		// After a fresh install libLoaded is unset, so the screen shows a toast and finishes
		// during setup.
		LibraryActivity library = open(LibraryActivity.class);
		assertEquals("Library not yet available.  Check network connection.", ShadowToast.getTextOfLatestToast());
		assertTrue(library.isFinishing());
	}

	@Test
	public void loadedLibraryListsSelectsInstallsAndUninstallsPacks() throws Exception {
		install();
		DbClient.addLibraryItemDefinition(app, new LibraryItem(1, 1.0f, "genetics", "Genetics", false, false));
		// Marking the library as loaded lets the screen stay open instead of closing as in the
		// previous test.
		Data.saveBoolean("libLoaded", true);
		LibraryActivity library = open(LibraryActivity.class);
		ListView list = library.getListView();
		// The two rows are the installed TAG pack and the genetics definition just added.
		assertEquals(2, list.getAdapter().getCount());
		View installed = list.getChildAt(0);
		assertEquals("Installed", text(installed, R.id.groupTitle));
		assertEquals(TAG, text(installed, R.id.title));
		// The installed pack is the current item, so its row is drawn as selected.
		assertTrue(installed.findViewById(R.id.libItem).isSelected());
		assertEquals("Available", text(list.getChildAt(1), R.id.groupTitle));

		click(library, R.id.aboutLibraryButton);
		assertEquals("About the Library", shadowOf((AlertDialog) latestDialog()).getTitle());

		// Tapping the available row starts the download service with item=genetics, and the
		// library stays open.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals("genetics", download.getStringExtra("item"));
		assertFalse(library.isFinishing());

		// A long press on the installed row opens a menu whose first two entries are Select and
		// Uninstall.
		assertTrue(list.showContextMenuForChild(list.getChildAt(0)));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Select", menu.getListView().getAdapter().getItem(0).toString());
		assertEquals("Uninstall", menu.getListView().getAdapter().getItem(1).toString());
		// Uninstall removes the pack's materials folder, clears its downloaded mark and the
		// current-item variable, and regroups the row under Available.
		shadowOf(menu).clickOnItem(1);
		idle();
		assertFalse(new File("/data/data/" + AppRunner.PACKAGE + "/materials." + TAG).exists());
		assertFalse(DbClient.fetchLibraryItem(app, TAG).isDownloaded());
		assertNull(Data.readVar("curLibItem"));
		assertEquals("Available", text(row(list, 0), R.id.groupTitle));

		// Installing again and marking the pack downloaded brings it back, so selecting it can be
		// checked on a new library screen.
		install();
		DbClient.markDownloaded(app, DbClient.fetchLibraryItem(app, TAG));
		library = open(LibraryActivity.class);
		library.getListView().performItemClick(library.getListView().getChildAt(0), 0, 0);
		assertEquals(TAG, Data.readVar("curLibItem"));
		assertTrue("selecting closes the library", library.isFinishing());
	}

	@Test
	public void catalogRefreshAddsNewPacks() throws Exception {
		// The catalog has a header line and two packs; the expected count of 3 is the installed
		// pack plus those two, so the header adds no item.
		File catalog = File.createTempFile("catalog", ".txt");
		catalog.deleteOnExit();
		try (FileWriter out = new FileWriter(catalog)) {
			out.write("# itemCode\tminAppVersion\ttag\tname\n1\t1.0\tgenetics\tGenetics\n2\t1.0\tcells\tCell Biology\n");
		}
		// The static catalog URL is pointed at the file, so the refresh reads it through a file:
		// URL.
		ReflectionHelpers.setStaticField(Application.class, "availableSetsUrl", catalog.toURI().toURL().toString());

		LibraryActivity.refreshLibraryItemsAsynchronously(app);
		// The refresh runs off the main thread, so the test polls until libLoaded turns true.
		waitFor(() -> Data.readBoolean("libLoaded", false));
		assertEquals("Cell Biology", DbClient.fetchLibraryItem(app, "cells").getDisplayName());
		assertNotNull(DbClient.fetchLibraryItem(app, "genetics"));
		assertEquals(3, DbClient.fetchAllLibraryItems(app).size());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void iconsRecoverFromACutDownloadAndKeepTheirLatestSource() throws Exception {
		// Native graphics mode lets the shared check really encode and decode its PNGs; the loader
		// used is this package's AndroidUtils.loadImage.
		imagesRecoverFromACutDownloadAndKeepTheLatestSource(AndroidUtils::loadImage, "/icons");
	}
}
