/*
 * Ties analytics to the activity lifecycle: onStart opens a session and reports an event named
 * after the concrete activity class, and onStop closes the session. It also gives subclasses a
 * shared title text view, the device width and a help dialog that shows an HTML asset.
 */
package com.selretro.lippincott;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends Activity {

	public final static int HELP_DIALOG = 1001;

	public static String APP_ID = Data.APP_ID;
	
	/**
	 * Read from resources on first use, then kept for all activities.
	 */
	private static String flurryAppId = null;
	private static boolean FLURRY_ENABLED = true;
	
	@Override
	protected void onStart() {
		super.onStart();
		
		startAnalyticSession(this, null);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		endAnalyticSession(this);
	}
	
	/**
	 * The event id is the subclass's simple name; for example, a LibraryActivity start reports
	 * "LibraryActivity" with parms, which may be null.
	 */
	public static void startAnalyticSession(Activity activity, Map<String,String> parms) {
		if (FLURRY_ENABLED) {
			if (flurryAppId == null) 	// n.b. this is read from XML on demand
				flurryAppId = activity.getString(R.string.flurryAppId);
			FlurryAgent.onStartSession(activity, flurryAppId);
		}
		
		// report the fact that this activity has come up
		reportEvent(activity.getClass().getSimpleName(), parms);
	}
	public static void endAnalyticSession(Activity activity) {
		if (FLURRY_ENABLED) {
			FlurryAgent.onEndSession(activity);
		}
	}
	
	/**
	 * Wraps one key/value pair in a new map.
	 */
	public static void reportEvent(String eventId, String keyName, String keyValue) {
		Map<String,String> parms = new HashMap<String,String>();
		parms.put(keyName, keyValue);
		BaseActivity.reportEvent(eventId, parms);
	}
	public static void reportEvent(String eventId, Map<String,String> parms) {
		if (FLURRY_ENABLED) {
			FlurryAgent.onEvent(eventId, parms);
			Log.d(APP_ID,"onEvent -> "+parms);
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
        Window window = getWindow();

        // use a pixel format with an alpha channel
        window.setFormat(PixelFormat.RGBA_8888);
	}


	/**
	 * Returns the raw width in pixels of the default display.
	 */
	protected int getDeviceWidth() {
		WindowManager wm = getWindowManager();
		Display d = wm.getDefaultDisplay();
		return d.getWidth();
	}
	
	/**
	 * Requires the layout to contain R.id.title_text; otherwise findViewById returns null and this
	 * throws. It also makes the title visible.
	 */
	@Override
	public void setTitle(int titleId) {
		TextView titleText = (TextView)findViewById(R.id.title_text);
		titleText.setText(titleId);
		titleText.setVisibility(View.VISIBLE);
	}
	public void setTitle(String title) {
		TextView titleText = (TextView)findViewById(R.id.title_text);
		titleText.setText(title);
		titleText.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Opens a dialog at 80% of the visible width and 60% of the height. The asset base URL lets
	 * relative links and images in the HTML resolve to assets. readEntireAssetFile returns "" on
	 * failure, which shows an empty page.
	 */
	protected void showHelp(String url) {
        Dialog helpDialog = AndroidUtils.makeBigDialog(this, R.layout.help_web_view, 0.8f, 0.6f);
        
		WebView webView = (WebView)helpDialog.findViewById(R.id.webview);
		String helpHtml = AndroidUtils.readEntireAssetFile(this, url);
		webView.loadDataWithBaseURL("file:///android_asset/", helpHtml, "text/html", "utf-8", null);

		helpDialog.show();
	}
}
