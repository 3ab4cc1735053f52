/*
 * Loads the app's configuration from string and boolean resources into static fields when the
 * process starts, and exposes it through static getters used across the app. onCreate also makes
 * sure a configured required library item is defined in the database and downloaded; with no such
 * item, it starts a background refresh of the library list instead. The study database adapter is
 * created lazily from the saved current library item. Getters return their initial defaults until
 * onCreate has run.
 */
package com.selretro.lippincott;

import android.content.Context;
import android.util.Log;

import com.selretro.utils.IAPActivityHelperInterface;
import com.selretro.utils.IAPObserver;

public class Application extends android.app.Application {

    public static final int DOWNLOADING_NOTIFICATION = 1;
    
    /**
     * Created in the constructor, so it exists before onCreate and before any activity.
     */
    private static DbAdapter dbAdapter = null;
	private static StudyDbAdapter studyDbAdapter = null;

	private static String applicationPackage = null;
	
	
	private static String availableSetsUrl;
	private static String premiumSetBaseUrl;
	/**
	 * Stays 0 until onCreate parses it.
	 */
	private static int passwordMultiplier = 0;
	private static String skuBase = null;
	private static String purchaseIdColumnName = null;
	private static String extraBaseUrl = null;
	/**
	 * Stays true until onCreate derives it from availableSetsUrl.
	 */
	private static boolean hasLibrary = true;
	private static String licenseKey = null;
	private static boolean useBackgroundColor = false;
	private static boolean usesSubcategory = false;
	
	public static boolean backdoorClicked = false;
	private static String mainImageFilename = null;
	private static String assetAboutFilename = null;

	private static boolean allowCombinedTopics = false;
	
	private static boolean upgradeFromMainPage = false;

	private static boolean showIncorrectAsExplanation = false;
	
	private static boolean showPassagePrompt = true; 
	private static boolean showQuestionPrompt = true;
	
	public Application() {
		Log.d(Data.APP_ID,"Application constructor---------------------------------------------------------------------");
		dbAdapter = new DbAdapter(this);
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
        Log.d(Data.APP_ID,"Application.onCreate 1---------------------------------------------------------------------");
		applicationPackage = getPackageName();
		
		availableSetsUrl = getResources().getString(R.string.availableSetsUrl);
		premiumSetBaseUrl = getResources().getString(R.string.premiumSetBaseUrl);
		// The resource must hold a decimal integer; otherwise parseInt throws
		// NumberFormatException and onCreate fails.
		passwordMultiplier = Integer.parseInt(getResources().getString(R.string.passwordMultiplier));
		skuBase = getResources().getString(R.string.iapSkuBase);
		purchaseIdColumnName = getResources().getString(R.string.purchaseIdColumnName);
		extraBaseUrl = getResources().getString(R.string.extraBaseUrl);
		// An empty available-sets URL means the app has no library; AppData reads this when
		// deciding on the splash screen.
		hasLibrary = availableSetsUrl.length() > 0;
		licenseKey = getResources().getString(R.string.licenseKey);	
		mainImageFilename = getResources().getString(R.string.mainImageFilename);
		assetAboutFilename = getResources().getString(R.string.assetAboutFilename);
		// The class name stored here is later passed to IAPActivityHelperInterface.createInstance.
		iapActivityHelperClass = getResources().getString(R.string.iapActivityHelperClass);
		useBackgroundColor = getResources().getBoolean(R.bool.useBackgroundColor);
		usesSubcategory = getResources().getBoolean(R.bool.usesSubcategory);
		allowCombinedTopics = getResources().getBoolean(R.bool.allowCombinedTopics);
		upgradeFromMainPage = getResources().getBoolean(R.bool.upgradeFromMainPage);
		showIncorrectAsExplanation = getResources().getBoolean(R.bool.showIncorrectAsExplanation);
		showPassagePrompt = getResources().getBoolean(R.bool.showPassagePrompt);
		showQuestionPrompt = getResources().getBoolean(R.bool.showQuestionPrompt);

		String requiredLibItemTag = getResources().getString(R.string.requiredLibItemTag);
		Log.d(Data.APP_ID,"requiredLibItemTag="+requiredLibItemTag);
		// An empty tag means there is no required item, so the else branch refreshes the library
		// list instead.
		if (requiredLibItemTag.length() > 0) {
			LibraryItem libItem = DbClient.fetchLibraryItem(getApplicationContext(), requiredLibItemTag);
			Log.d(Data.APP_ID,"libItem="+libItem);
			// if the (required) library item is not defined in the DB, create it
			if (libItem == null) {
				// Builds a definition from the tag and the current app version, so the item exists
				// in the database before its download is requested.
				libItem = new LibraryItem(1, AppData.getAppVersion(), requiredLibItemTag, requiredLibItemTag, false, false);
				DbClient.addLibraryItemDefinition(getApplicationContext(), libItem);
			}
			// if the (required) library item is not downloaded yet, request it now
			if (!libItem.isDownloaded()) {
				DownloadIntentService.requestPremiumDownload(this, requiredLibItemTag, false);
			}
		} else {
			// otherwise, initiate a background library refresh
			Log.d(Data.APP_ID,"Application.onCreate initiating refresh of library list");
			LibraryActivity.refreshLibraryItemsAsynchronously(getApplicationContext());
		}
	}
	

