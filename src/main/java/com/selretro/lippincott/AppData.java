/*
 * Keeps app-wide UI state in static fields that live as long as the process: a splash screen shown
 * at most once per calendar day, study help shown once per process, and an orientation lock that
 * activities can query.
 */
package com.selretro.lippincott;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.IOException;

public class AppData {
	
	private static final String VAR_SPLASH_DISPLAYED_DATE = "splashDisplayedDate";

	static boolean showStudyHelp = true;
	static boolean showSplash = true;
	
	static boolean lockOrientation = false;
	static int lockedOrientation;
	
	public static float getAppVersion() {
		return 1.0f;
	}

	/**
	 * A failed save is only printed, so the splash may show again on the next check.
	 */
	private static void markSplashShown(String todaysDate) {
		try {
			Data.saveVar(VAR_SPLASH_DISPLAYED_DATE, todaysDate);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns true on the first check of each day by comparing the saved date string with today's.
	 * For example, a value saved yesterday gives true and stores today, and a second call today
	 * gives false. When the app has a library that is not yet loaded, today is stored first, so
	 * the check returns false.
	 */
	public static boolean getShowSplash() {
		boolean retVal = false;
		String todaysDate = AndroidUtils.todaysDate();
		if (Application.hasLibrary()) {
			// Apps with a library don't show the splash screen until the library has been loaded;
			// marking it as shown today suppresses it below.
			boolean libLoaded = Data.readBoolean("libLoaded", false); 
			if (!libLoaded)
				markSplashShown(todaysDate);
		}

		String splashDateMarker = Data.readVar(VAR_SPLASH_DISPLAYED_DATE);
		if (!todaysDate.equals(splashDateMarker)) {
			markSplashShown(todaysDate);
			retVal = true;
		}
		
		return retVal;
	}
	
	/**
	 * Returns true only on the first call in the process; every later call returns false.
	 */
	public static boolean getShowStudyHelp() {
		boolean retVal = showStudyHelp;
		showStudyHelp = false;
		return retVal;
	}

	public static int getCurrentOrientation(Activity activity) {
		WindowManager wm = activity.getWindowManager();
		Display d = wm.getDefaultDisplay();
		// Compares the raw display width and height, so a square display counts as portrait.
		return d.getWidth() > d.getHeight() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
	public static boolean isLandscape(Activity activity) {
		return getCurrentOrientation(activity) == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	}
	
	/**
	 * Unlocking finishes the activity and restarts it with its own intent, so it is recreated
	 * without the lock.
	 */
	public static void toggleOrientationLock(Activity activity) {
		lockOrientation = !lockOrientation;
		if (lockOrientation) {
			lockedOrientation = getCurrentOrientation(activity);
			Toast.makeText(activity, "Screen orientation locked to " + 
					(lockedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "landscape" : "portrait"), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, "Screen orientation unlocked", Toast.LENGTH_SHORT).show();
			Intent intent = activity.getIntent();
			activity.finish();
			activity.startActivity(intent);
		}
	}
	public static boolean isOrientationLocked() {
		return lockOrientation;
	}
	/**
	 * Keeps the last locked value even after unlocking, and is 0 before the first lock; check
	 * isOrientationLocked first.
	 */
	public static int getLockedOrientation() {
		return lockedOrientation;
	}

	
}
