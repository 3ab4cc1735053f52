package com.selretro.lippincott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Shared steps of the tests: the app is created by AppRunner as on a device, screens are opened
 * by the intents the app sends, and every screen opened is closed after the test.
 */
@RunWith(AppRunner.class)
public abstract class AppHarness {

	static final String TAG = "biochemistry";

	protected android.app.Application app;
	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	@Before
	public void forgetPreviousApp() {
		app = RuntimeEnvironment.getApplication();
		// statics outlive the app between tests in one sandbox; a new install has none of them
		Application.setStudyDB(null);
		Materials.cachedMaterials = null;
	}

	@After
	public void closeScreens() {
		// Closes in reverse order of opening, as a back stack would. A screen the test already
		// closed throws, and that is ignored so the rest still close.
		for (int i = controllers.size() - 1; i >= 0; i--) {
			try {
				controllers.get(i).pause().stop().destroy();
			} catch (Throwable alreadyClosed) {
			}
		}
	}

	/** Launches the app from the launcher and installs the pack as the system runs its service. */
	protected MainPageActivity startApp() throws Exception {
		MainPageActivity main = open(MainPageActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		AppRunner.runStartedServices();
		// Advances the main looper's clock six seconds, so posts delayed up to then run, not only
		// those already due.
		idleFor(6);
		return main;
	}

	/** Installs the pack the Application asked for, without any screen. */
	protected void install() throws Exception {
		// Runs the install the Application asked for when it was created. No screen is needed for
		// that.
		AppRunner.runStartedServices();
		idle();
	}

	protected <T extends Activity> T open(Class<T> activityClass) {
		return open(activityClass, new Intent(app, activityClass));
	}

	protected <T extends Activity> T open(Class<T> activityClass, Intent intent) {
		// setup() takes the screen through create, start, resume and visible, so it is ready for
		// clicks and layout reads.
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
		// Recorded so that closeScreens can tear the screen down and controllerOf can find it.
		controllers.add(controller);
		idle();
		return controller.get();
	}

	/** Opens the screen that the given one has just asked for. */
	protected <T extends Activity> T openStarted(Activity from, Class<T> activityClass) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails at once if the screen asked for another activity than the test expects.
		assertEquals(activityClass.getName(), intent.getComponent().getClassName());
		return open(activityClass, intent);
	}

	protected ActivityController<?> controllerOf(Activity activity) {
		for (ActivityController<?> controller : controllers) {
			if (controller.get() == activity) {
				return controller;
			}
		}
		// Only screens opened through open can be driven through their controller.
		throw new AssertionError("not opened here: " + activity);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Lets work on other threads finish and post back, up to five seconds. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 250 rounds of 20 ms make the five-second limit. Idling each round delivers results
		// posted back to the main thread.
		for (int i = 0; i < 250; i++) {
			idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Lets the background tasks started so far end and post back; AsyncTask runs them one at a time. */
	protected static void finishBackgroundTasks() throws InterruptedException {
		AtomicBoolean ended = new AtomicBoolean();
		// The serial executor runs tasks one after another, so this marker runs only once every
		// task queued before it has ended.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> ended.set(true));
		waitFor(ended::get);
		// Delivers anything the earlier tasks posted to the main thread just before the marker was
		// seen.
		idle();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected static View row(ListView list, int position) {
		// Builds a fresh row from the adapter, so rows that are not laid out on screen can be read
		// too.
		return list.getAdapter().getView(position, null, list);
	}

	protected static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps a row of a list. */
	protected static void tap(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
		idle();
	}

	/** Picks an item of an ItemPickerDialog as a tap on its row does. */
	protected static void pick(Dialog picker, int position) {
		tap((ListView) picker.findViewById(R.id.itemPickerList), position);
	}

	protected static List<String> pickerChoices(Dialog picker) {
		ListView list = (ListView) picker.findViewById(R.id.itemPickerList);
		List<String> choices = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			choices.add(list.getAdapter().getItem(i).toString());
		}
		return choices;
	}

	/** The question ids of a quiz's card order. */
	protected static List<Integer> questionIds(List<Integer> cardOrder) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int index : cardOrder) {
			// The card order holds indices into Data's question list, not question ids.
			ids.add(Data.getQuestion(index).getQuestionId());
		}
		return ids;
	}

