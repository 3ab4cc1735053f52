/*
 * Builds one of three HTML progress reports from the stored quiz records and shows it in a
 * WebView. start puts a report title into the intent, and onResume reads it back to pick
 * displayStats, displayStrengthByCategory or displayQuizHistory. Each report merges TestRecord
 * objects into summaries, fills HTML templates read from the app's assets with readAssetFile and
 * replaceStrings, and passes the finished page to loadWebView. Javascript alerts and console
 * messages from the page appear as a native dialog and a toast.
 */
package com.selretro.lippincott;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * Activity that shows progress reports for the taken quizzes.
 */
public class ProgressReportActivity extends BaseActivity {
	
	/**
	 * Intent extra key for the report title; the three strings below are both the titles shown on
	 * screen and the values onResume compares to choose a report.
	 */
	public static final String PARM_TITLE = "title";
	public static final String STATISTICS = "Statistics";
	public static final String STRENGTH_BY_CATEGORY = "Strength by Category";
	public static final String QUIZ_HISTORY = "Quiz History";

	/**
	 * Wrapper that loadWebView adds only around payloads with no "<html" tag; its relative
	 * content.css link resolves against the asset base URL.
	 */
	private static String HTML_PREFIX = "<!DOCTYPE html><html><head><link rel=\"StyleSheet\" href=\"content.css\" type=\"text/css\" /><style>h1 { color: white; font-size: 13pt; }</style></head><body><center>";
	private static String HTML_SUFFIX = "</center></body></html>";
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_report);
		
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.setBackgroundColor(Color.TRANSPARENT);
		// Javascript is needed because the score data passed to the chart template is written as
		// Javascript assignment statements.
		webView.getSettings().setJavaScriptEnabled(true);
		
		final Activity activity = this;
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
            {
                // Shows the alert natively. The dialog cannot be cancelled, so the only way out is
                // OK, which calls result.confirm and lets the paused script continue.
                new AlertDialog.Builder(activity)
                    .setTitle("javaScript dialog")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                        new AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                    .setCancelable(false)
                    .create()
                    .show();

                // Returning true tells the WebView the alert was handled here, so it shows no
                // dialog of its own.
                return true;
            };
            
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
            	// The toast is posted to the UI thread so it is made there, and returning true
            	// marks the message as consumed.
            	final String msg = "javascript console message: " + cm.message() + " line: " + cm.lineNumber(); 
            	Log.d(Data.APP_ID, msg);	// log any Javascript console warnings or errors

            	// show it
    			activity.runOnUiThread(new Runnable() {

    				@Override
    				public void run() {
    					Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    				}
    			});
    			
                return true;
            }
        });
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The report is rebuilt on every resume, so quizzes recorded while away show up on return.
		// A missing extras bundle leaves both title and page unset, and a title matching none of
		// the constants sets only the title.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String title = extras.getString(PARM_TITLE);
			setTitle(title);
			if (STATISTICS.equals(title)) {
				displayStats();
			} else if (STRENGTH_BY_CATEGORY.equals(title)) {
				displayStrengthByCategory();
			} else if (QUIZ_HISTORY.equals(title)) {
				displayQuizHistory();
			}
		}
	}

	

	private void displayStrengthByCategory() {
		
		NumberFormat pf = NumberFormat.getPercentInstance();
		ArrayList<TestRecord> allStats = Data.getTestRecords();

		// calc summary stats
        TestRecord summary = new TestRecord();
        // The summary absorbs every record through mergeIn, so its categoryStatsMap holds
        // per-category totals across all quizzes.
        for (TestRecord stats : allStats) 
        	summary.mergeIn(stats);		// include stats for this test in the summary
		
		StringBuffer sb = new StringBuffer();
		sb.append(
				"<html>" +
				"<head>" +
				"<link href=\"report.css\" rel=\"stylesheet\" type=\"text/css\">" +
				"</head>" +
				"<body>");
		
		sb.append("<center><h3>" 
					+ "</h3>");

		sb.append("<table border=1 style=\"background-color:#ffffff;\" cellpadding=5>");
		sb.append("<tr><th>Category</th><th>Avg. Score</th><th>Question Count</th><th>Correct</th></tr>");
		Map<Integer,Topic> topics = Data.getTopics(this);
		// Writes one row per category that has stats. pf formats fractions of one, so a score of
		// 0.75 prints as 75%.
		for (Map.Entry<Integer,CategoryStats> e : summary.categoryStatsMap.entrySet()) {
			CategoryStats categoryStats = e.getValue();
			int categoryCode = e.getKey();
			// a recorded category code that the topic map lacks gets no row
			if (!topics.containsKey(categoryCode))
				continue;
			sb.append("<tr>");
			sb.append("<td>" + topics.get(categoryCode).getName() + "</td>");
			sb.append("<td align=right>" + pf.format(categoryStats.getScore()) + "</td>");
			sb.append("<td align=right>" + categoryStats.getNumQuestionsAsked() + "</td>");
			sb.append("<td align=right>" + categoryStats.getNumCorrect() + "</td>");
			sb.append("</tr>");						
		}
		// show categories with no stats
		for (int categoryId : topics.keySet()) {
			// Each topic with no recorded stats still gets a row, filled with dashes, so every
			// known topic appears in the table.
			if (!summary.categoryStatsMap.containsKey(categoryId)) {
				String category = topics.get(categoryId).getName();
				sb.append("<tr>");
				sb.append("<td>" + category + "</td>");
				sb.append("<td align=right> &ndash; </td>");
				sb.append("<td align=right> &ndash; </td>");
				sb.append("<td align=right> &ndash; </td>");
				sb.append("</tr>");						
			}
		}
		sb.append("</table>");
		sb.append("</body></html>");
		
		WebView webView = (WebView) findViewById(R.id.webview);
		loadWebView(webView,sb.toString());
	}

	private void displayQuizHistory() {

		StringBuffer sb = new StringBuffer();
		
		ArrayList<TestRecord> allStats = Data.getTestRecords();
		Map<Integer,Topic> topics = Data.getTopics(this); 
		// add pseudo-test "All Flagged" to allow work with old flagged test records
		topics.put(Topic.FLAGGED_CARDS_TOPIC_ID,new Topic(Topic.FLAGGED_CARDS_TOPIC_ID,getResources().getString(R.string.flaggedTopicName)));
		
		sb.append(
				"<html>" +
				"<head>" +
				"<link href=\"report.css\" rel=\"stylesheet\" type=\"text/css\">" +
				"</head>" +
				"<body>");
		
		StringBuffer scoreData = new StringBuffer();
		// Points are indexed from 0 in record order, so a first quiz scored 8 of 10 adds "data[0]
		// = 80.0; dotdata[0] = 0;".
		for (int ii = 0; ii < allStats.size(); ii++) {
			TestRecord testRecord = allStats.get(ii);
			double scorePercent = 100.0 * testRecord.getNumCorrect() / testRecord.getNumQuestions();
			scoreData.append("data[" + ii + "] = " + scorePercent + "; dotdata[" + ii + "] = 0;");
		}
		
		// graph
		try {
			// If the chart template cannot be read, the stack trace is printed and the history
			// list is still shown without a graph.
			sb.append("<center>" + buildGraph(scoreData.toString()) + "</center>");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		sb.append("<div class=\"history\">");
		// Entries run from the last record back to the first, each labelled with its index plus
		// one, so three records read Quiz 3, Quiz 2, Quiz 1. A rule follows every entry except
		// Quiz 1.
		for (int ii = allStats.size() - 1; ii >= 0; ii--) {
			TestRecord testRecord = allStats.get(ii);
			sb.append(
				"<p class=\"history\"><b>Quiz " + (ii + 1) + ",&nbsp; <font color='yellow'>" +
					Data.SHORT_DATE_TIME_FORMAT.format(testRecord.getStopTime()) + "</font></b>" + 
				"<br />Score: " + testRecord.getScoreString() + ", with " + testRecord.getNumCorrect() + " of " + testRecord.getNumQuestions() + " correct.  " +
				"<BR>Elapsed time: " + testRecord.getElapsedTimeString() + "" +  
				"<br />" + (testRecord.includesMultipleCategories() ? "Categories" : "Category") + ": " +
					testRecord.getCategoriesString(topics, this)
			);
			if (ii > 0)
				sb.append("<hr>");
		}
		sb.append("</div>");
		sb.append("</table></body></html>");

		WebView webView = (WebView) findViewById(R.id.webview);
		loadWebView(webView, sb.toString());
	}

	private void displayStats() {
		int count = 0;
		double totalTimeDifferential = 0;
		
		StringBuffer scoreData = new StringBuffer();
		
		ArrayList<TestRecord> allStats = Data.getTestRecords();

		Log.d("graph","allStats.size=" + allStats.size());
		
        TestRecord summary = new TestRecord();
        summary.setTestCount(0);
        for (TestRecord stats : allStats) {
        	summary.mergeIn(stats);		// include stats for this test in the summary
        	count++;
            totalTimeDifferential += stats.timePerQuestionDifferential();
			double scorePercent = 100.0 * stats.getNumCorrect() / stats.getNumQuestions();
			scoreData.append("data[" + count + "] = " + scorePercent + "; dotdata[" + count + "] = 1;");
        }
        
		int weakestCategoryId = 0, strongestCategoryId = 0;
		boolean first = true;
		double strongestPercentScore = 0, weakestPercentScore = 0;
		// Finds the lowest and highest category scores. The strict comparisons keep the first
		// category reached on a tie, so scores 0.4, 0.9, 0.4 make the first 0.4 the weakest. With
		// no categories both ids stay 0 and both scores stay 0.
		for (Map.Entry<Integer,CategoryStats> e : summary.categoryStatsMap.entrySet()) {
			CategoryStats categoryStats = e.getValue();
			int categoryId = e.getKey();
			double percentScore = categoryStats.getScore();
			if (first) {
				strongestPercentScore = weakestPercentScore = percentScore;
				strongestCategoryId = weakestCategoryId = e.getKey();
				first = false;
			} else {
				if (percentScore < weakestPercentScore) {
					weakestPercentScore = percentScore;
					weakestCategoryId = categoryId;
				}
				if (percentScore > strongestPercentScore) {
					strongestPercentScore = percentScore;
					strongestCategoryId = categoryId;
				}
			}
		}

		WebView webView = (WebView) findViewById(R.id.webview);
		try {
			
			Map<Integer, Topic> topics = Data.getTopics(this);
			// The strongest entry is blank when the best score is exactly 0, and either entry is
			// blank when its id has no topic, because getCategoryStatString returns "" for a
			// missing key.
			loadWebView(webView, 
					"<html>" +
					"<head>" +
					"<link href=\"report.css\" rel=\"stylesheet\" type=\"text/css\">" +
					"</head>" +
					"<body>" +
					"<center>" +
						buildStatsTable(summary, totalTimeDifferential,
								getCategoryStatString(topics, weakestCategoryId, weakestPercentScore),
								strongestPercentScore == 0 ? "" : getCategoryStatString(topics, strongestCategoryId, strongestPercentScore)
								)
							+ "<div style='height:30dp'></div>"
							+ buildWeeklySummary() 
							+ "</center></body></html>");
		} catch (IOException e) {
			e.printStackTrace();
			// A failed asset read in the stats table or the weekly summary ends up here, so no
			// page is loaded and a toast shows the error.
			Toast.makeText(this, "Error building report - " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private static String getCategoryStatString(Map<Integer,Topic> categoryNameMap, int categoryId, double percent) {
		String result;
		// A null result means the id has no topic, which yields an empty string instead of a name.
		Topic category = categoryNameMap.get(categoryId);
		if (category == null)
			result = "";
		else {
			NumberFormat pf = NumberFormat.getPercentInstance();
			result = category.getName() + "<br />(" + pf.format(percent) + " correct)";
		}
		return result;
	}

	
	private void loadWebView(WebView webView, String payload) {
		// The old content is cleared first so a previous report does not linger. The asset base
		// URL lets relative links such as report.css and content.css load from the app's assets
		// folder.
		webView.setInitialScale(0);
        webView.clearView();
        webView.loadData("", "text/html", "utf-8");		// clear the previous content first
		webView.forceLayout();
		// The check is a plain substring test, so any payload containing "<html" anywhere is
		// loaded unwrapped.
		boolean hasHtmlTag = payload.contains("<html");
		webView.loadDataWithBaseURL("file:///android_asset/",(hasHtmlTag ? "" : HTML_PREFIX) + payload + (hasHtmlTag ? "" : HTML_SUFFIX), "text/html","utf-8",null);
		webView.invalidate();
	}
	
	/**
	 * Fill the stats report template.
	 */
	private String buildStatsTable(TestRecord stats, double totalTimeDifferential, String weakestCategoryName, String strongestCategoryName) throws IOException {
		String filename = "reporttemplate1.html";
		final StringBuffer report = readAssetFile(filename);
		
		// replaceStrings swaps plain substrings, so the order matters when one placeholder
		// contains another, and a name absent from the template is simply skipped.
		replaceStrings(report, "COMPLETED", Integer.toString(stats.getTestCount()));
        replaceStrings(report, "ANSWERED", Integer.toString(stats.getNumQuestions()));

        replaceStrings(report, "CORRECT", Integer.toString(stats.getNumCorrect()));
        replaceStrings(report, "WRONG", Integer.toString(stats.getNumQuestions() - stats.getNumCorrect()));
        		
		replaceStrings(report, "AVGSCORE", stats.getScoreString());
		replaceStrings(report, "AVGTPQ", stats.getTPQString());
		
		replaceStrings(report, "WEAKEST", weakestCategoryName);
		replaceStrings(report, "STRONGEST", strongestCategoryName);
		
		return "<h1>Overview</h1>" + report.toString();
	}
	
	private String buildGraph(String scoreData) throws IOException {
		
		Log.d(Data.APP_ID,"--------->>>>    buildGraph with ScoreData " + scoreData);
		
		String filename = "percentagechart.html";
		final StringBuffer report = readAssetFile(filename);

		// The chart placeholders get fixed sizes and titles, and ScoreData then receives the
		// assignment statements built by the caller.
		replaceStrings(report, "ChartWidth", "280");
		replaceStrings(report, "ChartHeight", "300");
		replaceStrings(report, "TopTitle", "Quiz Scores");
		replaceStrings(report, "LeftTitle", "Percent Correct");
		replaceStrings(report, "ChartHeight", "300");
		
		replaceStrings(report, "ScoreData", scoreData);

		replaceStrings(report, "TheDataId", "0");

		replaceStrings(report, "FONTSIZE", "10");
		
		return report.toString();	
	}

	private String buildWeeklySummary() throws IOException {
		final int WEEKS_BACK = 4;	// number of weeks summarized
		
		// create TestRecords for each week
		TestRecord[] weekTestRecords = new TestRecord[WEEKS_BACK];
		for (int ii = 0; ii < WEEKS_BACK; ii++) {
			weekTestRecords[ii] = new TestRecord();
			weekTestRecords[ii].setTestCount(0);
		}
		
		// sort test records into the testRecordWeeks array
		ArrayList<TestRecord> testRecords = Data.getTestRecords();
		// now is read once so every record is measured against the same instant.
		long now = new Date().getTime();
		for (TestRecord stats : testRecords) {
			long diff = now - stats.getStopTime().getTime();
			// Whole weeks ago: 0 to 6.99 days is week 0 (WEEK1), and so on. A stop time a week
			// or more in the future gives a negative count, which is in no week.
			long weeks = diff / Data.MILLISECONDS_PER_WEEK;
			// For example, a quiz stopped 10 days ago gives 1 and fills the WEEK2 placeholders,
			// while one stopped 30 days ago gives 4 and is left out.
			if (weeks >= 0 && weeks < WEEKS_BACK)
				weekTestRecords[(int)weeks].mergeIn(stats);		// merge into TestRecord for the week
		}
		
		StringBuffer html = readAssetFile("weeklysummary.html");
		for (int ii = 0; ii < WEEKS_BACK; ii++) {
			int week = (ii + 1);
			TestRecord tr = weekTestRecords[ii];
			// Weeks with no quizzes show "none" for the count and dashes for the totals. The score
			// and time-per-question strings come straight from that week's TestRecord.
			replaceStrings(html, "WEEK" + week + "_EXAM_COUNT", tr.getTestCount() == 0 ? "none" : Integer.toString(tr.getTestCount()));
			replaceStrings(html, "WEEK" + week + "_QUESTIONS_ANSWERED", dashIfZero(tr.getNumQuestions()));
			replaceStrings(html, "WEEK" + week + "_NUM_CORRECT", dashIfZero(tr.getNumCorrect()));
			replaceStrings(html, "WEEK" + week + "_NUM_WRONG", dashIfZero(tr.getNumWrong()));
			replaceStrings(html, "WEEK" + week + "_AVG_SCORE", tr.getScoreString());
			replaceStrings(html, "WEEK" + week + "_AVG_TPQ", tr.getTPQString());
		}
		
		return html.toString();	
	}

	private static String dashIfZero(int num) {
		// Turns a zero count into "-" so empty weeks show a dash instead of 0.
		return num == 0 ? "-" : Integer.toString(num); 
	}
	
	public StringBuffer readAssetFile(String assetName) throws IOException {
		// The reader uses the platform default charset. Each line gets "\n" appended, so the
		// result always ends with a newline even when the asset does not.
		BufferedReader in = new BufferedReader(new InputStreamReader(getAssets().open(assetName)));
		StringBuffer sb = new StringBuffer();
		String s;
		while ((s = in.readLine()) != null)
			sb.append(s + "\n");
		in.close();
		return sb;
	}
	
	/**
	 * Replace all occurrences of oldS within building with newS.
	 */
	public static void replaceStrings(StringBuffer building, String oldS,
			String newS) {
		int before = -1;
		int len = oldS.length();
		for (;;) {
			// After each replacement the search restarts from the beginning and stops only when no
			// occurrence of oldS remains.
			int pos = building.indexOf(oldS);
			if (pos < 0)
				break;
			if (pos == before)
				throw new RuntimeException("Can't replace " + oldS + " with "
						+ newS);
			building.replace(pos, pos + len, newS);
		}
	}

	/** start a progress report from anywhere using the requested title */
	public static void start(Activity activity, String title) {
		// The title travels as the PARM_TITLE extra, and onResume builds a report only when it
		// equals one of the three title constants.
		Intent intent = new Intent(activity,ProgressReportActivity.class);
		Bundle data = new Bundle();
		data.putString(PARM_TITLE, title);
		intent.putExtras(data);
		activity.startActivity(intent);
	}
}
