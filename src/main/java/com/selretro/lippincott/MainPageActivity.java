/*
 * Runs the home screen of a study app: a splash image, three buttons that open analysis, reference
 * and quiz-topic choices, and a progress area for a pack download. onCreate schedules the end of
 * the splash through a Handler message. onStart loads the selected pack's Materials and study
 * database. onResume registers a receiver for download and catalog broadcasts, and may start a
 * catalog refresh or open the library screen. Those broadcasts drive the rest, and state is shared
 * through Data values such as curLibItem, libLoaded and the progress counts.
 */
package com.selretro.lippincott;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.selretro.utils.DialogResultListener;
import com.selretro.utils.IAPActivityHelperInterface;
import com.selretro.utils.ItemPickerDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MainPageActivity extends Activity implements View.OnClickListener {
    private static final String CLEAR_TEST_RESULTS = "Clear Test Results";
	/**
	 * Milliseconds before the first STOPSPLASH message fires when the splash is enabled.
	 */
	private static final long SPLASHTIME = 5000;
	/**
	 * Message code understood by splashHandler, kept apart from the dialog ids that follow.
	 */
	private static final int  STOPSPLASH = 0; 
	/**
	 * Dialog ids handled in onCreateDialog; any other id goes to iapHelper when set, or to the
	 * superclass.
	 */
	private static final int  ANALYSIS_DIALOG = 1; 
	private static final int  MORE_INFO_DIALOG = 2; 
	private static final int  TOPIC_PICKER_DIALOG = 3;
	private static final int  RETRY_DOWNLOAD_DIALOG = 4;
	/**
	 * Shared by all instances and filled once by the static block; its positions are the indexes
	 * processAnalysisChoice receives.
	 */
	private static ArrayList<String> analysisChoices = new ArrayList<String>();
    private IAPActivityHelperInterface iapHelper = null;
    /**
     * Tag of the pack whose materials are loaded; it is read again from curLibItem in
     * initMaterials, refreshUI and the catalog-loaded broadcast.
     */
    private String curLibItemTag = null;
    private Materials materials = null;
    /**
     * moreOptions holds the raw "label,target" entries and infoChoices only their labels, kept at
     * matching indexes so a picker index selects the right entry.
     */
    ArrayList<String> moreOptions = null;
    ArrayList<String> infoChoices = null;
    /**
     * Category names in getCategories order, so an index maps back to the same Topic.
     */
    ArrayList<String> topicChoices = null;
    /**
     * Lets stopSplash wait for the catalog once; a second STOPSPLASH with the catalog still
     * missing shows an error instead.
     */
    private boolean firstTime = true;
	static {
		analysisChoices.add("Statistics");    //  overview
		analysisChoices.add("Strength by Category");    //  create new test, charts for categories
		analysisChoices.add("Quiz History");   //  list previous tests
		// processAnalysisChoice recognises this entry by string equality; the other three entries
		// go to ProgressReportActivity as their label.
		analysisChoices.add(CLEAR_TEST_RESULTS); 
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // The splash setup may call hideSplashScreen at once, which needs the layout set above to
        // find its views.
        setupSplashScreen();    
        initListeners();
        if (null != iapHelper) {
            iapHelper.onCreate(this);
        }
    }

    @Override
    protected void onStart() {
        if (null != iapHelper) {
            iapHelper.onStart(this);
        }
        // Materials are rebuilt on every start, so a pack selected in another activity takes
        // effect on return.
        initMaterials();
    	super.onStart();
    }
  
    private void initListeners(){
    	findViewById(R.id.analysis).setOnClickListener(this);
        findViewById(R.id.resources).setOnClickListener(this);
        findViewById(R.id.questions).setOnClickListener(this);
    }
    
    /**
     * Returns true after showing a toast when no pack materials are loaded; callers use it to
     * block actions that need them.
     */
    private boolean toastIfNothingLoaded() {
    	if (materials == null) {
    		Toast.makeText(this, "Nothing is loaded yet.  Please wait.", Toast.LENGTH_LONG).show();
    		return true;
    	}
    	return false;
    }
    
	public void onClick(View clickedView){
		int id = clickedView.getId();
		if(id == R.id.resources){
	        showDialog(MORE_INFO_DIALOG);
		} else if(id == R.id.questions){
			Log.d(Data.APP_ID, "questions clicked allowCombined=" + Application.allowCombinedTopics());
			if (!this.toastIfNothingLoaded()) {
				if (Application.allowCombinedTopics()) {
					this.startActivity(new Intent(this, BuyMoreTopicPickerActivity.class));
				} else {
					// topicChoices is set together with materials in initMaterials, so it is
					// non-null once the guard passes; with only one category the picker is skipped
					// and that category is chosen directly.
					if (topicChoices.size() == 1) {
						processTopicChoice(0);
					} else {
						showDialog(TOPIC_PICKER_DIALOG);
					}
				}
			}
		} else if(id == R.id.analysis){
			if (!this.toastIfNothingLoaded()) {
		        showDialog(ANALYSIS_DIALOG);
			}
		}
	}
	

    /**
     * Receives the delayed STOPSPLASH messages posted by setupSplashScreen and stopSplash.
     */
    private Handler splashHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
        	Log.d(Data.APP_ID, "handleMessage what=" + msg.what);
            switch (msg.what){
                case STOPSPLASH:
                    stopSplash();
                    break;
                default:
                	break;
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * Ends the splash only when no catalog is needed or it is already loaded. If the app has a
     * library and libLoaded is false, the first call shows a wait message and re-posts STOPSPLASH
     * for 10000 ms later. A later call with the catalog still missing only shows a network error
     * and leaves the splash up.
     */
    private void stopSplash() {
    	boolean libraryLoaded = Data.readBoolean("libLoaded", false);
    	if (Application.hasLibrary() && !libraryLoaded) {
    		if (firstTime) {
    			firstTime = false;
	    		Toast.makeText(this, "Loading library catalog.  Please wait.", Toast.LENGTH_LONG).show();
	        	// Post a message to stop splash screen in 10 seconds
				Message delayedMsg = new Message();
				delayedMsg.what = STOPSPLASH;
	            splashHandler.sendMessageDelayed(delayedMsg,10000);
    		} else {
        		Toast.makeText(this, "Unable to load library.   Check network connection", Toast.LENGTH_LONG).show();
    		}
    	} else {
    		runAnimations();
    	}
    }
    
   
    /**
     * Fades the splash only while it is visible, so a splash already hidden by hideSplashScreen is
     * not animated again; the splash is hidden when the fade ends.
     */
    private void runAnimations() {
    	int visibility = findViewById(R.id.splashImage).getVisibility();
    	if (visibility == View.VISIBLE) {
        	Log.d(Data.APP_ID, "runAnimations");
    		Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadeout);
    		animation.reset();
    		animation.setAnimationListener(new Animation.AnimationListener(){
    			public void onAnimationEnd(Animation a) {
    				hideSplashScreen();
    			}
    			public void onAnimationRepeat(Animation a) {}
    			public void onAnimationStart(Animation a) {}
    		});
    		runAnimation(findViewById(R.id.splashImage),animation);
    	}
    }
    
    /**
     * Resetting the animation and clearing the view's current one lets the same Animation restart
     * on a view that was already animating.
     */
    public static void runAnimation(View view, Animation animation) {
    	if (view != null) {
    		animation.reset();
    		view.clearAnimation();
    		view.startAnimation(animation);
    	} else {
    		Log.e("animations","runAnimation passed null view");
    	}
    }
    /**
     * Hides with GONE rather than INVISIBLE, so the view stops taking layout space; a null view is
     * logged with a stack dump instead of throwing.
     */
    public static void show(View v,boolean on){
  	  if(v != null){ 
	        int visibility = (on) ? View.VISIBLE : View.GONE;
	        v.setVisibility(visibility);
  	  } else {

  		  Log.e(on?"show":"hide","show passed null view.");
  		  Thread.dumpStack();
  	  }
    }
    
    public void show(int id,boolean on){
      View v = findViewById(id); 
      show(v,on);
    }
    /**
     * Applies when the app has no library and the pack named by the requiredLibItemTag resource
     * (empty means none) is not downloaded yet. In that case the progress area replaces the
     * splash; otherwise the splash is simply removed.
     */
    private void hideSplashScreen() {
    	Log.d(Data.APP_ID, "----------------   hideSplashScreen ------------------");
		boolean showProgress = false;
		Log.d(Data.APP_ID, "hideSplashScreen() hasLib=" + Application.hasLibrary());
    	if (!Application.hasLibrary()) {
        	Log.d(Data.APP_ID, "hideSplashScreen - does not have library");
    		String tag = this.getResources().getString(R.string.requiredLibItemTag);
    		if (tag.length() > 0) {
    			LibraryItem item = DbClient.fetchLibraryItem(this,tag);
    			if (!item.isDownloaded()) {
    				Log.d(Data.APP_ID, "hideSplashScreen - show progress area");
				
    				showProgress = true;
    				updateProgressDisplay();
    			}
    		}
    	}
    	
    	show(R.id.splashImage,false);
    	showProgressArea(showProgress);
    }
    /**
     * Any Throwable from toggling the area is printed and swallowed, so the caller continues.
     */
    private void showProgressArea(boolean showProgress) {
    	try {
        	Log.d(Data.APP_ID, " showProgress " + showProgress);
    		this.show(R.id.progressArea,showProgress);
    	} catch(Throwable t) {
    		t.printStackTrace();
    	}
    }
    
 
    
    /**
     * AppData.getShowSplash chooses between a delayed STOPSPLASH after SPLASHTIME (5000 ms) and
     * hiding the splash at once.
     */
    private void setupSplashScreen() {
    	boolean show = AppData.getShowSplash();
	    if (show) {
	    	Log.d(Data.APP_ID, "stop splash in " + SPLASHTIME + " milliseconds");
	        Message msg = new Message();
	        msg.what = STOPSPLASH;
	        splashHandler.sendMessageDelayed(msg,SPLASHTIME);
		} else {
	    	hideSplashScreen();
		}
    }

    /**
     * Created once and registered for four actions in onResume; onPause unregisters it, so
     * broadcasts are handled only between those two calls.
     */
    private DataUpdateReceiver dataUpdateReceiver = null;
    
    protected void onResume() {
		if (dataUpdateReceiver == null)
			dataUpdateReceiver = new DataUpdateReceiver();
		IntentFilter intentFilter = new IntentFilter(
				DownloadIntentService.DOWNLOAD_COMPLETE_MSG);
		registerReceiver(dataUpdateReceiver, intentFilter);

		intentFilter = new IntentFilter(
				DownloadIntentService.LIBRARY_LOADED_MSG);
		registerReceiver(dataUpdateReceiver, intentFilter);

		intentFilter = new IntentFilter(
				DownloadIntentService.DOWNLOAD_PROGRESS_MSG);
		registerReceiver(dataUpdateReceiver, intentFilter);

		intentFilter = new IntentFilter(
				DownloadIntentService.DOWNLOAD_FAILED_MSG);
		registerReceiver(dataUpdateReceiver, intentFilter);
		
    	// With a library and no loaded catalog, this starts an asynchronous refresh whose
    	// LIBRARY_LOADED broadcast the receiver handles. With the catalog loaded but no pack
    	// selected, it opens LibraryActivity unless that activity has already been created.
    	if (Application.hasLibrary()) {
        	boolean libraryLoaded = Data.readBoolean("libLoaded", false);
        	if (!libraryLoaded) {
            	Log.d(Data.APP_ID, "MainPageActivitiy initiating refresh of library list");
        		LibraryActivity.refreshLibraryItemsAsynchronously(this.getApplicationContext());
        	} else {
        		String curLibItem = Data.readVar("curLibItem");
        		if (curLibItem == null && !LibraryActivity.hasBeenCreated()) {
        			this.startActivity(new Intent(this, LibraryActivity.class));
        		}
        	}
    	} 
    	refreshUI();
    	
    	super.onResume();
    }
    
    /**
     * Does nothing when curLibItem is unset, leaving materials null so toastIfNothingLoaded blocks
     * the buttons. Otherwise it rebuilds the option and topic lists and points the application's
     * study database at this pack's database file.
     */
    private void initMaterials() {
    	curLibItemTag = Data.readVar("curLibItem");
    	if (curLibItemTag != null) {
    		materials = Materials.getInstance(curLibItemTag);
        	
    		moreOptions = new ArrayList<String>();
        	infoChoices = new ArrayList<String>();
        	for (String option:materials.getMoreOptions()) {
        		String[] pair = option.split(",");
        		// Entries without a comma are left out of both lists. For example,
        		// "Glossary,gloss.html" shows "Glossary" and later passes "gloss.html" to
        		// showMaterialInfoPage.
        		if (pair != null && pair.length >= 2) {
        			moreOptions.add(option);	// in step with infoChoices, whose index the picker reports
            		infoChoices.add(pair[0]);
        		}
        	}
        	
    		topicChoices = new ArrayList<String>();
    		for (Topic topic: materials.getCategories()) {
    			topicChoices.add(topic.getName());
    		}
    		Log.d(Data.APP_ID, "topicChoices contains " + topicChoices.size() + " topics");
    		Application.setStudyDB(new StudyDbAdapter(this.getApplicationContext(),Materials.getDbFilename(this, curLibItemTag)));
    	}
    }

    protected void onPause() {
		if (dataUpdateReceiver != null)
			unregisterReceiver(dataUpdateReceiver);
    	super.onPause();
    }
    

	/**
	 * Shows the progress area, then applies progressMax and progressCurrent (each defaulting to 0)
	 * to the bar. A NoSuchFieldError from the resource id is logged and ignored.
	 */
	private void updateProgressDisplay() {
		try {
			this.showProgressArea(true);
			ProgressBar progressBar = (ProgressBar) findViewById(R.id.mainProgressBar);
			if (progressBar != null) {
				int max = Data.readInt("progressMax", 0);
				int current = Data.readInt("progressCurrent", 0);
    		
				Log.d(Data.APP_ID, "MainPageActivity current/max = " + current
						+ "/" + max);
				progressBar.setMax(max);
				progressBar.setProgress(current);
			} else {
				Log.e(Data.APP_ID, "progressBar is null");
			}
		} catch (NoSuchFieldError e) {
			Log.d(Data.APP_ID, "mainProgressBar not defined.");
			// activity doesn't support showing a progress bar
		}

	}

	/**
	 * Handles the four DownloadIntentService actions registered in onResume; anything else is only
	 * logged.
	 */
	private class DataUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(Data.APP_ID, "DataUpdateReceiver received4 >>>" + intent + " action=" + intent.getAction());
			if (intent.getAction().equals(
					DownloadIntentService.DOWNLOAD_COMPLETE_MSG)) {
				Log.d(Data.APP_ID, "received complete msg.   hiding progress area");
				showProgressArea(false);
				initMaterials();    			// re-init materials object
				refreshUI();
			} else if (intent.getAction().equals(
					DownloadIntentService.DOWNLOAD_FAILED_MSG)) {
				Log.d(Data.APP_ID, "------------------>>>>  received download failed msg.  displaying retry dialog <<<<<--------");
				showDialog(RETRY_DOWNLOAD_DIALOG);
			} else if (intent.getAction().equals(
					DownloadIntentService.LIBRARY_LOADED_MSG)) {
            	Log.d(Data.APP_ID,"receive lib loaded msg");
				if (null != iapHelper) {
					iapHelper.refreshInventory(context);
				}
				// Acts only when no pack is selected yet: it hides the splash, then either
				// downloads the sole catalog pack or lets the user pick one in LibraryActivity.
				curLibItemTag = Data.readVar("curLibItem");
				if (curLibItemTag == null) {
					hideSplashScreen();
					List<LibraryItem> items = DbClient.fetchAllLibraryItems(context);
					if (items.size() == 1) {
						//  only one library item - download it immediately
						String tag = items.get(0).getTag();
						LibraryItem dbLibItem = DbClient.fetchLibraryItem(context, tag);
						if (!dbLibItem.isDownloaded()) {
							DownloadIntentService.requestPremiumDownload(context, tag, false);
							// The progress area is shown only when the premium base URL starts
							// with "http", which covers https too.
							if (Application.getPremiumSetBaseUrl().startsWith("http")) {
								showProgressArea(true);
								updateProgressDisplay();
							}
						}
					} else {
						Log.d(Data.APP_ID,"DataUpdateReceiver starting LibraryActivity");
						MainPageActivity.this.startActivity(new Intent(context, LibraryActivity.class));
					}
				}
			} else if (intent.getAction().equals(
					DownloadIntentService.DOWNLOAD_PROGRESS_MSG)) {
				Log.d(Data.APP_ID, "received progress msg in MainPageActivity");
				updateProgressDisplay();
			} else {
				Log.d(Data.APP_ID, "unknown action type " + intent.getAction());
			}

		}
	}
	 
  
	

    /**
     * Does nothing until a pack is selected. With materials loaded, it shows the pack's title
     * bitmap. When the useMaterialColors resource is true, it also tints the questions and
     * analysis buttons with the pack's first color, and the resources button too unless that
     * button is an ImageView.
     */
    private void refreshUI() {
    	String newLibItemTag = Data.readVar("curLibItem");
    	Log.d(Data.APP_ID, "refreshUI - tag=" + newLibItemTag);
    	if (newLibItemTag != null) {
    		showProgressArea(false);
    		curLibItemTag = newLibItemTag;
    		ImageView mainImage = (ImageView) findViewById(R.id.mainImage);
    		if (materials != null) {
    			Bitmap titleBitmap = materials.getTitleBitmap();
    			if (titleBitmap != null) {
            		Log.d(Data.APP_ID, "MainPageActivity setting titleBitmap to " + titleBitmap);
    				mainImage.setImageBitmap(titleBitmap);
    			}

    	    	if(this.getResources().getBoolean(R.bool.useMaterialColors)){
    		    	Drawable questionsBackground = AndroidUtils.makeButtonBackground(materials.getColor1());
    		    	Drawable analysisBackground = AndroidUtils.makeButtonBackground(materials.getColor1());
    		    	findViewById(R.id.questions).setBackgroundDrawable(questionsBackground);
    		    	findViewById(R.id.analysis).setBackgroundDrawable(analysisBackground);
    				View resources = findViewById(R.id.resources);
    				if(!(resources instanceof ImageView)){   //  app uses image background for resources button
    					resources.setBackgroundDrawable(analysisBackground);
    				}
    	    	}
    	    	
    			Log.d(Data.APP_ID, "MainPageActivity.refreshUI calling refreshPurchasedUI");
    			refreshPurchasedUI();
    		}
    	}
    }
   

    /**
     * Activity.showDialog builds each id's dialog once and reuses it. processInfoChoice and
     * processTopicChoice call removeDialog so their pickers are rebuilt from the current lists
     * next time.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
	  	Log.d(Data.APP_ID, "onCreateDialog for id=" + id);
		Dialog dialog;
    	switch (id) {
		case ANALYSIS_DIALOG: {
			dialog = new ItemPickerDialog(this, null, analysisChoices, new DialogResultListener() {
				@Override
				public void onDialogItemSelected(int which) {
					processAnalysisChoice(which);
				}
			});
			break;
		}
		case MORE_INFO_DIALOG: {
			dialog = new ItemPickerDialog(this, null, infoChoices, new DialogResultListener() {
				@Override
				public void onDialogItemSelected(int which) {
					processInfoChoice(which);
				}
			});
			break;
		}
		case TOPIC_PICKER_DIALOG: {
			if (topicChoices != null && topicChoices.size() > 0) {
				dialog = new ItemPickerDialog(this, "Categories", topicChoices, new DialogResultListener() {
					@Override
					public void onDialogItemSelected(int which) {
						processTopicChoice(which);
					}
				});
			break;
	    	}
		}
		case RETRY_DOWNLOAD_DIALOG: {
			dialog = createRetryDialog();
			break;
		}
		default: {
		  	if (null != iapHelper) {
	            dialog = iapHelper.onCreateDialog(this, id);
	    	} else {
	    		dialog = super.onCreateDialog(id);
	    	}
		}
		}
		return dialog;
    }
    
    /**
     * Retry requests the required pack again; Cancel finishes the activity.
     */
    private Dialog createRetryDialog () {
    	
    	 Dialog dialog = new AlertDialog.Builder(MainPageActivity.this)
         .setTitle("Download failed")
         .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int whichButton) {
        		 restartDownload();
             }
         })
         
        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {
            	 finish();
             }
        })
        .create();
    	 return dialog;
    }
    
    /**
     * Uses the same requiredLibItemTag resource as hideSplashScreen; an empty tag means nothing is
     * requested.
     */
    private void restartDownload() {
		// download the pack
		String tag = this.getResources().getString(R.string.requiredLibItemTag);
		if (tag.length() > 0) {
			DownloadIntentService.requestPremiumDownload(this, tag, false);
		}
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    }
    

    /**
     * The which argument indexes analysisChoices, the list the ANALYSIS_DIALOG picker was built
     * from.
     */
    private void processAnalysisChoice(int which) {
    	String sel = analysisChoices.get(which);
    	if (sel.equals(CLEAR_TEST_RESULTS)) {
    		promptToConfirmClearingResults();
    	} else {
    		ProgressReportActivity.start(this, sel);
    	}
    }
    
    /**
     * Deletion happens only on Okay; an IOException is shown as a toast with its message.
     */
    private void promptToConfirmClearingResults() {
    	final Activity activity = this;
        new AlertDialog.Builder(this)
        .setTitle("Delete Statistics Data?")
        .setMessage("This will delete all test results and statistics data.  This cannot be undone.")
        .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int whichButton) {
            	   
            	   try {
            		   Data.deleteAllTestRecords();
            	   } catch(IOException e) {
            		   Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
            		   
            	   }

           		}
       })
       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int whichButton) {
               }
       }).show();

	}

	/**
	 * Takes the part after the first comma of the matching moreOptions entry as the page to show.
	 */
	private void processInfoChoice(int which){
		removeDialog(MORE_INFO_DIALOG);
		String sel = moreOptions.get(which);
		materials.showMaterialInfoPage(this, sel.split(",")[1]);
	}
    
    /**
     * Stores the chosen category's id as a one-element list under the pack tag plus
     * "selectedTopics", then starts study even if saving failed. The index matches getCategories
     * because topicChoices was built in that order.
     */
    private void processTopicChoice(int which) {
    	removeDialog(TOPIC_PICKER_DIALOG);
    	int topicId = materials.getCategories().get(which).getId();
    	String saveToVar = curLibItemTag + "selectedTopics";
    	try {
    		ArrayList<Integer> topicIds = new ArrayList<Integer>();
    		topicIds.add(topicId);
    		Data.saveIntList(saveToVar, topicIds);
    		
    	} catch (IOException e) {
    		Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
    		e.printStackTrace();
    	}
    	StudyActivity.startStudyActivity(this);
    }
    
    private void refreshPurchasedUI() {
    	Log.d(Data.APP_ID, "refreshPurchaseUI-------------------------------------- curLibItemTag=" + curLibItemTag);
    	if (null == curLibItemTag) {   // library not selected..
    	}
    }
    
}
