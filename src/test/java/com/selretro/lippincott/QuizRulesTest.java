/*
 * Checks how quizzes are built and scored without the UI. Data.getCardOrder is called directly on
 * the loaded question cache to see which cards a quiz picks and in what order. A
 * CategoryStudyState built on topic 3's cards is driven by hand to check answers, score,
 * explanation flags and the clock. Each test installs the pack and loads the cache first, because
 * statuses and orders come from it.
 */
package com.selretro.lippincott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

/** The rules a quiz is built and scored by: Data.getCardOrder and CategoryStudyState. */
public class QuizRulesTest extends AppHarness {

	private List<Integer> order(int maxCards, Integer... topics) {
		return questionIds(Data.getCardOrder(app, new ArrayList<Integer>(Arrays.asList(topics)), maxCards));
	}

	@Test
	public void neverAnsweredCardsComeFirstThenWrongThenRightWithinTheSizeLimit() throws Exception {
		install();
		Data.loadQuestionCache(app, TAG, false);
		// Topic 3 yields three cards here; marking 9 right and 10 wrong leaves 11 as the only
		// unanswered one.
		Data.setCardStatus(9, Data.CORRECT_STATUS);
		Data.setCardStatus(10, Data.INCORRECT_STATUS);
		// Repeated 20 times so that a rule holding only by chance in one draw would very likely
		// fail.
		for (int i = 0; i < 20; i++) {
			assertEquals(Arrays.asList(11), order(1, 3));
			// With room for two, the unanswered 11 and the wrong 10 win over the right 9; compared
			// as sets because their order is not fixed.
			assertEquals(new HashSet<Integer>(Arrays.asList(10, 11)), new HashSet<Integer>(order(2, 3)));
			assertEquals(3, order(10, 3).size());
		}
		assertEquals("only free cards of the chosen topics", 9, order(50, 1, 2, 3).size());
	}

	@Test
	public void passageCardsStayTogetherWithTheAlwaysFirstCardFirst() throws Exception {
		install();
		Data.loadQuestionCache(app, TAG, false);
		for (int i = 0; i < 20; i++) {
			List<Integer> ids = order(10, 1, 2, 3);
			// Card 6 must come directly after card 5 in every order drawn.
			assertEquals(ids.toString(), ids.indexOf(5) + 1, ids.indexOf(6));
		}
	}

	@Test
	public void studyStateScoresAnsweredCardsOnly() throws Exception {
		install();
		Data.loadQuestionCache(app, TAG, false);
		ArrayList<Integer> cards = Data.getCardsBySetIds(app, new ArrayList<Integer>(Arrays.asList(3)));
		CategoryStudyState state = new CategoryStudyState(CategoryStudyState.QUIZ_MODE, cards, 10);
		// Works out to 90 seconds for each of topic 3's three cards.
		assertEquals(270, state.getSecondsRemaining());
		assertEquals(0, state.getScore());

		state.setChosenAnswer(0, 'B');
		state.setChosenAnswer(2, 'C');
		assertEquals('?', state.getChosenAnswer(1));
		// An index out of range reads as '?' and does not throw.
		assertEquals('?', state.getChosenAnswer(-1));
		assertEquals(2, state.getNumQuestionsAnswered());
		assertEquals("a skipped card in the recorded range counts as wrong", 2, state.getNumWrong());
		// Score is right over answered: one of the two answers is right, giving 50, while the
		// skipped card 1 adds to the wrong count without lowering the score.
		assertEquals(50, state.getScore());
		state.setChosenAnswer(1, 'B');
		// Answering card 1 right makes 2 of 3, and 66.7 rounds to 67.
		assertEquals(67, state.getScore());
		assertTrue(state.isCorrect(1));

		state.setExplanationViewed(2, true);
		assertTrue(state.explanationViewed(2));
		assertEquals(false, state.explanationViewed(1));
		// Negative time is clamped to zero.
		state.setSecondsRemaining(-5);
		assertEquals(0, state.getSecondsRemaining());
	}
}
