/*
 * Shows an HTML page full screen, launched through the showWebView helpers, which pack a base URL,
 * page URL, subtitle id and optional background into intent extras. onCreate reads those extras,
 * applies any background, then either reads the file and loads it as HTML against the base URL or
 * hands the URL straight to the WebView. An options menu toggles a shared orientation lock that
 * onCreate applies on start.
 */
package com.selretro.lippincott;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

public class WebViewActivity extends Activity {
	
	public static final String PARM_BASE_URL = "baseUrl";
	
	public static final String PARM_URL = "url";
	
	public static final String PARM_SUBTITLE = "subtitle";
	
	public static final String PARM_BACKGROUND_COLOR = "background";
	
	public static final String PARM_BACKGROUND_RESOURCE = "backgroundResource";
	
	/**
	 * Item id of the lock/unlock menu entry.
	 */
	public static final int MENU_LOCK = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // lock us to current orientation
        if (AppData.isOrientationLocked()) {
        	// Applying the saved orientation makes the page open the same way the rest of the app
        	// is locked.
        	setRequestedOrientation(AppData.getLockedOrientation());
        }

        setContentView(R.layout.web_view);
        
        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is loaded and the title bar stays visible.
        if (bundle != null) {
        	findViewById(R.id.title_bar).setVisibility(View.GONE);

            // set the WebView background color
        	WebView webView = (WebView) findViewById(R.id.webview);
        	String bgColor = bundle.getString(PARM_BACKGROUND_COLOR);
        	if (bgColor != null) {
        		// Parsed as a decimal int, so the extra must hold the packed color as a number; a
        		// "#RRGGBB" string makes parseInt throw NumberFormatException.
        		webView.setBackgroundColor(Integer.parseInt(bgColor));
        	}
        	
            // set the WebView background resource
        	int bgResId = bundle.getInt(PARM_BACKGROUND_RESOURCE);
        	if (bgResId != 0) {
        		Log.d(Data.APP_ID, "WebViewActivity background res id = " + bgResId);
        		// Clearing the color first lets the resource drawable show behind the page.
        		webView.setBackgroundColor(Color.TRANSPARENT);
        		webView.setBackgroundResource(bgResId);
        	}

        	String url = bundle.getString(PARM_URL);
        	String baseUrl = bundle.getString(PARM_BASE_URL);
        	Log.d(Data.APP_ID, "WebViewActivity loadUrl " + url + " baseUrl=" + baseUrl);
        	// With a base URL the file is read into a string, so relative links and images in it
        	// resolve against baseUrl; formula pages get a serif rule prepended first.
        	if (baseUrl != null) {
        		// create the html string
        		String html = AndroidUtils.readEntireFile(url);

        		// if we're showing the formulas, prefix the html with an entire "*" style tag
        		if (url.contains("formulas.html"))
        			html = "<style> *{font-family:serif;} </style>" + html;
        		webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
        	} else {
        		Log.d(Data.APP_ID, "baseUrl for " + url + " was null!!!!");
        		// Without a base URL the WebView resolves the URL itself.
        		webView.loadUrl(url);
        	}
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on each prepare so the label matches the current lock state.
        menu.clear();

        menu.add(1, MENU_LOCK, 1, AppData.isOrientationLocked() ? "Unlock" : "Lock");
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
        case MENU_LOCK:
        	// Flips the shared lock; the label updates the next time the menu is prepared.
        	AppData.toggleOrientationLock(this);
        	return true;
        }
        
        // Any other item is reported as not handled.
        return false;
    }
    
    /**
     * The three helpers differ only in the optional background extra they add.
     */
    public static void showWebView(Activity invoker, String baseUrl, String url, int subTitleId) {    	
    	Intent intent = new Intent(invoker, WebViewActivity.class);
    	Bundle bundle = new Bundle();
    	bundle.putString(PARM_BASE_URL, baseUrl);
    	bundle.putString(PARM_URL, url);
    	bundle.putInt(PARM_SUBTITLE, subTitleId);
    	intent.putExtras(bundle);
    	invoker.startActivity(intent);
    }
    
    public static void showWebView(Activity invoker, String baseUrl, String url, int subTitleId, String bgColor) {    	
    	Intent intent = new Intent(invoker, WebViewActivity.class);
    	Bundle bundle = new Bundle();
    	bundle.putString(PARM_BASE_URL, baseUrl);
    	bundle.putString(PARM_URL, url);
    	bundle.putInt(PARM_SUBTITLE, subTitleId);
    	// A null color leaves the key out, so onCreate's getString returns null and the color step
    	// is skipped.
    	if (bgColor != null)
    		bundle.putString(PARM_BACKGROUND_COLOR, bgColor);
    	intent.putExtras(bundle);
    	invoker.startActivity(intent);
    }
    
    public static void showWebView(Activity invoker, String baseUrl, String url, int subTitleId, int bgResource) {    	
    	Intent intent = new Intent(invoker, WebViewActivity.class);
    	Bundle bundle = new Bundle();
    	bundle.putString(PARM_BASE_URL, baseUrl);
    	bundle.putString(PARM_URL, url);
    	bundle.putInt(PARM_SUBTITLE, subTitleId);
    	// Always written; passing 0 means no background resource, matching the check in onCreate.
    	bundle.putInt(PARM_BACKGROUND_RESOURCE, bgResource);
    	intent.putExtras(bundle);
    	invoker.startActivity(intent);
    }

}
