/*
 * Runs a timed multiple-choice quiz over the selected topics of the current library item, then
 * lets the user review the graded cards. onCreate loads the question cache, topics, selected
 * topics and flagged ids, wires the views, and calls startTest, which restores or creates a
 * CategoryStudyState holding the card order, chosen answers, mode and time counts. initializeCard
 * draws the card at the state's current index as WebViews for the premise, the question and each
 * choice, and page JavaScript reports answer taps back through processAnswerClick onto the UI
 * thread. Answering grades the card and either reveals explanations or advances, and once every
 * card is answered startReviewing switches to review mode, saves a TestRecord and shows the
 * completion dialog. Swipes move between cards, dragging the divider resizes the premise pane, and
 * the state is saved on each pause.
 */
package com.selretro.lippincott;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.selretro.utils.DialogResultListener;
import com.selretro.utils.ItemPickerDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class StudyActivity extends BaseActivity implements View.OnClickListener,
		SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * Review filters. filterTypes lists their labels in the same order, 0 to 2, and the filter
	 * dialog's chosen item id is passed straight to setReviewMode as the filter, so the two must
	 * stay in step.
	 */
	private static final int SHOW_ALL = 0;
	private static final int SHOW_WRONG = 1;
	private static final int SHOW_FLAGGED = 2;
	
	/**
	 * Ids given to showDialog, handled in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_COMPLETE = 3;
	private static final int FILTER_DIALOG = 4;

	/**
	 * Record of the last finished test, set by saveResults and read by onPrepareDialog to fill the
	 * completion dialog; being static it is shared by every instance of this activity.
	 */
	static TestRecord testRecord = null;

	/**
	 * Topics by id; getSelectedTopicDescription compares its size with selectedTopics to detect
	 * that all are chosen, and looks up names here.
	 */
	private Map<Integer, Topic> topics;
	// ideally, we've selected a topic, a list will do for now
	private ArrayList<Integer> selectedTopics = null;

	/**
	 * Labels offered by the review filter dialog.
	 */
	private static ArrayList<String> filterTypes = new ArrayList<String>();
	static {
		filterTypes.add("All Cards");
		filterTypes.add("Wrong Cards");
		filterTypes.add("Flagged Cards");
	}
	
	/**
	 * Question ids, not card positions, of flagged cards for this library item; loaded in
	 * onCreate, changed and saved by toggleFlag under the same key, and emptied by resetTest.
	 */
	ArrayList<Integer> allFlaggedCards = null;

	/**
	 * Progress of the current quiz: card order, chosen answers, explanation flags, mode, current
	 * index and timer counts. Set by startTest, and null only before that or briefly inside
	 * resetTest.
	 */
	private CategoryStudyState catStudyState = null;
	/**
	 * Question-cache indexes in test order, taken from catStudyState in startTest; the state's
	 * current index is a position in this list.
	 */
	private ArrayList<Integer> cardOrderList;
	
	private SharedPreferences mPrefs;
	/**
	 * Resolved once in onCreate so onSharedPreferenceChanged reacts only to font size changes.
	 */
	private String prefFontSizeKey;

	/**
	 * Wall-clock second of the last tick; -1 makes the first poll of a new ticker count a second
	 * at once, so each timer start takes one second off straight away.
	 */
	private long lastTimerUpdateSeconds = -1;
	
	private boolean browseMode = true;
	
	/**
	 * Tag of the current library item, read from the stored variable curLibItem; it prefixes the
	 * keys for selected topics and flagged cards and names the materials folder the pages load
	 * from.
	 */
	private String curLibItemTag;

	/**
	 * Chooses whether the divider moves horizontally, resizing the premise width, or vertically,
	 * resizing its height.
	 */
	private boolean landscape = false;

	private GestureDetector gestureDetector = null;

	private boolean purchased;

	// the card on screen
	private QuestionDataObject currentCard;


	// for each button a view ID
	private int[] answerIds = { R.id.answer0, R.id.answer1, R.id.answer2,
			R.id.answer3, R.id.answer4, R.id.answer5, R.id.answer6,
			R.id.answer7, R.id.answer8, R.id.answer9,
			R.id.answer10, R.id.answer11, R.id.answer12,
			R.id.answer13, R.id.answer14 };
	
	/**
	 * Letter for each slot of answerIds. A choice's index picks both its view id and the letter
	 * compared with the card's correct answer, so the arrays must keep the same length and a card
	 * can show at most 15 choices.
	 */
	private char[] answerChars = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
			'I', 'J', 'K', 'L', 'M', 'N', 'O' };

	/**
	 * Replaced in onWindowFocusChanged from the measured divider, with 40 used when the
	 * measurement is under 20; moveDivider and touchingDivider both work from half or all of it.
	 */
	static private int dividerThickness = 20; // set based on layout drawable
	/**
	 * Divider colours: orange while being dragged, gray at rest.
	 */
	static private int ORANGE = 0xffff7a00;
	static private int GRAY = 0xff444444;

	private TextView timerView;

	// the running timer's thread, null while stopped; a ticker that is no longer this thread ends
	private volatile Thread timerThread = null;
	// between onResume and onPause, the only time the timer runs
	private boolean resumed = false;

	private View dividerView = null;
	private WebView premiseView = null;
	private WebView questionWebView = null;
	private ScrollView studyScroll = null;

	/**
	 * One layout shared by every answer WebView; the 15-pixel bottom margin spaces the choices
	 * apart.
	 */
	static LinearLayout.LayoutParams answerLayout;

	static {
		answerLayout = new LinearLayout.LayoutParams(
				new ViewGroup.MarginLayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// smaller space
		answerLayout.setMargins(0, 0, 0, 15);
	}

	private final static String LINKER_PREFIX = "linker:" ;
	
	/**
	 * Returning true tells the WebView the URL was handled, so linker URLs never navigate; any
	 * other URL returns false and loads in the view as usual. Only the scheme test is
	 * case-insensitive, the link text keeps its case.
	 */
	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d("url", "shouldOverrideUrlLoading of " + url);
			boolean retVal = false;
			if ( url.toLowerCase().startsWith( LINKER_PREFIX ) ) {
				String link = url.substring( LINKER_PREFIX.length() ) ;
				highlightLine( link ) ;
				retVal = true;
			}
			return retVal;
		}
	};
	
	/**
	 * Alerts raised by these pages are only logged; cancelling the result and returning true means
	 * no alert dialog appears.
	 */
	private WebChromeClient webChromeClient = new WebChromeClient() {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			Log.d(Data.APP_ID, "--- >>>>  onJsAlert( webViewId=" + view.getId()
					+ " url=" + url + " message=" + message);
			result.cancel();
			return true;
		};
	};

	/**
	 * Sets up question and answer WebViews: transparent over the card, JavaScript on so the answer
	 * markup's handlers run, linker URLs intercepted, and this activity exposed to page scripts as
	 * window.studyActivity, which the answer pages call.
	 */
	private void initWebViewForLineLinks( WebView webview ) {
		webview.setBackgroundColor( Color.TRANSPARENT );
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(webViewClient);
		webview.setWebChromeClient(webChromeClient);
		webview.addJavascriptInterface(this, "studyActivity");
	}
	
	/**
	 * Stylesheet text from the item's content.css with THEFONTSIZE replaced by the font size
	 * preference; it is inlined into every page built here.
	 */
	private String contentCss;

	/**
	 * A font size change rebuilds contentCss and redraws the current card; the premise reloads too
	 * because processFontSizePreference clears displayedPremise.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPrefs,
			String key) {
		Log.d(APP_ID, "onSharedPrefChange for " + key);
		if (key.equals(prefFontSizeKey)) {
			processFontSizePreference();
			initializeCard();
		} else {
			Log.d(APP_ID,
					"----- shared preference change ignored ------------------- key="
							+ key);
		}
	}

	/**
	 * Order matters: the preferences and curLibItemTag must exist before processFontSizePreference
	 * reads them, topics and selectedTopics before the title and extra button use them, and every
	 * view before startTest draws the first card.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(Data.APP_ID, "------------------>>>>>   StudyActivity.onCreate ");

		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		prefFontSizeKey = getResources().getString(R.string.pref_font_size);
		
		mPrefs.registerOnSharedPreferenceChangeListener(this);

		setContentView(R.layout.multiple_choice);
		
		landscape = AppData.isLandscape(this);
		
		curLibItemTag = Data.readVar("curLibItem");

		// Purchase status is looked up by the SKU base joined with the item tag and handed to the
		// question cache load.
		purchased = DbClient.isPurchased(this, Application.getSkuBase() + curLibItemTag);
		
		Data.loadQuestionCache(this, curLibItemTag, purchased);
		topics = Data.getTopics(this);

		// Stored under keys prefixed with the item tag, so each library item keeps its own
		// selection and flags.
		selectedTopics = Data.readIntList( curLibItemTag + "selectedTopics" );
		
		allFlaggedCards = Data.readIntList( curLibItemTag + "flaggedCards" ) ;
		
		processFontSizePreference(); // sets contentCss

		((TextView) findViewById(R.id.titleLine)).setText(getSelectedTopicDescription());
		
		timerView = (TextView) findViewById(R.id.timeText);

		cardOrderList = null;

		processStoredParameters();

			// Swipes are recognised by MyGestureDetector, fed from dispatchTouchEvent and
			// onTouchEvent.
			gestureDetector = new GestureDetector(this,
					new MyGestureDetector());

			// The layout must hold a view for every answer id or this throws; showAnswers later
			// swaps those views for WebViews whose taps arrive through JavaScript.
			for (int i = 0; i < answerIds.length; i++)
				findViewById(answerIds[i]).setOnClickListener(this);
			findViewById(R.id.filterButton).setOnClickListener(this);
			findViewById(R.id.flagButton).setOnClickListener(this);
			findViewById(R.id.startOverButton).setOnClickListener(this);
			findViewById(R.id.settingsButton).setOnClickListener(this);
			findViewById(R.id.helpButton).setOnClickListener(this);
			
			initExtraButton();
			
			studyScroll = (ScrollView) findViewById(R.id.studyScroll);

			questionWebView = (WebView) findViewById(R.id.question);
		
			dividerView = findViewById(R.id.divider);
			premiseView = (WebView) findViewById(R.id.premise);
			premiseView.getSettings().setJavaScriptEnabled(true);

			// Starts the premise pane at 200 pixels, height in portrait or width in landscape;
			// with the default thickness of 20 that gives 190 pixels until the user drags the
			// divider.
			moveDivider(200);
			changeDividerColor(false);
	
		// Any failure while restoring or building the test is shown in a toast and followed by the
		// Start Over prompt, whose Ok deletes the saved state and builds a new test.
		try {
			startTest();
		} catch ( Throwable t) {
			t.printStackTrace() ;
			Toast.makeText( this, "An error occurred starting this set - " + t.getMessage(), Toast.LENGTH_LONG).show();
			// recover...
			promptAndRestart();
		}
	}
	
	/**
	 * Only a single-topic selection can show the materials button: its label and file name come
	 * from that topic's context tab, and the file name stored as the tag is what onClick passes to
	 * doExtra. A layout without the button is left untouched.
	 */
	private void initExtraButton() {
		// more materials button
		Button extraButton = (Button) findViewById(R.id.extraButton);
		
		if ( extraButton != null ) {
			if ( selectedTopics.size() == 1 ) {
				String dataSetId = selectedTopics.get(0).toString();
				Materials materials = Materials.getInstance(curLibItemTag);
				Materials.ContextTab contextTab = materials.getContextTabs(dataSetId);
				if (contextTab != null) {
					extraButton.setText(contextTab.getTitle());
					extraButton.setTag(contextTab.getFileName());
					extraButton.setOnClickListener(this);
				} else {
					extraButton.setVisibility(View.GONE);
				}
				
			} else
				extraButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Rereads content.css on each call so the THEFONTSIZE placeholder is present again to replace;
	 * clearing displayedPremise makes the next showPremise reload the premise with the new CSS.
	 */
	private void processFontSizePreference() {
		contentCss = AndroidUtils.readEntireFile( AndroidUtils.getTempFilename("/materials." + curLibItemTag
				+ "/content.css"));
		String fontSize = mPrefs.getString(
				getResources().getString(R.string.pref_font_size),
				getResources().getString(R.string.default_font_size));
		Log.d(Data.APP_ID, ">>>>>>>>>>>>   new font size is " + fontSize);
		contentCss = contentCss.replace("THEFONTSIZE", fontSize);
		// make sure we'll load the premise
		displayedPremise = null;
	}

	/**
	 * Examples: with every topic selected the title is All Questions; with only the flagged
	 * pseudo-topic it is Flagged Questions; otherwise the topic names joined by commas, such as A,
	 * B.
	 */
	private String getSelectedTopicDescription() {
		
		String retVal;
		if ( topics.size() == selectedTopics.size() ) {
			retVal = "All Questions";
		} else {
			if ( selectedTopics.size() == 1 && selectedTopics.get(0).intValue() == Topic.FLAGGED_CARDS_TOPIC_ID ) {
				retVal = "Flagged Questions";
			} else {
				StringBuffer description = new StringBuffer();
				for ( Integer topicId : selectedTopics ) {
					Topic topic = topics.get( topicId ) ;
					
					if ( description.length() > 0 ) 
						description.append(", ");
					description.append(topic.getName()) ;
				}
				retVal = description.toString();
			}
		}
		return retVal ;
	}

	// highlights the premise lines given as a comma separated list of element ids or "lineN-M" ranges
	private void highlightLine( String lineId ) {
		// The ids are spliced into a javascript: URL that runs the premise page's own
		// highlightLine with highlight true, replacing any earlier highlight.
		premiseView.loadUrl( "javascript:highlightLine( '"+lineId+"', true) " ) ;
	}

	/**
	 * Unhighlights whatever the premise page last highlighted; used when the next card shares the
	 * premise.
	 */
	private void clearHighlights() {
		premiseView.loadUrl( "javascript:clearHighlights()" ) ;
	}

	/**
	 * Pages load from HTML strings with a file base URL in the item's materials folder, so
	 * relative references such as content.css resolve against the extracted files; an initial
	 * scale of 0 keeps the WebView's default scaling.
	 */
	private void loadWebView( WebView webView, String html ) {
		webView.setInitialScale( 0 ) ;
		String baseUrl = "file://" + AndroidUtils.getTempFilename( "/materials." + curLibItemTag + "/" 
				+ Application.getExtraBaseUrl()) ;

		Log.d(Data.APP_ID, "v v v  v v v v v v v v v v v loading webView with baseUrl of "
				+ baseUrl + " and html of " + html );
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);		
	}

	/**
	 * resumed is cleared before stopTimer so initializeCard cannot restart the ticker while
	 * paused; the state is then saved with whatever counts it holds.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		stopTimer();
		saveCategoryStudyState() ;
	}

	@Override
	protected void onDestroy() {
		mPrefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	/**
	 * Keyed by item tag and selected topics; startTest and startStudyActivity read it back by the
	 * same pair. A failure only shows a toast, and the quiz goes on.
	 */
	private void saveCategoryStudyState() {
		try {
			Data.saveCategoryStudyState( curLibItemTag, selectedTopics, catStudyState ); // store progress
		} catch (IOException e) {
			Toast.makeText(this, "Error saving progress. " + e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	/**
	 * resumed is set before startTimer so the ticker may run. An existing test keeps the size it
	 * was built with, so a changed max-size preference only prompts the user to Start Over.
	 */
	@Override
	protected void onResume() {
		resumed = true;
		startTimer();
		int maxQuestionPref = Integer.valueOf(mPrefs.getString(getResources().getString(R.string.pref_max_questions_per_quiz),
				getResources().getString(R.string.default_max_questions)));
		if ( catStudyState != null && maxQuestionPref != catStudyState.getMaxQuestionPref()) {
			Log.d(Data.APP_ID, "pref max=" + maxQuestionPref + " studyState max = " + catStudyState.getMaxQuestionPref());
			Toast.makeText(this, Html.fromHtml("Tap <i>Start Over</i> to use new max test size setting"), Toast.LENGTH_LONG).show();
		}

		refreshModeDisplay();
		
		super.onResume();
	}

	/**
	 * For the flagged pseudo-topic the order is every cached question whose id is flagged, in
	 * cache order, and maxQuestions is ignored; otherwise Data builds the order for the selected
	 * topics. Entries are cache indexes, not question ids.
	 */
	private ArrayList<Integer> getCardOrderList(int maxQuestions) {
		ArrayList<Integer> cardOrderList;
		boolean flaggedSet = selectedTopics.size() == 1
				&& selectedTopics.get(0).intValue() == Topic.FLAGGED_CARDS_TOPIC_ID;
		if ( flaggedSet ) {
			Log.d(Data.APP_ID, "Using FLAGGED Cards!!!");
			cardOrderList = new ArrayList<Integer>();
			for (int i = 0; i < Data.getNumQuestions(); i++) {
				QuestionDataObject qdo = Data.getQuestion(i);
				if ( isFlagged( qdo.getQuestionId()) ) {
					cardOrderList.add(i);
				}
			}
		} else {
			cardOrderList = Data.getCardOrder(this, selectedTopics, maxQuestions);
		} 
		return cardOrderList;
	}

	/**
	 * Returns the size of a restored test, or creates and saves a fresh state when there is none
	 * or it has zero questions. Example: a preference of 50 over topics with 120 questions gives
	 * 50; with 30 questions it gives 30.
	 */
	private int getTestSize() {
		int numQuestions;
		boolean flaggedSet = selectedTopics.size() == 1
				&& selectedTopics.get(0).intValue() == Topic.FLAGGED_CARDS_TOPIC_ID;
		if (catStudyState != null && catStudyState.getNumQuestions() > 0) {
			Log.d(Data.APP_ID, "getTestSize returning numQuestions from catStudyState -->"
					+ catStudyState.getNumQuestions());
			numQuestions = catStudyState.getNumQuestions();
		} else { 
			// just started, create new state, initialize from prefs
			int maxQuestionPref = Integer.valueOf(mPrefs.getString(getResources().getString(R.string.pref_max_questions_per_quiz),
					getResources().getString(R.string.default_max_questions)));
			if ( flaggedSet ){
				numQuestions = allFlaggedCards.size();
			} else {
				numQuestions = Data.getNumQuestionsInSets(this, selectedTopics);
			}
			numQuestions = maxQuestionPref < numQuestions ? maxQuestionPref : numQuestions;
			// Also leaves the new order in the cardOrderList field, which startTest then reads
			// back from the state.
			cardOrderList = getCardOrderList(numQuestions);
			
			Log.d(Data.APP_ID, "*** Creating new CategoryStudyState.  cardOrderList contains "
					+ cardOrderList.size() + " questions.");
			
			// Storing the preference lets onResume notice when the setting later changes.
			catStudyState = new CategoryStudyState( CategoryStudyState.QUIZ_MODE, cardOrderList, maxQuestionPref );
			saveCategoryStudyState() ;
		} 		
		return numQuestions;
	}

	/**
	 * Only clears the reference: the ticker sees it is no longer timerThread and exits within one
	 * 200 ms poll. A sleeping ticker is not interrupted.
	 */
	private void stopTimer() {
		timerThread = null;
		Log.d(Data.APP_ID," stopTimer");
	}


	/**
	 * Starts a background ticker only if the activity is resumed, none is running, the state exists,
	 * the test is not in review, and time remains. It polls every 200 ms and subtracts exactly one
	 * second from the remaining time whenever the wall-clock second changes. Reaching zero stops it
	 * and shows the expiry toast. Clearing timerThread, or starting a newer ticker, ends the loop
	 * within one poll.
	 */
	private void startTimer() {
		if ( resumed && timerThread == null && catStudyState != null && !catStudyState.isReviewing() && catStudyState.getSecondsRemaining() > 0) {
			lastTimerUpdateSeconds = -1 ;
			final StudyActivity activity = this;
			
			final Runnable updateTimerRunnable = new Runnable() { public void run() { updateTimer(); } }; 
			final Runnable  showTimeExpiredRunnable = new Runnable() { public void run() { Toast.makeText(
					activity, "The alloted time for this exam has expired.", Toast.LENGTH_LONG).show(); } };
			
			timerThread = new Thread( new Runnable() {
				public void run() {
					while (timerThread == Thread.currentThread()) {
						long nowSeconds = (new Date()).getTime()/1000 ;
						if (lastTimerUpdateSeconds != nowSeconds) {
							catStudyState.setSecondsRemaining( catStudyState.getSecondsRemaining() - 1);
							catStudyState.setElapsedSeconds( catStudyState.getElapsedSeconds() + 1);
							runOnUiThread( updateTimerRunnable );
							lastTimerUpdateSeconds = nowSeconds;
						}
						if (catStudyState.getSecondsRemaining() > 0) {
							try {
								Thread.sleep(200);
							} catch (InterruptedException ignored) { }
						} else {
							// Stopping from inside the ticker clears timerThread, and a later
							// startTimer still will not run because no seconds remain.
							stopTimer();
							runOnUiThread( showTimeExpiredRunnable );
							break;
						}
					}
				}
			});
			timerThread.start() ;
		}
	}

	/**
	 * Below 30 seconds the text turns red, below 120 seconds yellow, and otherwise it is white.
	 * The hours field appears only when needed. For example, 3725
	 * seconds shows as 1:02:05, and 125 seconds shows as 02:05.
	 */
	private void updateTimer() {
		long totalSeconds = catStudyState.getSecondsRemaining();
		
		int textColor = Color.WHITE ;
		if (totalSeconds <= 30) {
			textColor = Color.RED ;
		} else {
			if (totalSeconds <= 120)
				textColor = Color.YELLOW ; 
		}
		timerView.setTextColor(textColor);
		
		long minRemaining = totalSeconds / 60;
		long secRemaining = totalSeconds % 60;
		// Hours are split off only when there is at least one: 3725 seconds gives 62 minutes and 5
		// seconds, then 1 hour and 2 minutes.
		long hourRemaining = minRemaining / 60;
		if (hourRemaining > 0)
			minRemaining -= hourRemaining * 60;

		String minStr = (minRemaining < 10 ? "0" : "") + Long.toString(minRemaining);
		String secStr = (secRemaining < 10 ? "0" : "") + Long.toString(secRemaining);

		
		if (hourRemaining > 0 ) {
			timerView.setText(hourRemaining + ":" + minStr + ":" + secStr);
		} else {
			timerView.setText(minStr + ":" + secStr);	
		}
	}

	/**
	 * Restores the saved state for this item and topic selection, or lets getTestSize create one;
	 * cardOrderList is taken from the state afterwards because a restored state carries its own
	 * order. With a test size of zero nothing is drawn.
	 */
	private void startTest() {
		catStudyState = Data.getCategoryStudyState( curLibItemTag, selectedTopics );
		Log.d(Data.APP_ID, "startTest got saved catStudyState as " + catStudyState);
		int testSize = getTestSize();
		
		refreshModeDisplay() ;

		cardOrderList = catStudyState.getCardOrder();
		
		Log.d(Data.APP_ID, "cardOrderList=" + cardOrderList);
		Log.d(Data.APP_ID, "testSize = " + testSize);
		
		if ( testSize != 0 )
			initializeCard();
	}

	/**
	 * The filter button and score appear only in review; the score view keeps its space while
	 * hidden, the filter button does not. The timer view follows the show-timer preference in
	 * either mode.
	 */
	private void refreshModeDisplay() {
		findViewById( R.id.filterButton ).setVisibility( catStudyState.isReviewing() ? View.VISIBLE: View.GONE );
		findViewById( R.id.scoreText ).setVisibility( catStudyState.isReviewing() ? View.VISIBLE: View.INVISIBLE );	
		timerView.setVisibility( ! showTimer() ? View.INVISIBLE: View.VISIBLE );	
		if ( catStudyState.isReviewing() )
			displayScore();
	}

	/**
	 * Stops the ticker, deletes the saved state and every flag for this item, then rebuilds: with
	 * catStudyState null, startTest finds nothing saved and getTestSize builds a new order from
	 * the current preferences. The flag list object is emptied in place, not replaced.
	 */
	private void resetTest() {
		try {
			Log.d(Data.APP_ID, "resetTest()--------------------------------------------------------------------------");
			stopTimer();
			catStudyState = null; // forget progress
			Data.deleteCategoryStudyState( curLibItemTag, selectedTopics ); 
			Data.deleteVar( curLibItemTag + "flaggedCards" );
			allFlaggedCards.clear();
			startTest();
		} catch (Exception e) {
			Toast.makeText(this, "Failed to reset exam - " + e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	/**
	 * Cancel leaves the current test as it is.
	 */
	private void promptAndRestart() {
			new AlertDialog.Builder(this)
			.setTitle("Start Over")
			.setMessage("This will refresh the set of questions and start a new practice quiz?")
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					StudyActivity.this.resetTest() ;
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).show();
		}

	@Override
	protected void onNewIntent(Intent intent) {
		processStoredParameters();
		super.onNewIntent(intent);
	}

	private void processStoredParameters() {
	}

	/**
	 * Compares the counts held by the state; nextQuestion uses this to decide when the test ends
	 * and review begins.
	 */
	private boolean allQuestionsAnswered() {
		return catStudyState.getNumQuestions() == catStudyState.getNumQuestionsAnswered();
	}

	private void showCorrectAnswer() {
		char correctAnswer = currentCard.getCorrectAnswer(); 
		// find correct answer button
		for (int i = 0; i < answerIds.length; i++) {
			if (answerChars[i] == correctAnswer) {
				Log.d(Data.APP_ID, "showing " + correctAnswer +" as correct");
				initializeAnswerView( (WebView) findViewById( answerIds[i] ), i, false);
				break;
			}
		}
	}
	
	/**
	 * Restores the plain background on each answer view found, undoing the pressed look from
	 * processTouchStart; run before each card is drawn and when a touch on an unanswered card
	 * ends.
	 */
	private void clearMarkedAnswers() {
			for (int i = 0; i < answerIds.length; i++) {
				View answerView = findViewById( answerIds[i]  );
				if (answerView != null) {
					answerView.setBackgroundResource(R.drawable.answer_background) ;
				}
			}
	}

	private int numCards() {
		return catStudyState.getCardOrder().size() ;
	}
	
	/**
	 * Restarts the timer, which is a no-op if it is already running, paused or in review. Nothing is drawn
	 * when the index is past the end of the order, and this includes the -1 index set at the start
	 * of review only until the next step.
	 */
	private void initializeCard() {
		
		startTimer() ;
		
		// scroll view to top
		studyScroll.scrollTo( 0, 0 );
		clearMarkedAnswers();
		
		Log.d(Data.APP_ID, "cardOrderList is " + cardOrderList
				+ " catStudyState is " + catStudyState);
		if (catStudyState.getCurrentCardIndex() < cardOrderList.size()) {
			currentCard = Data.getQuestion(cardOrderList
					.get(catStudyState.getCurrentCardIndex()));
			
			Log.d(Data.APP_ID, "currentCard is " + currentCard);
			showPremise();
			showQuestion();
			showAnswers();
			showFlag( isFlagged() );
			
			((TextView) findViewById(R.id.progressText)).setText(
					(catStudyState.getCurrentCardIndex() + 1) + " of " + numCards());
		}
	}

	/**
	 * Premise tag currently loaded in premiseView; null forces the next showPremise to load, which
	 * processFontSizePreference relies on.
	 */
	private String displayedPremise = null ;
	
	/**
	 * Consecutive cards sharing a premise keep the loaded page and only drop highlights; a card
	 * with no premise hides the premise pane and the divider.
	 */
	private void showPremise() {
		if (displayedPremise != null
				&& displayedPremise.equals(currentCard.getPremiseTag())) {
			// same premise, just clear previous highlights
			clearHighlights();
		} else {
			displayedPremise = currentCard.getPremiseTag();
			if (displayedPremise == null) {
				premiseView.setVisibility(View.GONE);
				dividerView.setVisibility(View.GONE);
			} else {
				premiseView.setVisibility(View.VISIBLE);
				dividerView.setVisibility(View.VISIBLE);
				Log.d(Data.APP_ID,
						"-------------------------------------------------------------------------- premiseTag="
								+ displayedPremise);
				premiseView.setBackgroundColor(Color.TRANSPARENT) ;
				// In the script each comma-separated id is an element id or lineS-E, where the
				// text after the first four characters is split at the dash, so line2-4 yellows
				// line2, line3 and line4. Ids are handled last to first, so the view centres on
				// the last line of the first listed id, and priorLinks keeps the list for the next
				// highlight or clearHighlights to undo.
				loadWebView(premiseView,
					"<html><head><style>"
						+ contentCss
						+ "</style>"
						+ "</head>"
						+ "<body><script type='text/javascript'>"
						+ "var priorLinks = null ;"
						+ "function clearHighlights() { highlightLine( priorLinks, false ); } " 
						+ "function highlightLine( links, highlight ) {"
						+ "  if ( (priorLinks != null) && highlight ) {"
						+ "     highlightLine( priorLinks, false );"
						+ "     priorLinks = null;"
						+ "  }"
						
						+ "  if ( links != null ) {"
						+ "    var ids = links.split(',');"
						+ "    var line = null;"
						+ "    for ( var i=ids.length-1; i>=0; i-- ) {"
						+ "        var id = ids[i];"
						+ "        var dashPos = id.indexOf( '-' );"
						+ "        if ( dashPos > 0 ) {" 
	
						// simple range of lines (start-end)
						+ "           var range =  id.substring( 4 ).split( '-' );"
						+ "           var start = parseInt( range[0] );"
						+ "           var end = parseInt( range[1] );"
						+ "           for ( var lineNum = start; lineNum<=end; lineNum++ ) {"
						+ "              line = document.getElementById( 'line' + lineNum );"
						+ "              line.style.backgroundColor = (highlight ? 'yellow' : '');"
						+ "           }"					
						+ "        } else { "
						+ "            line = document.getElementById( id );"
						+ "            line.style.backgroundColor = (highlight ? 'yellow' : '');"
						+ "        }"

						+ "    }"
						+ "    if ( highlight && (line!=null) ) {"
						+ "        priorLinks = links;"
						+ "        window.scrollTo( line.offsetLeft, line.offsetTop - window.innerHeight/2);"
						+ "    }"
						+ "  }"
						+ "}"
						+ "</script>"
						+ (Application.showPassagePrompt() ? "<b>Passage:</b> " : "")
						+ Data.getPremise(this, currentCard.getTopicId(),
								currentCard.getPremiseTag()) + "</body></html>");
			}
		}
	}

	/**
	 * The question WebView is replaced by a new one at the top of the card for every card rather
	 * than reloaded; the new view gets the linker setup, so links in questions can highlight
	 * premise lines.
	 */
	private void showQuestion() {
		
		Log.d(Data.APP_ID, "about to load webviews data");
		studyScroll.setVisibility(View.VISIBLE);
		if ( currentCard != null ) {
		
			ViewGroup card = (ViewGroup) findViewById(R.id.card);
			
			// replace the question webview with a fresh one each time
			card.removeView( questionWebView );
			
			questionWebView = new WebView( this );
			card.addView( questionWebView, 0 );
			
			initWebViewForLineLinks( questionWebView );
	
			loadWebView(
					questionWebView,
					"<html><head><style>"
							+ contentCss
							+ "</style>"
							+ "</head><body><div style=\"margin-bottom: 10px\">"
							+ (Application.showQuestionPrompt() ? "<b>Question:</b>"
									: "")
							+ "</div>"
							+ currentCard.getQuestion()
							+ "</body></html>");
		}
	}

	// generate answer views
	private void showAnswers() {
		
		// Every view with an answer id is first removed from wherever it sits in the card, then
		// one new WebView per choice is added in order, so position i always has id and letter i.
		// Runs for each new card and again after answering to reveal explanations.
		ViewGroup card = (ViewGroup) findViewById(R.id.card);

		// find each answer view and remove it from parent
		for (int i = 0; i < answerIds.length; i++) {
			View answerView = card.findViewById(answerIds[i]) ;
			if ( answerView != null ) {
				((ViewGroup)answerView.getParent()).removeView( answerView );
			}
		}
		
		String[] answers = currentCard.getChoices();
		
		Log.d(Data.APP_ID, "currentCard.getChoices return " + answers.length + " choices ");
	
		for (int i = 0; i < answers.length; i++) {
				WebView answerView = new WebView(this);
				initializeAnswerView(answerView, i, browseMode );
				card.addView(answerView);
		}
	}

	/**
	 * Colours show only in review, or once this card has an answer and its explanation was viewed:
	 * the correct letter is green, a wrong chosen letter red, the rest gray. Example: correct C,
	 * chose B gives B red, C green, the others gray. Otherwise every letter is gray.
	 */
	private String getLetterStyle(int answerIndex) {
		char chosenAnswer =  catStudyState.getChosenAnswer(catStudyState.getCurrentCardIndex());
		Log.d(Data.APP_ID, "-- getLetterStyle for " + answerIndex 
				+ " chosenAnswer=" + chosenAnswer + " expViewed=" + catStudyState.explanationViewed(catStudyState.getCurrentCardIndex()));
		String style;
		if ( catStudyState.isReviewing() || chosenAnswer != CategoryStudyState.NO_ANSWER && catStudyState.explanationViewed(catStudyState.getCurrentCardIndex()) ) {
			char ltr = answerChars[answerIndex];
			char correctAnswer = currentCard.getCorrectAnswer() ; 
			style = (ltr == correctAnswer ? "greenbutton" : ltr == chosenAnswer ? "redbutton" : "graybutton");
		} else {
			style =  "graybutton";
		}
		return style;
	}
				
	/**
	 * Builds one choice: the answer id for its index, the shared layout, the letter badge from
	 * getLetterStyle, any explanation, and page handlers that call processTouchStart and
	 * processAnswerClick with the index. A chosen answer then gets the selected background.
	 */
	private void initializeAnswerView(WebView answerView, int index, boolean indicateIncorrect) {

		answerView.setId(answerIds[index]);
		
		answerView.setLayoutParams(answerLayout);
		
		answerView.getSettings().setNeedInitialFocus(false);
		
		answerView.setFocusableInTouchMode( false );
		
		answerView.setBackgroundResource(R.drawable.answer_background) ;
		
		initWebViewForLineLinks( answerView );
		
		answerView.setVerticalScrollBarEnabled( false );
		answerView.setHorizontalScrollBarEnabled( false );
		
		char ltr = answerChars[index];
		char chosenAnswer =  catStudyState.getChosenAnswer(catStudyState.getCurrentCardIndex());

		String letterStyle = getLetterStyle(index);

		Log.d(Data.APP_ID, "initAnsView for " + index + " to " + letterStyle + " chosenAnswer=" + chosenAnswer) ;
		
		String explanation = "";
		if ( catStudyState.isReviewing() ||
				catStudyState.isCurrentCardAnswered() && catStudyState.explanationViewed(catStudyState.getCurrentCardIndex()) ) {
			// explanations may be given per choice, separated by unit separators
			String[] splitUpExplanations = currentCard.getExplanation().split( "\u001F", -1 );
			Log.d(Data.APP_ID, "splitUpExplanations.length is " + splitUpExplanations.length + "   [0]="+splitUpExplanations[0]);
			
			// The -1 split limit keeps trailing empty pieces so positions line up: with several
			// pieces, choice i shows piece i if it exists and is not empty, so three pieces for
			// five choices leave D and E without one. A single explanation goes under the correct
			// choice, and outside review a wrong chosen choice may read Incorrect when that
			// application setting is on.
			if ( splitUpExplanations.length > 1 ) {
				if ( index < splitUpExplanations.length && splitUpExplanations[index].length() > 0 ) {
					explanation = "<hr /><div>"+splitUpExplanations[index]+"</div>";
				}
			} else {
				if ( currentCard.getCorrectAnswer() == ltr ) {
					explanation = "<hr /><div>"+currentCard.getExplanation() +"</div>";
				} else  if ( chosenAnswer == ltr && ! catStudyState.isReviewing() && Application.showIncorrectAsExplanation() ) {
					explanation = "<hr /><div>Incorrect</div>";				
				}
			}
		}
		Log.d(Data.APP_ID, "showIncorrectAsExplanation=" + Application.showIncorrectAsExplanation() + " explanation=" + explanation);
			
		// The linked content.css resolves against loadWebView's base URL, and the inlined
		// contentCss follows it, so inlined rules win where both set the same property.
		String answerText = "<html><head><link href=\"content.css\" rel=\"stylesheet\" type=\"text/css\" />"
				+ "<style>"
				+ contentCss + "</style></head>"
				+ "<body><div id='answerChoice' "
				+ "ontouchstart='window.studyActivity.processTouchStart("
				+ index
				+ ");'"
				+ " onclick='window.studyActivity.processAnswerClick("
				+ index
				+ ");'>"
					+ "<table class=option><tr>"
					+ "<td class=optionletter>"+ "<span class=" + letterStyle + ">&nbsp;" + ltr + "&nbsp;</span></td>"
					+ "<td>" + currentCard.getChoices()[index] + "</td>"
					+ "</tr></table>"
				+ "</div>" 
				+ explanation
				+ "</body></html>" ;

		loadWebView(answerView, answerText);

		// The chosen answer keeps the selected background so the pick stays visible on the card.
		if (chosenAnswer == ltr)
			answerView.setBackgroundResource(R.drawable.selected_answer_background);
	}
	
	// public so accessible from javascript
	@JavascriptInterface
	public void processAnswerClick( final int answerIndex ) {
		// Page scripts call this on a WebView background thread, so the work is posted to the UI
		// thread before it touches views or state.
		Log.d(Data.APP_ID, "processAnswerClick answerIndex=" + answerIndex);
		runOnUiThread( new Runnable() { public void run() { 
			onAnswerClicked( answerIndex ) ; 
		} } ) ;
	}

	@JavascriptInterface
	public void processTouchStart( final int answerIndex ) {
		// Gives pressed feedback on an unanswered card by giving the view with this index the
		// selected background; dispatchTouchEvent clears it on release if nothing was chosen.
		Log.d(Data.APP_ID, "processTouchStart answerIndex=" + answerIndex);
		runOnUiThread( new Runnable() { public void run() { 
			if ( !catStudyState.isCurrentCardAnswered() ) {
				View v = findViewById( answerIds[ answerIndex ] );
				if ( v != null ) {
					v.setBackgroundResource(R.drawable.selected_answer_background) ;
				} else {
					Log.e(Data.APP_ID, "No view found for answerIndex=" + answerIndex +" currentCard="+currentCard);
				}
			}
		} } ) ;
	}

	public void processTouchEnd( final int answerIndex ) {
		Log.d(Data.APP_ID, "processTouchStart answerIndex=" + answerIndex);
		runOnUiThread( new Runnable() { public void run() { 
			if ( !catStudyState.isCurrentCardAnswered() ) {
				View v = findViewById( answerIds[ answerIndex ] );
				if ( v != null ) {
					v.setBackgroundResource(R.drawable.normal_answer_background) ;
				}
			}
		} } ) ;
	}

	private boolean isCorrect ;

	/**
	 * Once a card's explanation is shown, taps on it are only logged. Otherwise the choice is
	 * graded and recorded in Data by question id and in the state by card position, then
	 * explanations appear here when the show-answers-immediately preference is on (the default),
	 * or the next card is shown. With it off the explanation flag stays unset, so returning to the
	 * card lets a new tap regrade it.
	 */
	private void onAnswerClicked(int answerIndex) {
		if ( catStudyState.explanationViewed(catStudyState.getCurrentCardIndex())  ) {
			Log.d(Data.APP_ID, "curCardIndex=" + catStudyState.getCurrentCardIndex() 
					+ "  chosenAnswer=" + catStudyState.getChosenAnswer(catStudyState.getCurrentCardIndex()));
		} else {
			char chosenAnswer = answerChars[answerIndex];
			
			isCorrect = chosenAnswer == currentCard.getCorrectAnswer()  ;
	
			try {
				Data.setCardStatus(currentCard.getQuestionId(), isCorrect ? Data.CORRECT_STATUS : Data.INCORRECT_STATUS);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "Failed to record card grade for " + currentCard.getQuestionId() + " error=" + e, Toast.LENGTH_LONG).show();
			}
			
			Log.d(Data.APP_ID, "onAnswerClicked " + answerIndex + ">>>>> correctAns is " + currentCard.getCorrectAnswer()
					+ " isCorrect=" + isCorrect 
					+ " currentCard.getQuestionId()=" + currentCard.getQuestionId());
	
			catStudyState.setChosenAnswer(catStudyState.getCurrentCardIndex(), chosenAnswer);
	
			Data.markQuestionAnswered(this, currentCard.getQuestionId() );
			
			if (showAnswersImmediately())
			{
				catStudyState.setExplanationViewed(catStudyState.getCurrentCardIndex(), true);
				
				displayScore();
				showAnswers();
			} else {
				nextQuestion();
			}
		}
	}

	/**
	 * Index -1 is set first so the showNextQuestion that follows in nextQuestion starts its search
	 * at card 0. The timer stops before saveResults, so the recorded elapsed seconds are final.
	 */
	private void startReviewing() {
		catStudyState.setCurrentCardIndex(-1);
		catStudyState.setMode( CategoryStudyState.REVIEW_MODE ) ;
		stopTimer() ;
		saveResults();
		showDialog( DIALOG_COMPLETE );
		refreshModeDisplay();
	}

	/**
	 * The record goes into the static field before saving, so the completion dialog can show it
	 * even if saving fails.
	 */
	private void saveResults() {
		
		Log.d(Data.APP_ID, "saveResults" ) ;

		testRecord = generateTestRecord();
		
		try {
			Data.saveTestRecord( testRecord );				
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(
					this,
					"Failed to save test results. " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Score as reported by the state, followed by a percent sign.
	 */
	private void displayScore() {	
		((TextView) findViewById(R.id.scoreText)).setText(""+ catStudyState.getScore() + "%");
	}
	
	/**
	 * Walks forward from the current index, wrapping to 0. In a test it stops at the first
	 * unanswered card; in review at the first card passing the filter. Example: 5 cards, at index
	 * 3 with only card 1 unanswered, it checks 4, 0, then 1. After getNumQuestions() plus one
	 * tries with no match the card is left as it is.
	 */
	private void showNextQuestion() {
		int nextIndex = catStudyState.getCurrentCardIndex() ;
		int i = 0;
		do {
			nextIndex++;
			if (nextIndex == catStudyState.getNumQuestions()) { 
				nextIndex = 0;
			}
			// check reviewable in the questions
			if ( ( catStudyState.isReviewing() && reviewable( nextIndex ) ) || ! catStudyState.isReviewing() && ! catStudyState.isAnswered( nextIndex ) ) {
				catStudyState.setCurrentCardIndex( nextIndex );
				initializeCard();
				return;
			}
			i++;
		} while (i <= catStudyState.getNumQuestions());
		Log.d(Data.APP_ID, "aborting search for next question i=" + i );
	}

	/**
	 * Moves back, wrapping from 0 to the last card. During a test every card counts. During
	 * review, cards that fail the filter are skipped. The loop checks getNumQuestions() candidates,
	 * so when no card passes reviewable() it ends on the current card.
	 */
	private void showPreviousQuestion() {
		int prevIndex = catStudyState.getCurrentCardIndex() ;
		int i = 0;
		do {
			prevIndex--;
			if ( prevIndex < 0) {
				prevIndex = catStudyState.getNumQuestions()-1;
			}
			i++;
		} while ( catStudyState.isReviewing() && ! reviewable( prevIndex ) && i < catStudyState.getNumQuestions() ) ;
		catStudyState.setCurrentCardIndex( prevIndex );
		initializeCard();
	}

	/**
	 * index is a card position: the flag test uses the card's question id, while the wrong test
	 * asks the state by position. SHOW_ALL accepts every card.
	 */
	private boolean reviewable( int index ) {
		QuestionDataObject qdo = Data.getQuestion(cardOrderList.get( index ));
		int questionId = qdo.getQuestionId();
		Log.d(Data.APP_ID, "-------->>>>    is index " + index + " reviewable? questionId=" + questionId
				 + " flagged=" + isFlagged( questionId ) + " filter=" + filter );
		return filter == SHOW_FLAGGED && ! isFlagged( questionId ) ? false : 
			filter == SHOW_WRONG && ! catStudyState.isWrong( index ) ? false :
			true ;
	}
	
	/**
	 * In a test, answering the last open card switches to review first, so the move lands on the
	 * first reviewable card; in review it simply advances.
	 */
	public void nextQuestion() {
		if ( ! catStudyState.isReviewing() )
			if ( allQuestionsAnswered() ) {
				startReviewing();
			}
		showNextQuestion() ;
	}
	
	/**
	 * Current review filter; only setReviewMode changes it, and only when at least one card
	 * matches.
	 */
	private int filter = SHOW_ALL ;
	
	/**
	 * Answer choices never reach here; their taps come through processAnswerClick.
	 */
	public void onClick(View clickedView) {
		int clickedId = clickedView.getId();
		if ( clickedId == R.id.startOverButton) {
			promptAndRestart();
		} else if ( clickedId == R.id.helpButton) {
			showHelp("studying_help.html");
		} else if ( clickedId == R.id.settingsButton) {
			startActivity(new Intent(this, EditPreferencesActivity.class));
		} else if ( clickedId == R.id.flagButton) {
			toggleFlag();
		} else if ( clickedId == R.id.filterButton) {
				showDialog( FILTER_DIALOG );
		} else if ( clickedId == R.id.extraButton ) {
			doExtra( (String) clickedView.getTag() ) ;
		}
	}

	private void doExtra( String fileName ) {
		Materials materials = Materials.getInstance(curLibItemTag);
		materials.showMaterialInfoPage(this, fileName);
	}

	/**
	 * contains boxes the int, so ids are compared by value against the stored Integers.
	 */
	private boolean isFlagged( int questionId ) {
		boolean retVal = allFlaggedCards.contains( questionId ) ;
		Log.d(Data.APP_ID, "******* is questionId=" + questionId + " flagged? " + retVal);
		return retVal;
	}

	private boolean isFlagged() {
		return isFlagged( currentCard.getQuestionId() ) ;
	}

	/**
	 * Counts flagged cards in this test's order only; flags on other questions are not counted.
	 */
	private int getNumFlagged() {
		int numFlagged = 0;
		for ( int cardNumber : catStudyState.getCardOrder() ) {
			QuestionDataObject question = Data.getQuestion(cardNumber);
			if ( isFlagged( question.getQuestionId() ) )
				numFlagged += 1;
		}
		return numFlagged;
	}
	
	private void toggleFlag() {
			boolean flagged = ! isFlagged();
			showFlag( flagged );
			// the card being unflagged is still counted here, so one means it was the last
			if ( ! flagged && catStudyState.isReviewing() && filter == SHOW_FLAGGED && getNumFlagged() == 1 )
				Toast.makeText( this, "No more cards flagged", Toast.LENGTH_SHORT).show();
			
			// The full list is saved after every toggle; remove gets an Integer so it removes that
			// id by value, not the element at that position.
			if ( flagged  ) 
				allFlaggedCards.add( currentCard.getQuestionId() );
			else
				allFlaggedCards.remove( Integer.valueOf( currentCard.getQuestionId() ) );
			
			try {
				Log.d(Data.APP_ID, "saving Flagged List as "+ allFlaggedCards);
				Data.saveIntList( curLibItemTag + "flaggedCards", allFlaggedCards ) ;
			} catch ( IOException e ) {
				Toast.makeText(this, "Error updating list of flagged cards - " + e,
						Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
	}

	/**
	 * Shows or hides the flag icon on the card.
	 */
	private void showFlag( boolean show ) {
		findViewById(R.id.flagImage).setVisibility(show ? View.VISIBLE : View.GONE);
	}
	
	
	/**
	 * Each dialog is built once per id by the activity's managed dialogs; onPrepareDialog
	 * refreshes the completion stats every time it is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Log.d(Data.APP_ID, "onCreateDialog for id=" + id);

		Dialog dialog;
		switch (id) {
		case DIALOG_COMPLETE:
			dialog = createCompleteDialog();
			break;
		case FILTER_DIALOG:
			dialog = new ItemPickerDialog( StudyActivity.this, "Show", filterTypes, new DialogResultListener() {
				public void onDialogItemSelected( int itemId ) {
					StudyActivity.this.setReviewMode( itemId ) ;
				}
			} );
			break;
		
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Counts cards matching the chosen filter and toasts the count for the wrong and flagged
	 * filters. Only a non-zero count switches the filter; then, if the current card fails it,
	 * showNextQuestion moves to the next that passes. Example: no flagged cards shows No flagged
	 * questions and keeps the old filter.
	 */
	private void setReviewMode( int filter ) {
		int matchingCards;
		if ( filter == SHOW_ALL ) {
				matchingCards = catStudyState.getNumQuestions() ;
		} else {
			if ( filter == SHOW_FLAGGED ) {
				matchingCards = getNumFlagged();
			} else {
				matchingCards = catStudyState.getNumWrong();
			}
			String cardType = (filter == SHOW_FLAGGED ? "flagged" : "wrong") ;
			String msg ;
			if ( matchingCards == 0 )
				msg = "No " + cardType + " questions";
			else if ( matchingCards == 1 )
				msg = matchingCards + " question to review";
			else
				msg = matchingCards + " questions to review";
			Toast.makeText( this, msg, Toast.LENGTH_LONG ).show() ;
		}
		
		if ( matchingCards > 0 ) {
			this.filter = filter  ;
			if ( ! reviewable( catStudyState.getCurrentCardIndex() ) )
				showNextQuestion() ;

		}
	}

	/**
	 * The completion dialog is refilled from testRecord each time it opens, since onCreateDialog
	 * builds it only once.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		switch (id) {
		case DIALOG_COMPLETE:
			((TestCompleteDialog) dialog).setStats(testRecord);
			break;
		default:
			break;
		}
	}

	private Dialog createCompleteDialog() {
		return new TestCompleteDialog(this) ;
	}

	/**
	 * Orange line and coloured ball while dragging, gray line and ball at rest.
	 */
	private void changeDividerColor(boolean sliding) {
		findViewById(R.id.dividerLine).setBackgroundColor(sliding ? ORANGE : GRAY);
		((ImageView)findViewById(R.id.dividerImage)).setImageResource(sliding ? R.drawable.ball_colored : R.drawable.ball_gray);
	}

	/**
	 * One params object reused by moveDivider; only the dimension for the current orientation is
	 * changed, the other stays FILL_PARENT.
	 */
	LinearLayout.LayoutParams premiseLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

	/**
	 * Puts the divider's centre at divCenterPos: the padding before the divider bar and the
	 * premise size both equal divCenterPos minus half the thickness. Example in portrait with
	 * thickness 40: position 300 gives padding-top 280 and premise height 280.
	 */
	private void moveDivider(int divCenterPos) {
		if (landscape) {
			dividerView.setPadding(divCenterPos - dividerThickness / 2, 0, 0, 0);
			premiseLayoutParams.width = divCenterPos - dividerThickness / 2;
			premiseView.setLayoutParams(premiseLayoutParams);
		} else {
			dividerView.setPadding(0, divCenterPos - dividerThickness / 2, 0, 0);
			premiseLayoutParams.height = divCenterPos
					- dividerThickness / 2;
			premiseView.setLayoutParams(premiseLayoutParams);
		}
		Log.d("moveDiv", "landscape=" + landscape + " lp.height = "
				+ premiseLayoutParams.height + " lp.width="
				+ premiseLayoutParams.width);
	}

	/**
	 * Landscape takes the raw x as the centre; portrait subtracts divDelta from the raw y.
	 * Positions under one thickness or over maxDivPos are ignored, so the pane stays within those
	 * bounds.
	 */
	private void moveDivider(MotionEvent event) {

		int divCenterPos;

		// caculate divider center position
		if (landscape) {
			divCenterPos = (int) event.getRawX();
		} else {
			// in portrait, offset the raw position by the divider's screen location
			divCenterPos = (int) event.getRawY() - divDelta;
		}

		if (divCenterPos < dividerThickness || divCenterPos > maxDivPos) {
			Log.d("slide", "out of range!  divCenterPos = "
							+ divCenterPos 
							+ " max=" + maxDivPos
							+ " divThickness=" + dividerThickness ) ;
		} else {
			moveDivider(divCenterPos);
		}
	}
	
	/**
	 * Screen offset of the divider view along the sliding axis, recorded by touchingDivider on
	 * each press; -1 until the first press.
	 */
	int divDelta = -1 ;
	
	/**
	 * A press counts when its raw coordinate lies within one thickness past the divider's padding,
	 * that is on the drawn bar. Example: view at y 100, padding 190, thickness 20: y 290 to 310
	 * starts a drag.
	 */
	private boolean touchingDivider(MotionEvent event) {
		boolean retVal = true;
		// want to know where the divider was found to determine its base
		int[] xAndY = new int[2];
		dividerView.getLocationOnScreen( xAndY ) ;
		if (landscape) 	{
			divDelta = xAndY[0] ;
			int x = (int) event.getRawX();
			int divX = xAndY[0] + dividerView.getPaddingLeft();
			retVal = x >= divX && x <= divX + dividerThickness;
		} else {
			divDelta = xAndY[1] ;
			int y = (int) event.getRawY();
			int divY = xAndY[1] + dividerView.getPaddingTop();
			retVal = y >= divY && y <= divY + dividerThickness;
		}
		return retVal ;
	}

	/**
	 * True from a press on the divider until release or cancel; while true, move events resize the
	 * premise.
	 */
	private boolean sliding = false;

	/**
	 * Every event reaches the views first through super, so WebViews and buttons still get it; the
	 * return value reflects only the fling and divider handling. A fling takes priority, then a
	 * divider drag, and releasing a touch on an unanswered card clears the pressed answer look.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Log.d( "test","dispatchTouchEvent started " + ev.getAction() + " edgeFlags=" + ev.getEdgeFlags());
		boolean retVal = false ;
		super.dispatchTouchEvent(ev);
		if ( gestureDetector != null && gestureDetector.onTouchEvent(ev)) {
			retVal = true;
		} else {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				 if (sliding) {
					Log.d("sliding", "action=" + ev.getAction() );
					sliding = false;
					changeDividerColor(false);
			        retVal = true;
			    }
				if ( !catStudyState.isCurrentCardAnswered() )
					clearMarkedAnswers();
				break;
			case MotionEvent.ACTION_DOWN:

				if (!sliding && touchingDivider(ev) ) {
					sliding = true;
					changeDividerColor(true);
				    retVal = true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if ( sliding ) {
				    moveDivider( ev ) ;
				    // consume all other move events if we are going
				    retVal = true;
				}
				break;
			}
			Log.d("test", "dispatchTouchEvent returning " + retVal);
		}
		return retVal;
	}

	/**
	 * Largest divider centre allowed; 0 until the first focus change measures the parent, so every
	 * drag position is rejected before then.
	 */
	private int maxDivPos = 0 ;

	/**
	 * Measures the divider on each focus change: thickness is its size minus the padding
	 * moveDivider added, with 40 used if that is under 20, and the limit is the parent's size less
	 * one thickness. Example: parent 800 high, thickness 40 gives maxDivPos 760.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		View divParent = (View)(dividerView.getParent());
		// sizes are only valid once the window has focus
		if (landscape) {
			dividerThickness = dividerView.getWidth()
					- dividerView.getPaddingLeft();
			if ( dividerThickness < 20 )
				dividerThickness = 40 ;
			Log.d("landscape", "dividerThickness = " + dividerThickness);
			maxDivPos = divParent.getWidth() - dividerThickness;
		} else {
			dividerThickness = dividerView.getHeight()
					- dividerView.getPaddingTop();
			if ( dividerThickness < 20 )
				dividerThickness = 40 ;
			Log.d("port", "dividerThickness = " + dividerThickness);
			maxDivPos = divParent.getHeight() - dividerThickness;
		} 
	}

	
	/**
	 * Tallies only answered cards for the correct count, the scored count and the per-topic asked
	 * and correct counts keyed by topic id, but counts flags across the whole order. Example: 8 of
	 * 10 answered with 6 correct gives a score of 0.75, while the total passed on is the test size
	 * of 10.
	 */
	private TestRecord generateTestRecord() {

		int numCorrect = 0;
		int numScored = 0 ;
		int numFlagged = 0;
		
		Map<Integer, CategoryStats> categoryStatsMap = new HashMap<Integer, CategoryStats>();
		
		int questionIndex = 0 ; 
		for (int cardNumber : catStudyState.getCardOrder() ) {
			QuestionDataObject question = Data.getQuestion( cardNumber );
			if ( catStudyState.isAnswered( questionIndex ) ) {
				Integer setIdKey = question.getTopicId() ;
				if ( catStudyState.isCorrect( questionIndex ) )
					numCorrect += 1 ;
				
				CategoryStats categoryStats = categoryStatsMap
						.get(setIdKey);
				if (categoryStats == null) {
					categoryStats = new CategoryStats();
					categoryStatsMap.put(setIdKey, categoryStats);
				}

				numScored += 1;
				categoryStats
						.setNumQuestionsAsked(categoryStats.getNumQuestionsAsked() + 1);

				if (catStudyState.isCorrect( questionIndex ) )
					categoryStats
							.setNumCorrect(categoryStats.getNumCorrect() + 1);
			}
			
			int questionId = question.getQuestionId() ;
			if ( isFlagged( questionId ) ) {
				numFlagged += 1 ;
			}
			
			questionIndex++ ;
		}
	
		Log.d(Data.APP_ID, "selectedTopics == " + selectedTopics ) ;
		double score = 1.0 * numCorrect / numScored;
		return new TestRecord(numCorrect, catStudyState.getNumQuestions(), numFlagged, score, new Date(), catStudyState.getElapsedSeconds(),
				selectedTopics, categoryStatsMap);
		
	}

	/**
	 * Touches not taken by a child view also go to the gesture detector.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean retVal = false ;
		if ( gestureDetector != null )
			retVal = gestureDetector.onTouchEvent( event );
		Log.d( Data.APP_ID, "onTouchEvent returning " + retVal );
		return retVal;
	}

	// ---------------------------------------------------------------------------
	int SWIPE_MAX_OFF_PATH = 400;
	/**
	 * onFling thresholds in pixels and pixels per second: horizontal travel must exceed 150, or
	 * five eighths of the device width if smaller, vertical drift must be at most 400, and x
	 * velocity must exceed 1.
	 */
	int SWIPE_MIN_DISTANCE = 150;
	int SWIPE_THRESHOLD_VELOCITY = 1;

	/**
	 * A right-to-left swipe advances and left-to-right goes back. Example with a device width of
	 * 200: minSwipe is min(150, 125) = 125 pixels.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean retVal = false ;
			// required swipe distance, limited on narrow screens
			int minSwipe = Math.min(SWIPE_MIN_DISTANCE, getDeviceWidth() * 5 / 8);
			
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
				Log.d( Data.APP_ID, "fling too much off path " + Math.abs(e1.getY() - e2.getY()));
			} else if (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					
				if (e1.getX() - e2.getX() > minSwipe ) {
							nextQuestionDelayed();
							retVal = true ;
				} else if (e2.getX() - e1.getX() > minSwipe ) {
							previousQuestionDelayed() ;
							retVal = true ;
				} else {
					Log.d( Data.APP_ID, "fling not far enough "+ (e1.getX() - e2.getX()) + "   or  " + (e2.getX() - e1.getX()));
				}
			} else { 
				Log.d( Data.APP_ID, "fling velocity too slow " + velocityX ) ;
			}
			return retVal ;
		}

		@Override
		public void onLongPress(MotionEvent arg0) {
		}

		@Override
		public boolean onDown(MotionEvent arg0) {
			// Not claiming the down event leaves it to the views.
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent arg0, MotionEvent arg1,
				float arg2, float arg3) {
			return false ;
		}

		@Override
		public void onShowPress(MotionEvent arg0) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent arg0) {
			return false ;
		}};
	// ---------------------------------------------------------------------------


	// move on after a short delay
	public void nextQuestionDelayed() {
		// Sleeps 100 ms off the UI thread, then moves on in onPostExecute on the UI thread, so the
		// next card appears about 100 ms after the fling.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPostExecute(Void result) {
				nextQuestion() ;
			}
			@Override
			protected Void doInBackground(Void... arg0) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {}
				return null;
			}
			@Override
			protected void onProgressUpdate(Void... arg) {
			}
		}.execute((Void)null);
	}

	public void previousQuestionDelayed() {
		// Same 100 ms delay as nextQuestionDelayed, then steps back.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPostExecute(Void result) {
				showPreviousQuestion() ;
			}
			@Override
			protected Void doInBackground(Void... arg0) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {}
				return null;
			}
			@Override
			protected void onProgressUpdate(Void... arg) {
			}
		}.execute((Void)null);
	}
	
	/**
	 * Defaults to true when the preference has never been set, so explanations show right after
	 * answering.
	 */
	private boolean showAnswersImmediately() {
		return mPrefs.getBoolean(getResources().getString(R.string.pref_show_answers_immediately), true);
	}

	/**
	 * Defaults to true when unset; only the timer text's visibility follows it, the countdown
	 * itself still runs.
	 */
	private boolean showTimer() {
		return mPrefs.getBoolean(getResources().getString(R.string.pref_show_timer), true);
	}
	
	// starts the study screen, telling the user when a saved quiz is being resumed
	public static void startStudyActivity( Activity activity ) {
		// Reads the same keys and saved state that onCreate and startTest use, so the resume toast
		// matches a saved test that has questions.
		String curLibItemTag = Data.readVar("curLibItem");
		ArrayList<Integer> selectedTopics = Data.readIntList( curLibItemTag  + "selectedTopics" );
		CategoryStudyState catStudyState = Data.getCategoryStudyState(curLibItemTag, selectedTopics);
		if (catStudyState != null && catStudyState.getNumQuestions() > 0 ) {
			Toast.makeText(activity, "Resuming quiz.  Select 'Start Over' for a new set of questions.",
					Toast.LENGTH_LONG).show() ;
		}
		Intent intent = new Intent( activity, StudyActivity.class);
		activity.startActivity(intent);
	}
}