	protected static String html(WebView webView) {
		// Sees only the latest loadDataWithBaseURL call on that view.
		return shadowOf(webView).getLastLoadDataWithBaseURL().data;
	}

	protected static String html(Activity activity, int webViewId) {
		return html((WebView) activity.findViewById(webViewId));
	}

	/**
	 * Serves PNG images of a given size at URLs of its own, as the image server of a download does:
	 * whole, cut off halfway through, or held back until let go.
	 */
	protected static class ImageServer extends URLStreamHandler {
		private final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();
		final Set<String> cutOff = ConcurrentHashMap.newKeySet();
		final Set<String> held = ConcurrentHashMap.newKeySet();
		final CountDownLatch letGo = new CountDownLatch(1);

		URL serve(String path, int width, int height) throws Exception {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			// The size is what the tests read back as the shown width, to tell the images apart.
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
			images.put(path, png.toByteArray());
			// Giving this handler routes the URL's connection to openConnection below, so no
			// network is used.
			return new URL("http", "images.test", 80, path, this);
		}

		@Override
		protected URLConnection openConnection(final URL url) {
			return new URLConnection(url) {
				public void connect() {
				}

				public InputStream getInputStream() throws IOException {
					final byte[] png = images.get(url.getPath());
					try {
						// A held path blocks until letGo counts down, for ten seconds at most. The
						// one latch releases every held path at once.
						if (held.contains(url.getPath()) && !letGo.await(10, TimeUnit.SECONDS)) {
							throw new IOException("timed out");
						}
					} catch (InterruptedException e) {
						throw new IOException(e);
					}
					if (!cutOff.contains(url.getPath())) {
						return new ByteArrayInputStream(png);
					}
					return new InputStream() {
						private int sent = 0;

						public int read() throws IOException {
							// A cut-off stream sends the first half of the bytes, then fails as a
							// reset connection would. A 10-byte image gives 5 bytes, then the
							// error.
							if (sent == png.length / 2) {
								throw new IOException("connection reset");
							}
							// The mask keeps a 0xFF byte from being returned as -1, which means
							// end of stream.
							return png[sent++] & 0xff;
						}
					};
				}
			};
		}
	}

	/** An image loader of one of the two AndroidUtils, such as AndroidUtils::loadImage. */
	protected interface ImageLoader {
		void loadImage(URL source, ImageView view);
	}

	/**
	 * A download cut off partway is fetched again on the next load, and a view given a cached image
	 * while an older download for it is still running keeps the cached one.
	 */
	protected void imagesRecoverFromACutDownloadAndKeepTheLatestSource(ImageLoader loader, String folder) throws Exception {
		ImageServer server = new ImageServer();
		URL cut = server.serve(folder + "/cut.png", 4, 4);
		URL cached = server.serve(folder + "/cached.png", 2, 2);
		URL held = server.serve(folder + "/held.png", 6, 6);
		ImageView view = new ImageView(app);

		server.cutOff.add(cut.getPath());
		loader.loadImage(cut, view);
		loader.loadImage(cached, new ImageView(app));
		finishBackgroundTasks();
		// With the cut lifted, loading the same URL must download again rather than keep the
		// partial result.
		server.cutOff.clear();
		loader.loadImage(cut, view);
		finishBackgroundTasks();
		assertEquals("a cut download is fetched again", 4, shownWidth(view));

		// Holds held.png so its download is still running when cached.png is set on the same view.
		server.held.add(held.getPath());
		try {
			loader.loadImage(held, view);
			loader.loadImage(cached, view);
			// The cached image shows at once, before any background task ends.
			assertEquals(2, shownWidth(view));
		} finally {
			// Released in finally, so a failed assertion does not leave the held download blocking
			// the serial executor for ten seconds.
			server.letGo.countDown();
		}
		finishBackgroundTasks();
		assertEquals("the older download does not replace the view's image", 2, shownWidth(view));
	}

	/** The width of the bitmap an image view shows, or 0 when it shows none. */
	protected static int shownWidth(ImageView view) {
		// The cast assumes the drawable, if any, is a BitmapDrawable. Any other kind throws
		// ClassCastException.
		BitmapDrawable shown = (BitmapDrawable) view.getDrawable();
		return shown == null || shown.getBitmap() == null ? 0 : shown.getBitmap().getWidth();
	}
}
