/*
 * Seeds quiz records straight through Data.saveTestRecord, then opens each report from the main
 * screen's analysis picker. Each check reads the report page's HTML: the statistics overview, the
 * weekly columns, the per-topic strength table and the quiz history chart. Records are placed in
 * weeks by a stop time counted back in whole days from now. The clearing test goes through the
 * confirm dialog twice, cancelling first and then accepting.
 */
package com.selretro.lippincott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** Job 10, the reports of past quizzes, and job 11, clearing them. */
public class ReportsTest extends AppHarness {

	private static void saveRecord(int topic, int correct, int asked) throws Exception {
		saveRecord(topic, correct, asked, 0);
	}

	private static void saveRecord(int topic, int correct, int asked, int daysAgo) throws Exception {
		Map<Integer, CategoryStats> stats = new HashMap<Integer, CategoryStats>();
		stats.put(topic, new CategoryStats(asked, correct));
		// Stop time is now minus whole days, so a negative daysAgo puts it in the future. Time
		// taken is 60 seconds per question, and the flagged count is 0.
		Date stop = new Date(System.currentTimeMillis() - daysAgo * Data.MILLISECONDS_PER_DAY);
		Data.saveTestRecord(new TestRecord(correct, asked, 0, 1.0 * correct / asked, stop, 60 * asked,
				new ArrayList<Integer>(Arrays.asList(topic)), stats));
	}

	private ProgressReportActivity report(MainPageActivity main, int choice) {
		click(main, R.id.analysis);
		Dialog analysis = latestDialog();
		// This order fixes the indexes the tests pick: 0 statistics, 1 strength, 2 history, 3
		// clear.
		assertEquals(Arrays.asList("Statistics", "Strength by Category", "Quiz History", "Clear Test Results"),
				pickerChoices(analysis));
		pick(analysis, choice);
		return openStarted(main, ProgressReportActivity.class);
	}

	@Test
	public void reportsShowTheSavedQuizzes() throws Exception {
		MainPageActivity main = startApp();
		saveRecord(1, 2, 3);
		saveRecord(3, 1, 3);

		ProgressReportActivity statistics = report(main, 0);
		assertEquals("Statistics", ((TextView) statistics.findViewById(R.id.title_text)).getText().toString());
		String page = html(statistics, R.id.webview);
		assertTrue(page.contains("<h1>Overview</h1>"));
		// Two quizzes at 2 of 3 and 1 of 3 give 3 right, 3 wrong and a 50% average. Time per
		// question is 60 seconds by construction. Topic 3 at 33% is the weakest and topic 1 at 67%
		// the strongest.
		assertTrue(page.contains("Quizzes completed</td><td align=right>2<"));
		assertTrue(page.contains("Right answers</td><td align=right>3<"));
		assertTrue(page.contains("Wrong answers</td><td align=right>3<"));
		assertTrue(page.contains("Average score</td><td align=right>50%<"));
		assertTrue(page.contains("Average time per question</td><td align=right>60 seconds<"));
		assertTrue(page.contains("Weakest topic</td><td align=right>Carbohydrate Metabolism<br />(33% correct)<"));
		assertTrue(page.contains("Strongest topic</td><td align=right>Amino Acids and Proteins<br />(67% correct)<"));
		// The first weekly column is the current week and holds both quizzes; the next column is
		// empty and reads none.
		assertTrue("this week's column", page.contains("<td>Quizzes</td><td align=right>2</td><td align=right>none</td>"));
		// The page comes from a template with named placeholders, and none of them may be left in
		// it.
		assertFalse("every placeholder is filled", page.matches("(?s).*(WEEK\\d|AVGSCORE|AVGTPQ|COMPLETED|STRONGEST).*"));

		String strength = html(report(main, 1), R.id.webview);
		// After the topic name come the score, the number asked and the number right.
		assertTrue(strength.contains("<td>Amino Acids and Proteins</td><td align=right>67%</td><td align=right>3</td><td align=right>2</td>"));
		// A topic with no quizzes shows a dash in place of a score.
		assertTrue(strength.contains("<td>Enzymes</td><td align=right> &ndash; </td>"));

		String history = html(report(main, 2), R.id.webview);
		// Chart points are unrounded percentages in save order, each with a dot value of 0.
		assertTrue(history.contains("data[0] = 66.66666666666667; dotdata[0] = 0;data[1] = 33.333333333333336; dotdata[1] = 0;"));
		assertTrue(history.contains("<canvas id=\"chart0\" width=\"280\" height=\"300\""));
		// The listing runs newest first, so Quiz 2 appears above Quiz 1.
		assertTrue(history.indexOf("Quiz 2,") < history.indexOf("Quiz 1,"));
		assertTrue(history.contains("Score: 33%, with 1 of 3 correct."));
		assertTrue(history.contains("Category: Carbohydrate Metabolism"));
	}

	@Test
	public void weeklySummaryPutsEachQuizInItsWeek() throws Exception {
		MainPageActivity main = startApp();
		// Quizzes from 8, 20 and 40 days ago: this week is empty, the next two columns hold one
		// quiz each, and the 40-day quiz falls past the last column shown.
		saveRecord(1, 1, 2, 8);
		saveRecord(1, 2, 2, 20);
		saveRecord(1, 2, 2, 40);
		String page = html(report(main, 0), R.id.webview);
		assertTrue(page.contains("<td>Quizzes</td><td align=right>none</td><td align=right>1</td><td align=right>1</td><td align=right>none</td>"));
		// In the Wrong row, both an empty week and a week with no wrong answers show '-'. Only the
		// 8-day quiz, at 1 of 2, has a count.
		assertTrue(page.contains("<td>Wrong</td><td align=right>-</td><td align=right>1</td><td align=right>-</td><td align=right>-</td>"));
		assertTrue("older quizzes still count overall", page.contains("Quizzes completed</td><td align=right>3<"));
	}

	@Test
	public void clearingTestResultsAsksThenRemovesThem() throws Exception {
		MainPageActivity main = startApp();
		saveRecord(2, 1, 2);
		click(main, R.id.analysis);
		pick(latestDialog(), 3);
		AlertDialog confirm = (AlertDialog) latestDialog();
		assertEquals("Delete Statistics Data?", shadowOf(confirm).getTitle());
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Cancelling keeps the saved record.
		assertEquals(1, Data.getTestRecords().size());

		click(main, R.id.analysis);
		pick(latestDialog(), 3);
		((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs pending main-thread work before checking that the records are gone.
		idle();
		assertEquals(0, Data.getTestRecords().size());
		assertTrue(html(report(main, 0), R.id.webview).contains("Quizzes completed</td><td align=right>0<"));
	}

	@Test
	public void reportsLeaveOutWhatTheyCannotPlace() throws Exception {
		MainPageActivity main = startApp();
		// Topic 99 is not in the pack, and the second quiz stops 8 days in the future.
		saveRecord(99, 1, 2);
		saveRecord(1, 1, 2, -8);
		String page = html(report(main, 0), R.id.webview);
		assertTrue(page.contains("Quizzes completed</td><td align=right>2<"));
		assertTrue("a quiz stopped after the clock's time is in no week",
				page.contains("<td>Quizzes</td><td align=right>1</td><td align=right>none</td>"));
		String strength = html(report(main, 1), R.id.webview);
		assertFalse("a topic the pack does not have", strength.contains("<td>null</td>"));
		// Only the topic-1 quiz is listed in the strength table, at 1 of 2 for 50%.
		assertTrue(strength.contains("<td>Amino Acids and Proteins</td><td align=right>50%</td><td align=right>2</td><td align=right>1</td>"));
	}
}
