/*
 * Exercises TestRecord with no screen. Records built by the helper are merged into an empty
 * summary to check summed counts, times and per-topic stats. Single records check the score,
 * time-per-question, elapsed-time and category strings. Only the category-name test installs the
 * pack, since it needs the pack's topic names.
 */
package com.selretro.lippincott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** TestRecord: merging quizzes and the strings the reports show. */
public class RecordRulesTest extends AppHarness {

	private static TestRecord record(int correct, int asked, int seconds, Integer... topics) {
		Map<Integer, CategoryStats> stats = new HashMap<Integer, CategoryStats>();
		stats.put(topics[0], new CategoryStats(asked, correct));
		// Stats go under the first topic only, and the score fraction is correct over asked. The
		// third argument is 1 for every record, which is why three merges give a flagged count of
		// 3.
		return new TestRecord(correct, asked, 1, 1.0 * correct / asked, new Date(), seconds,
				new ArrayList<Integer>(Arrays.asList(topics)), stats);
	}

	@Test
	public void mergingAddsCountsTimesAndCategoryStats() {
		TestRecord summary = new TestRecord();
		// Set to zero first so the count reflects only the merged records.
		summary.setTestCount(0);
		summary.mergeIn(record(2, 4, 100, 1));
		summary.mergeIn(record(3, 3, 20, 1));
		summary.mergeIn(record(0, 3, 30, 2));
		assertEquals(3, summary.getTestCount());
		assertEquals(5, summary.getNumCorrect());
		assertEquals(5, summary.getNumWrong());
		assertEquals(3, summary.getNumFlagged());
		assertEquals("50%", summary.getScoreString());
		// 150 seconds over 10 questions gives 15 seconds per question, and 5 of 10 right gives
		// 50%.
		assertEquals("15 seconds", summary.getTPQString());
		// Topic 1 was asked 4 and then 3 questions, which merge to 7.
		assertEquals(7, summary.categoryStatsMap.get(1).getNumQuestionsAsked());
		assertEquals(0.0, summary.categoryStatsMap.get(2).getScore(), 0);
	}

	@Test
	public void stringsForEmptyShortAndLongQuizzes() {
		TestRecord empty = new TestRecord();
		assertEquals("-", empty.getScoreString());
		assertEquals("-", empty.getTPQString());
		assertEquals("less than one minute", record(1, 1, 59, 1).getElapsedTimeString());
		assertEquals("1 second", record(1, 1, 1, 1).getTPQString());
		// 61 seconds reads as 2 minutes, while anything under 60 is worded as less than a minute.
		assertEquals("2 minutes", record(1, 1, 61, 1).getElapsedTimeString());
		// 3725 seconds is 1 hour plus 125 seconds, and the remainder is shown as 2 minutes.
		assertEquals("1 hour(s) and 2 minutes", record(1, 1, 3725, 1).getElapsedTimeString());
		assertEquals("67%", record(2, 3, 1, 1).getPercentCorrect());
		try {
			// A fresh CategoryStats has nothing asked, so setting one right must throw.
			new CategoryStats().setNumCorrect(1);
			fail("more right than asked");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void categoriesStringNamesTheTopicsOrAll() throws Exception {
		install();
		Map<Integer, Topic> topics = Data.getTopics(app);
		// Choosing topics 1, 2 and 3 yields ALL rather than a list of names.
		assertEquals("ALL", record(1, 1, 1, 1, 2, 3).getCategoriesString(topics, app));
		assertEquals("Amino Acids and Proteins, Carbohydrate Metabolism", record(1, 1, 1, 1, 3).getCategoriesString(topics, app));
		// Topic 99 is not in the pack, so it is left out of the names.
		assertEquals("unknown ids are skipped", "Enzymes", record(1, 1, 1, 2, 99).getCategoriesString(topics, app));
	}
}
