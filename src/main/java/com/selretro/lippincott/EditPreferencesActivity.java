/*
 * Shows the settings screen built from the preferences XML and wraps its visible time in an
 * analytics session: the session starts in onStart with no parameters and ends in onStop.
 */
package com.selretro.lippincott;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen built from R.xml.preferences; StudyActivity listens for the changes.
 */
public class EditPreferencesActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}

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
}
