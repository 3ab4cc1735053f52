/*
 * Uses the com.selretro.utils controls the way app screens do. It covers the item picker dialog,
 * the tappable HTML view, the progress bar drawn into a bitmap and a nine-patch cut from a small
 * bitmap. It also covers both forms of the utils web view activity, the AndroidUtils file, stream,
 * image and date helpers, and background image loading. Native graphics mode on the class makes
 * drawing produce real pixels that can be read back.
 */
package com.selretro.lippincott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selretro.utils.AndroidUtils;
import com.selretro.utils.ClickableHtmlView;
import com.selretro.utils.CustomProgressIndicator;
import com.selretro.utils.DialogResultListener;
import com.selretro.utils.DynamicNinePatch;
import com.selretro.utils.ItemPickerDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Job 14: the shared controls of com.selretro.utils, used as a caller uses them. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharedControlsTest extends AppHarness {

	@Test
	public void itemPickerReportsThePickedIndex() throws Exception {
		MainPageActivity main = startApp();
		// A one-element array lets the anonymous listener write its result back.
		final int[] picked = { -1 };
		ItemPickerDialog picker = new ItemPickerDialog(main, "Pick one", Arrays.asList("a", "b", "c"), new DialogResultListener() {
			public void onDialogItemSelected(int position) {
				picked[0] = position;
			}
		});
		picker.show();
		assertEquals("Pick one", shadowOf(picker).getTitle());
		pick(picker, 2);
		assertEquals(2, picked[0]);
		// Picking an item also closes the dialog.
		assertFalse(picker.isShowing());
	}

	@Test
	public void clickableHtmlViewLoadsItsHtmlAndReportsATap() throws Exception {
		MainPageActivity main = startApp();
		ClickableHtmlView view = new ClickableHtmlView(main, ClickableHtmlView.MULTICHOICE);
		final View[] clicked = { null };
		view.setOnClickListener(main, new View.OnClickListener() {
			public void onClick(View v) {
				clicked[0] = v;
			}
		});
		view.setHtml("<b>Glycine</b>");
		String page = html(view);
		assertTrue(page.contains("<div id='gfdiv' class='noselect' ><script>"));
		assertTrue(page.contains("window.clickableHtmlView.processTap()"));
		// The given HTML is wrapped in a page whose tap script calls processTap through the
		// clickableHtmlView JavaScript bridge, and it sits last inside the gfdiv element.
		assertTrue(page.endsWith("<b>Glycine</b></div></body></html>"));
		// The base URL is the assets folder, so relative references in the HTML resolve there.
		assertEquals("file:///android_asset/", shadowOf(view).getLastLoadDataWithBaseURL().baseUrl);

		// Calling processTap directly does what the page script would do. idle then runs the
		// resulting click before the check.
		view.processTap();
		idle();
		assertEquals(view, clicked[0]);
	}

	@Test
	public void progressIndicatorDrawsTheLoadAndPositionBars() {
		CustomProgressIndicator indicator = new CustomProgressIndicator(app);
		// Laid out by hand to 100 by 4 pixels so the view has a size to draw into without a
		// parent.
		indicator.layout(0, 0, 100, 4);
		indicator.setState(100, 20, 5);
		Bitmap bitmap = Bitmap.createBitmap(100, 4, Bitmap.Config.ARGB_8888);
		indicator.draw(new Canvas(bitmap));
		// 15 cards before the position, a one pixel gap, then the 5 after it
		assertEquals(Color.WHITE, bitmap.getPixel(14, 2));
		assertEquals(Color.TRANSPARENT, bitmap.getPixel(15, 2));
		assertEquals(Color.WHITE, bitmap.getPixel(16, 2));
		assertEquals(Color.WHITE, bitmap.getPixel(20, 2));
		// Pixel 21 is past the drawn part, so the bar is clear there.
		assertEquals(Color.TRANSPARENT, bitmap.getPixel(21, 2));
	}

	@Test
	public void ninePatchCutsTheBitmapIntoAThreeByThreeView() {
		Bitmap source = Bitmap.createBitmap(5, 6, Bitmap.Config.ARGB_8888);
		source.setPixel(2, 3, Color.RED);
		// A 5-by-6 bitmap cut at (2, 3) gives column widths 2, 1 and 5-3=2 and row heights 3, 1
		// and 6-4=2, which is where the sizes table comes from.
		ViewGroup patch = (ViewGroup) DynamicNinePatch.makeNinePatch(app, source, 2, 3);
		assertEquals(3, patch.getChildCount());
		int[][] sizes = { { 2, 3 }, { 1, 3 }, { 2, 3 }, { 2, 1 }, { 1, 1 }, { 2, 1 }, { 2, 2 }, { 1, 2 }, { 2, 2 } };
		for (int i = 0; i < 9; i++) {
			// The patch is three row groups of three image pieces each, so piece i sits in row
			// i/3, column i%3.
			ImageView piece = (ImageView) ((ViewGroup) patch.getChildAt(i / 3)).getChildAt(i % 3);
			Bitmap cut = ((BitmapDrawable) piece.getDrawable()).getBitmap();
			assertEquals("piece " + i, sizes[i][0], cut.getWidth());
			assertEquals("piece " + i, sizes[i][1], cut.getHeight());
		}
		Bitmap middle = ((BitmapDrawable) ((ImageView) ((ViewGroup) patch.getChildAt(1)).getChildAt(1)).getDrawable()).getBitmap();
		// The middle piece is the single pixel at (2, 3), which was painted red.
		assertEquals("the stretched pixel", Color.RED, middle.getPixel(0, 0));
	}

	@Test
	public void utilsWebViewShowsAFileWithSubtitleOrAUrl() throws Exception {
		MainPageActivity main = startApp();
		// The page is written under the app's data directory.
		File page = new File(AndroidUtils.getTempFilename(main, "/page.html"));
		try (FileOutputStream out = new FileOutputStream(page)) {
			out.write("<p>Local page</p>".getBytes("UTF-8"));
		}
		// This form takes a base URL, a file path and a title string resource, and shows the
		// file's text as the page.
		com.selretro.utils.WebViewActivity.showWebView(main, "file:///data/data/" + AppRunner.PACKAGE + "/", page.getPath(), R.string.libraryList);
		Activity shown = openStarted(main, com.selretro.utils.WebViewActivity.class);
		assertEquals("Library", ((TextView) shown.findViewById(R.id.title)).getText().toString());
		// The page's text comes back with a trailing newline.
		assertEquals("<p>Local page</p>\n", html(shown, R.id.webview));

		// With a null base and title 0, the activity loads the asset URL itself and hides the
		// title bar.
		com.selretro.utils.WebViewActivity.showWebView(main, null, "file:///android_asset/report.css", 0, "-1");
		shown = openStarted(main, com.selretro.utils.WebViewActivity.class);
		assertEquals(View.GONE, shown.findViewById(R.id.title_bar).getVisibility());
		assertEquals("file:///android_asset/report.css", shadowOf((WebView) shown.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void utilsAndroidUtilsHandlesFilesStreamsImagesAndDates() throws Exception {
		// getTempFilename prefixes the app's data directory to the given path.
		assertEquals("/data/data/" + AppRunner.PACKAGE + "/img/a.png", AndroidUtils.getTempFilename(app, "/img/a.png"));
		// CRLF becomes LF, and every line, including the last, ends in a newline.
		assertEquals("a\nb\n", AndroidUtils.readEntireText(new ByteArrayInputStream("a\r\nb".getBytes("UTF-8"))));
		assertTrue(AndroidUtils.readEntireAssetFile(app, "get_started_help.html").contains("Getting Started"));
		// A missing file reads as empty text instead of throwing.
		assertEquals("", AndroidUtils.readEntireFile("/no/such/file"));

		File folder = new File(AndroidUtils.getTempFilename(app, "images"));
		folder.mkdirs();
		File image = new File(folder, "dot.png");
		Bitmap dot = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		dot.compress(Bitmap.CompressFormat.PNG, 100, png);
		try (FileOutputStream out = new FileOutputStream(image)) {
			AndroidUtils.copyStream(new ByteArrayInputStream(png.toByteArray()), out);
		}
		assertEquals(3, AndroidUtils.loadBitmapFromFile(image).getWidth());
		assertEquals(AndroidUtils.loadBitmap(image), AndroidUtils.loadBitmap(image));
		// A missing image gives null rather than an exception.
		assertNull(AndroidUtils.loadBitmapFromFile(new File(folder, "missing.png")));
		AndroidUtils.deleteAll(folder);
		// deleteAll removes the folder together with its contents.
		assertFalse(folder.exists());

		// Two digits, two digits and a four-digit year, separated by slashes.
		assertTrue(AndroidUtils.todaysDate().matches("\\d\\d/\\d\\d/\\d{4}"));
	}

	@Test
	public void utilsLoadImageRecoversFromACutDownloadAndKeepsTheLatestSource() throws Exception {
		// Runs the inherited download-recovery scenario against AndroidUtils.loadImage, serving
		// under /images.
		imagesRecoverFromACutDownloadAndKeepTheLatestSource(AndroidUtils::loadImage, "/images");

		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Uncaught exceptions from the background load are collected instead of ending the run,
		// and the previous handler is restored in finally.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			// With a null view the load must still end quietly; finishBackgroundTasks waits for it
			// before the check.
			AndroidUtils.loadImage(new ImageServer().serve("/images/noview.png", 1, 1), null);
			finishBackgroundTasks();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		// Comparing toString puts any collected exception into the failure message.
		assertEquals("a load without a view does not crash", "[]", crashes.toString());
	}
}
