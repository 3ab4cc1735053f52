/*
 * Shows a local HTML file or a URL in a WebView, configured from intent extras keyed by the PARM_
 * constants. The static showWebView helpers pack those extras and start the activity. onCreate
 * reads them back to set the subtitle, zoom, background colour and what to load. Link taps go
 * through a WebViewClient that keeps pages in this view, except mailto links, which open in
 * another app. loadWebView is a separate helper for filling any WebView with an HTML string.
 */
package com.selretro.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class WebViewActivity extends Activity {
    
	public static final String PARM_SUBTITLE = "subtitle";
	public static final String PARM_URL = "url";
	public static final String PARM_BASE_URL = "baseUrl";
	public static final String PARM_BACKGROUND_COLOR = "background";
	public static final String PARM_SCALE_TO_FIT = "scale";
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);
        Bundle bun = this.getIntent().getExtras();
        if (bun != null) {
        	// getInt returns 0 when the extra is absent, so callers that pass no resource id, or
        	// 0, get the title bar hidden.
        	int subTitleResource = bun.getInt(PARM_SUBTITLE);
        	if (subTitleResource <= 0) hideTitleBar();
        	else ((TextView)findViewById(R.id.title)).setText(subTitleResource);
        	WebView webView = (WebView)findViewById(R.id.webview);
        	webView.getSettings().setJavaScriptEnabled(true);
        	webView.getSettings().setDomStorageEnabled(true);
        	webView.setWebViewClient(webViewClient);
        	if (bun.getBoolean(PARM_SCALE_TO_FIT)) {
                webView.getSettings().setUseWideViewPort(true);
            	webView.getSettings().setLoadWithOverviewMode(true);
            	webView.getSettings().setBuiltInZoomControls(true);
            	webView.getSettings().setSupportZoom(true);
        	}
        	// Stored as a decimal string and parsed as an ARGB int, so "-1" becomes 0xFFFFFFFF; a
        	// non-numeric value makes parseInt throw.
        	String background = bun.getString(PARM_BACKGROUND_COLOR);
        	if (background != null) {
        		int color = Integer.parseInt(background);
        		webView.setBackgroundColor(color);
        	}
        	String url = bun.getString(PARM_URL);
        	String baseUrl = bun.getString(PARM_BASE_URL);
        	// Relative links in the file's HTML resolve against baseUrl; without a base, PARM_URL
        	// is loaded directly as an address.
        	if (baseUrl != null) {
        		// the url is really the filename
        		String html = AndroidUtils.readEntireFile(url);
        		webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
        	}
        	else {
        		webView.loadUrl(url);
        	}
        }
    }
    
    private void hideTitleBar() {
    	try {
			findViewById(R.id.title_bar).setVisibility(View.GONE);
    	} catch (NoSuchFieldError e) {
    		// this will be raised on platforms that don't have that UI component
    	}
    }

    public static final int MENU_LOCK = 5;
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
    	return super.onCreateOptionsMenu(menu);
    }
    
	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// mail links go to an external app, everything else stays in this view
			if (url.startsWith("mailto:")) launchIntent(url);
			else view.loadUrl(url);
			// Returning true tells the WebView that this client has handled the link itself.
			return true;
		}
	};
	
	// launch an intent
	private void launchIntent (String url) {
		Intent intent = new Intent (Intent.ACTION_VIEW);
		Uri uri = Uri.parse(url);
		intent.setData(uri);
		startActivity(intent);
	}
	
	/**
	 * Show a web view for an html file or url
	 * @param currentActivity
	 * @param filename
	 * @param resourceIdTag
	 */
	public static void showWebView (Activity currentActivity, String baseUrl, String filename, int resourceIdTag) {
		// Sets no scale or background extras, so onCreate gets getBoolean's default of false and a
		// null background.
		Intent i = new Intent(currentActivity, WebViewActivity.class);
		Bundle bun = new Bundle ();
		bun.putString(PARM_BASE_URL, baseUrl);
		bun.putString(PARM_URL, filename);
		bun.putInt(PARM_SUBTITLE, resourceIdTag);
		i.putExtras(bun);
		currentActivity.startActivity(i);
	}
	
	public static void showWebView (Activity currentActivity, String baseUrl, String filename, int resourceIdTag, String background) {
		showWebView (currentActivity, baseUrl, filename, resourceIdTag, background, false);
	}
	
	public static void showWebView (final Activity currentActivity, String baseUrl, String filename, int resourceIdTag, String background, boolean scaleToFit) {
		Intent i = new Intent(currentActivity, WebViewActivity.class);
		Bundle bun = new Bundle ();
		bun.putString(PARM_BASE_URL, baseUrl);
		bun.putString(PARM_URL, filename);
		bun.putInt(PARM_SUBTITLE, resourceIdTag);
		bun.putBoolean(PARM_SCALE_TO_FIT, scaleToFit);
		if (background != null) {
			bun.putString(PARM_BACKGROUND_COLOR, background);
		}
		i.putExtras(bun);
		currentActivity.startActivity(i);
	}
	
	public static void loadWebView (WebView webView, String html, String baseUrl) {
		// Defaults to the app's asset folder, so relative paths in the HTML resolve to bundled
		// assets.
		if (baseUrl == null) baseUrl = "file:///android_asset/";
		Log.d(AndroidUtils.LOG_ID,"loadWebView baseUrl="+baseUrl+" html="+html);
		webView.clearView();
		// Loading empty content first blanks the previous page before the new HTML is loaded.
		webView.loadData("", "text/html", "utf-8");
		webView.forceLayout();

		webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
		webView.invalidate(); 
	}
	
}
