/*
 * Base for list screens: onStart and onStop open and close an analytics session through
 * BaseActivity, and ProgressUpdater reports are shown on a dialog that subclasses place in
 * progressDialog.
 */
package com.selretro.lippincott;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;

import com.selretro.utils.ProgressUpdater;

public abstract class BaseListActivity extends ListActivity implements ProgressUpdater {
	public static String APP_ID = Data.APP_ID;
	protected ProgressDialog progressDialog = null;
	private String progressMessage = null;
	
	@Override
	protected void onStart() {
		super.onStart();
		BaseActivity.startAnalyticSession(this, null);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		BaseActivity.endAnalyticSession(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	protected String getProgressMessage() {
		return progressMessage;
	}

	public void updateProgressMessage(final String msg, final int max, final int current) {
		// Stored on the calling thread, so getProgressMessage returns the latest text even when no
		// dialog is showing.
		progressMessage = msg;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (BaseListActivity.this.progressDialog != null) {
					BaseListActivity.this.progressDialog.setMessage(msg);
					// Integer percentage, for example current 3 of max 8 gives 300/8 = 37.
					BaseListActivity.this.progressDialog.setProgress((current*100)/max);
				}
			}
		});
	}

	@Override
	public void setTitle(int titleStringId) { // actually set title text
		// Writes into the layout's title_text view rather than the window title, so the content
		// view holding it must be set first.
		TextView titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText(titleStringId);
		titleView.setVisibility(View.VISIBLE);
	}

}
