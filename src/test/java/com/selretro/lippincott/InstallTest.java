/*
 * Tests the pack install on a fresh data folder. The launcher intent opens the main page, the
 * splash gives way to a progress area, and running the started service installs the pack's
 * database, library record and current item. One test waits after unzip returns to catch progress
 * callbacks that arrive late. Another tests a failed download of an undefined pack, whose dialog
 * can restart the download or close the main page.
 */
package com.selretro.lippincott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/** Job 1, the first start installing the pack, and job 2, a failed install. */
public class InstallTest extends AppHarness {

	@Test
	public void firstStartInstallsThePackAndShowsItOnTheMainPage() throws Exception {
		MainPageActivity main = open(MainPageActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		assertEquals(View.VISIBLE, main.findViewById(R.id.splashImage).getVisibility());

		// Seven simulated seconds take the page past the splash. No service has run yet, so the
		// pack is still missing and the progress area shows.
		idleFor(7);
		assertEquals(View.GONE, main.findViewById(R.id.splashImage).getVisibility());
		assertEquals("progress shows while the pack is not installed",
				View.VISIBLE, main.findViewById(R.id.progressArea).getVisibility());

		// Started services run only when the test asks, so the install happens here; the idle then
		// delivers its results to the main page.
		AppRunner.runStartedServices();
		idle();

		assertEquals(View.GONE, main.findViewById(R.id.progressArea).getVisibility());
		assertTrue(new File("/data/data/" + AppRunner.PACKAGE + "/materials." + TAG + "/questions.db").exists());
		assertTrue(DbClient.fetchLibraryItem(main, TAG).isDownloaded());
		assertEquals(TAG, Data.readVar("curLibItem"));
		BitmapDrawable title = (BitmapDrawable) ((ImageView) main.findViewById(R.id.mainImage)).getDrawable();
		assertEquals(200, title.getBitmap().getWidth());
		assertTrue(main.findViewById(R.id.questions).getBackground() instanceof GradientDrawable);
	}

	@Test
	public void unzipReportsNoProgressAfterItReturns() throws Exception {
		// One entry of 1000 zero bytes gives unzip something to report progress on.
		String zip = AndroidUtils.getTempFilename("small.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("a.txt"));
			out.write(new byte[1000]);
		}
		final AtomicBoolean returned = new AtomicBoolean();
		final AtomicBoolean late = new AtomicBoolean();
		// Each progress callback sleeps 100 ms and then copies returned into late while late is
		// still false. Once a callback finishes after unzip has returned, late becomes true and
		// stays true.
		AndroidUtils.unzip(zip, "none", AndroidUtils.getTempFilename("/small/"), (title, max, current) -> {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
			late.compareAndSet(false, returned.get());
		});
		returned.set(true);
		// Half a second outlasts several 100 ms callbacks, so any report still running after unzip
		// returned would have set late by now.
		Thread.sleep(500);
		assertFalse("a report after unzip returned comes after DOWNLOAD_COMPLETE and shows the progress area again",
				late.get());
	}

	@Test
	public void failedInstallOffersRetryAndCancel() throws Exception {
		MainPageActivity main = startApp();
		// a pack the library does not define cannot be installed
		DownloadIntentService.requestPremiumDownload(main, "missing", false);
		// Running the service for the undefined item makes it fail, and the main page answers with
		// the failure dialog.
		AppRunner.runStartedServices();
		idle();

		AlertDialog dialog = (AlertDialog) latestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Download failed", shadowOf(dialog).getTitle());

		// The positive button asks for the download service again for the current pack, TAG, and
		// leaves the main page open.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent retry = shadowOf(app).getNextStartedService();
		assertNotNull(retry);
		assertEquals(TAG, retry.getStringExtra("item"));
		assertFalse(main.isFinishing());

		// A new failure broadcast brings the dialog back so the negative button can be tried; that
		// button finishes the main page.
		main.sendBroadcast(new Intent(DownloadIntentService.DOWNLOAD_FAILED_MSG));
		idle();
		((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(main.isFinishing());
	}
}
