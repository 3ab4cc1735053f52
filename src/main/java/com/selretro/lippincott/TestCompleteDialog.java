/*
 * Shows a quiz-completion dialog whose body is an HTML score summary rendered in a WebView. The
 * dialog's own onCreate, which runs when it is first shown, sets the content view, so setStats has
 * to be called after that point or its WebView lookup finds nothing. The window is sized to a
 * square when attached, and the okay button dismisses the dialog.
 */
package com.selretro.lippincott;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

public class TestCompleteDialog extends Dialog
		implements View.OnClickListener {
	
	public TestCompleteDialog(Context context) {
		super(context);
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.test_complete_dialog);
    	setTitle(R.string.practiceQuizCompleted);
    	
    	findViewById(R.id.okay).setOnClickListener(this);
	}
    
    @Override
    public void onAttachedToWindow() {
    	super.onAttachedToWindow();
        Display display = 
        	((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The side is the smallest of display width, display height and 700 pixels; a 480x800
        // display gives min(480, min(700, 800)) = 480, so the window becomes 480x480.
        int len = Math.min(display.getWidth(), Math.min(700, display.getHeight()));
    	getWindow().setLayout(len, len);
    }

	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.okay:
			dismiss();
			break;
		}
	}
	
    public void setStats(TestRecord record) {
    	// A null record leaves the WebView as the layout left it.
    	if (record != null) {
        	// The wrong-answer count comes from the record as questions minus correct; the image
        	// sources are relative names resolved by the base URL below.
        	String html =
        		"<p>Congratulations! You have completed the practice quiz.</p>" +
        		"<center><table cellpadding=3 style='margin-top:.5em; border-collapse:collapse;" +
        			"\tfont-size:95%; -webkit-box-shadow: #444444 1px 1px 5px;" +
        			"\tbackground-color:#ECECEC;'>" +
        		"<tr style='border-bottom:1px solid black'><td colspan=3 align=center>Your Score: <b>" + record.getPercentCorrect() + "</b></td></tr>" +
        		"<tr><td><img width='20px' src='check.png'/></td><td>" + record.getNumCorrect() + " Correct Answers</td></tr>" +
        		"<tr><td><img width='20px' src='xmark.png'/></td><td>" + record.getNumWrong() + " Wrong Answers</td></tr>" +
        		"<tr><td><img width='20px' src='redflag.png'/></td><td>" + record.getNumFlagged() + " Flagged Questions</td></tr>" +
        		"</table></center>" + 
        		
        		"<p>You may browse through the results by swiping left or right.  You can get a new set of questions using the <i>Start Over</i> button at the bottom of the screen.</p>";
        	WebView webView = (WebView) findViewById(R.id.webview);
    	    // The asset-folder base URL is what lets the relative check.png, xmark.png and
    	    // redflag.png load from the app's assets.
    	    webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
    	    // A transparent page background lets the dialog's own background show behind the
    	    // summary.
    	    webView.setBackgroundColor(Color.TRANSPARENT);
    	}
    }
}