	public static String getApplicationPackageName() {
		return applicationPackage;
	}
	
	public static String getAvailableSetsUrl() {
		return availableSetsUrl;
	}

	public static String getPremiumSetBaseUrl() {
		return premiumSetBaseUrl;
	}
	
	/**
	 * Logs a stack trace when the adapter is missing but still returns null, so callers must
	 * handle null.
	 */
	public static DbAdapter getDB() {
		if (dbAdapter == null) {
			Log.e(Data.APP_ID,"dbAdapter is null");
			Thread.dumpStack();
		}
        return dbAdapter;
    }
	
	/**
	 * Opens the study database lazily for the library item saved under "curLibItem"; returns null
	 * if none is saved.
	 */
	public static StudyDbAdapter getStudyDB(Context context) {
		// if studyDbAdapter hasn't been set yet, restore the study DB of the current
		// library item.  This allows us to launch into the quiz from the menu (for example)
		if (studyDbAdapter == null) {
			String curLibItem = Data.readVar("curLibItem");
			if (curLibItem != null) {
				setStudyDB(new StudyDbAdapter(context, Materials.getDbFilename(context, curLibItem)));
			}
		}
		return studyDbAdapter;
	}

	/**
	 * Replaces the shared adapter that getStudyDB returns to every caller.
	 */
	public static void setStudyDB(
			StudyDbAdapter studyDbAdapter) {
        Log.d(Data.APP_ID,"Application.setStudyDB "+studyDbAdapter);
		Application.studyDbAdapter = studyDbAdapter;
	}

	
	public static int getPasswordMultiplier() {
		return passwordMultiplier;
	}

	public static String getSkuBase() {
		return skuBase;
	}

	public static String getPurchaseIdColumnName() {
		return purchaseIdColumnName;
	}

	public static String getExtraBaseUrl() {
		return extraBaseUrl;
	}

	public static boolean hasLibrary() {
		return hasLibrary;
	}

	public static String getLicenseKey() {
		return licenseKey;
	}

	public static String getMainImageFilename() {
		return mainImageFilename;
	}

	public static String getAssetAboutFilename() {
		return assetAboutFilename;
	}

	public static boolean useBackgroundColor() {
		return useBackgroundColor;
	}
	
	public static boolean usesSubcategory() {
		return usesSubcategory;
	}

	public static boolean allowCombinedTopics() {
		return allowCombinedTopics;
	}

	public static boolean upgradeFromMainPage() {
		return upgradeFromMainPage;
	}

	/**
	 * Reads the resource on every call; any Throwable, such as one from a missing resource, yields
	 * false.
	 */
	public static boolean hasBackdoor(Context context) {
		boolean hasBackdoor = false;
		try {
			hasBackdoor = context.getResources().getBoolean(R.bool.backdoor);
		} catch (Throwable t) { }
		return hasBackdoor;
	}

	private static String iapActivityHelperClass;
	/**
	 * Builds a helper from the class name read in onCreate, so this must be called after onCreate
	 * has run.
	 */
	public static IAPActivityHelperInterface createIAPActivityHelper(Context context, IAPObserver observer) {
		IAPActivityHelperInterface iapHelper = IAPActivityHelperInterface.createInstance(iapActivityHelperClass, observer); 
		return iapHelper;
	}

	// return true to display the explanation whenever incorrect answers are shown
	public static boolean showIncorrectAsExplanation() {
		return showIncorrectAsExplanation;
	}


	public static boolean showPassagePrompt() {
		return showPassagePrompt;
	}
	
	public static boolean showQuestionPrompt() {
		return showQuestionPrompt;
	}
	
}
