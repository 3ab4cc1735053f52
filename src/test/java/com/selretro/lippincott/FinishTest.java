/*
 * Runs a three-question quiz with two right answers, one wrong answer and one card flagged. It
 * then checks the saved test record, the HTML statistics in the completion dialog, and the review
 * filter, whose picker positions are All, Wrong and Flagged.
 */
package com.selretro.lippincott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 8: finishing a quiz, its record, the completion dialog and the review filter. */
public class FinishTest extends QuizHarness {

	@Test
	public void lastAnswerSavesTheRecordAndReviewFiltersTheCards() throws Exception {
		showAnswersAtOnce(false);
		StudyActivity quiz = openQuiz(3);
		// The filter button stays hidden until the quiz is finished and being reviewed.
		assertEquals(View.GONE, quiz.findViewById(R.id.filterButton).getVisibility());
		answer(quiz, true);
		click(quiz, R.id.flagButton);
		int flagged = currentCard(quiz).getQuestionId();
		answer(quiz, false);
		answer(quiz, true);

		ArrayList<TestRecord> records = Data.getTestRecords();
		assertEquals(1, records.size());
		assertEquals(2, records.get(0).getNumCorrect());
		assertEquals(3, records.get(0).getNumQuestions());
		assertEquals(1, records.get(0).getNumFlagged());

		TestCompleteDialog done = (TestCompleteDialog) latestDialog();
		assertTrue(done.isShowing());
		String stats = html((WebView) done.findViewById(R.id.webview));
		// 2 correct out of 3 is 66.7%, which is shown rounded as 67%.
		assertTrue(stats, stats.contains("Your Score: <b>67%</b>"));
		assertTrue(stats.contains("2 Correct Answers"));
		assertTrue(stats.contains("1 Wrong Answers"));
		assertTrue(stats.contains("1 Flagged Questions"));
		done.findViewById(R.id.okay).performClick();
		assertTrue(!done.isShowing());

		assertTrue(state(quiz).isReviewing());
		assertEquals("67%", text(quiz, R.id.scoreText));
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.filterButton).getVisibility());

		click(quiz, R.id.filterButton);
		assertEquals("[All Cards, Wrong Cards, Flagged Cards]", pickerChoices(latestDialog()).toString());
		// Position 1 is Wrong Cards, and the toast counts the single wrong answer.
		pick(latestDialog(), 1);
		assertEquals("1 question to review", ShadowToast.getTextOfLatestToast());
		int wrong = currentCard(quiz).getQuestionId();
		assertTrue(state(quiz).isWrong(state(quiz).getCurrentCardIndex()));
		// With only one wrong card in the filter, moving to the next question lands on that same
		// card again.
		quiz.nextQuestion();
		assertEquals("only the wrong card is reviewed", wrong, currentCard(quiz).getQuestionId());

		click(quiz, R.id.filterButton);
		pick(latestDialog(), 2);
		assertEquals(flagged, currentCard(quiz).getQuestionId());

		// Unflagging the only flagged card leaves the Flagged filter empty. The delayed step back
		// then has nowhere to go, so background tasks are allowed to finish before the index is
		// compared.
		click(quiz, R.id.flagButton);
		int index = state(quiz).getCurrentCardIndex();
		quiz.previousQuestionDelayed();
		finishBackgroundTasks();
		assertEquals("with no flagged card left the card stays", index, state(quiz).getCurrentCardIndex());
	}
}
