/*
 * Holds the result of one practice quiz, or of several merged together, and turns its numbers into
 * display strings. mergeIn sums counts, score, elapsed time and per-category statistics and adds
 * up test counts, so testCount on an aggregate tells how many quizzes it covers. Because the class
 * is Serializable, its fields, including the category map, make up its stored form.
 */
package com.selretro.lippincott;

import android.content.Context;
import android.util.Log;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TestRecord implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private int numCorrect;
	
	private int numQuestions;
	
	private int numFlagged;
	
	private double score;
	
	private Date stopTime;

	private int secondsElapsed;
	
	private ArrayList<Integer> selectedTopics;
	
	/**
	 * Keyed by category id; mergeIn reads both maps without a null check, so each record taking
	 * part in a merge needs a non-null map.
	 */
	Map<Integer,CategoryStats> categoryStatsMap;

	private int testCount;
	
	public TestRecord() {
		// Delegates with zero counts, no stop time, no topic list and a fresh empty map; testCount
		// still starts at 1.
		this(0,0,0,0,null,0,null,new HashMap<Integer,CategoryStats>());
	}
	
	public TestRecord(int numCorrect, int numQuestions, int numFlagged, double score,
			Date stopTime, int secondsElapsed, 
			ArrayList<Integer> selectedTopics,
			Map<Integer,CategoryStats> categoryStatsMap) {
		Log.d("graph", "new testrecord  numCorrect=" + numCorrect + " numQuestions=" + numQuestions);
		this.numCorrect = numCorrect;
		this.numQuestions = numQuestions;
		this.numFlagged = numFlagged;
		this.score = score;
		this.stopTime = stopTime;
		this.secondsElapsed = secondsElapsed;
		this.selectedTopics = selectedTopics;
		this.categoryStatsMap = categoryStatsMap;
		testCount = 1;
	}
	
	public String getPercentCorrect() {
		NumberFormat percentFormat = NumberFormat.getPercentInstance();
		// Floating-point division, so zero questions does not throw here, unlike integer division;
		// 7 of 10 gives 0.7, formatted as a locale percent such as 70%.
		return percentFormat.format(((double) numCorrect) / ((double) numQuestions));	
	}
	
	public int getNumCorrect() {
		return numCorrect;
	}
	
	public int getNumQuestions() { return numQuestions; }

	public int getNumWrong() { return numQuestions - numCorrect; }
	
	public int getNumFlagged() { return numFlagged; }
	
	public String getScore() {
		return Data.ONE_DECIMAL_PLACE.format(score);
	}

	public Date getStopTime() {
		return stopTime;
	}
	
	public double timePerQuestionDifferential() {
		return 0;
	}
	
	public String getScoreString() {
		String result;
		// Zero questions yields "-" instead of dividing.
		if (numQuestions == 0)
			result = "-";
		else {
			NumberFormat percentFormat = NumberFormat.getPercentInstance();
			result = percentFormat.format((numCorrect * 1.0) / numQuestions);
		}
		return result;
	}
	
	public String getTPQString() {
		
		String result;
		if (numQuestions == 0)
			result = "-";
		else {
			// Integer division truncates: 95 seconds over 10 questions gives 9, shown as "9
			// seconds".
			int seconds = secondsElapsed / numQuestions;
			if (seconds == 1) 
				result = "1 second";
			else
				result = seconds + " seconds";
		}
		return result;
	}

	public String getElapsedTimeString() {
		String result;
		if (secondsElapsed < 60)
			result = "less than one minute";
		else if (secondsElapsed < 3600) {
			int minutes = secondsElapsed / 60;
			// Partial minutes round up: 125 seconds is 2 whole minutes plus a remainder, so "3
			// minutes".
			if (secondsElapsed % 60 != 0)
				minutes++;
			result = minutes + " minutes";
		} else {
			int hours = secondsElapsed / 3600;
			// The hour branch truncates instead: 3725 seconds gives 1 hour and (3725 % 3600) / 60
			// = 2 minutes.
			int min = (secondsElapsed % 3600) / 60;
			result = hours + " hour(s) and " + min + " minutes";
		}
		return result;
	}
	
	public void mergeIn(TestRecord other) {
		numCorrect += other.numCorrect;
		numQuestions += other.numQuestions;
		numFlagged += other.numFlagged;
		
		// Scores are summed, not averaged.
		score += other.score;

		secondsElapsed += other.secondsElapsed;
		// stopTime and selectedTopics keep their current values
		
		testCount += other.testCount;
		
		// merge the categoryStatsMap
		for (Map.Entry<Integer,CategoryStats> ent : other.categoryStatsMap.entrySet()) {
			Integer catId = ent.getKey();
			CategoryStats otherStats = ent.getValue();
			CategoryStats myStats = categoryStatsMap.get(catId);
			// A category present only in the other record gets a new stats object here before its
			// counts are added in.
			if (myStats == null) {
				myStats = new CategoryStats();
				categoryStatsMap.put(catId, myStats);
			}
			myStats.setNumQuestionsAsked(myStats.getNumQuestionsAsked() + otherStats.getNumQuestionsAsked());
			myStats.setNumCorrect(myStats.getNumCorrect() + otherStats.getNumCorrect());
		}
	}

	public String getCategoriesString(Map<Integer,Topic> allTopics, Context context) {
		StringBuffer catString = new StringBuffer();
		if (selectedTopics != null ) {
			// Only the sizes are compared, against Data's topic map rather than the allTopics
			// argument; ids missing from allTopics are skipped, and a null topic list gives an
			// empty string.
			if (selectedTopics.size() == Data.getTopics(context).size())
				return "ALL";
			
			for (int catId : selectedTopics) {
				Topic topic = allTopics.get(catId);
				if (topic != null) {
					if (catString.length() > 0)
						catString.append(", ");
					catString.append(topic.getName());
				}
			}
		}
		return catString.toString();
	}
	
	public boolean includesMultipleCategories() {
		// Needs a non-null selectedTopics, which the no-argument constructor leaves null.
		return selectedTopics.size() > 1;
	}

	public int getTestCount() {
		return testCount;
	}

	public void setTestCount(int testCount) {
		this.testCount = testCount;
	}
	
}
