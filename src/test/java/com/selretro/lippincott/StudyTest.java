/*
 * Drives the quiz screen through its harness and checks what each action leaves on screen and in
 * saved data. Swipes reach the gesture detector directly, and the test waits for the card index to
 * change before checking the card. Answers are checked against the stored card status, the
 * answered count and the score. Other tests cover flag toggling, Start Over, resuming a stopped
 * quiz, the countdown timer, that only one timer survives pause and resume, and the help, context
 * page and settings buttons.
 */
package com.selretro.lippincott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 7: the quiz screen. */
public class StudyTest extends QuizHarness {

	/**
	 * Builds a down and up event 100 ms apart at the same height and passes a horizontal velocity
	 * of ten times the distance, so 300 to 50 gives -2500; the detector must report the fling
	 * handled.
	 */
	private static void swipe(StudyActivity quiz, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 300, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 300, 0);
		assertTrue(quiz.new MyGestureDetector().onFling(down, up, (toX - fromX) * 10, 0));
	}

	/**
	 * Swipes at most three times, waiting after each for the card index to move, until the wanted
	 * card shows; the progress line must then read the one-based index, so index 1 gives "2 of 3".
	 */
	private static void swipeTo(StudyActivity quiz, int questionId, float fromX, float toX) throws Exception {
		for (int i = 0; i < 3 && currentCard(quiz).getQuestionId() != questionId; i++) {
			int before = state(quiz).getCurrentCardIndex();
			swipe(quiz, fromX, toX);
			waitFor(() -> state(quiz).getCurrentCardIndex() != before);
		}
		assertEquals(questionId, currentCard(quiz).getQuestionId());
		assertEquals((state(quiz).getCurrentCardIndex() + 1) + " of 3", text(quiz, R.id.progressText));
	}

	@Test
	public void answeringGradesTheCardAndShowsTheExplanation() throws Exception {
		StudyActivity quiz = openQuiz(2);
		assertEquals("Enzymes", text(quiz, R.id.titleLine));
		List<Integer> ids = questionIds(state(quiz).getCardOrder());
		// Card 6 must sit straight after card 5 in the quiz order.
		assertEquals("the passage's cards stay together, alwaysFirst first", ids.indexOf(5) + 1, ids.indexOf(6));

		swipeTo(quiz, 5, 300, 50);
		QuestionDataObject card = currentCard(quiz);
		assertTrue(html((WebView) card(quiz).getChildAt(0)).contains(card.getQuestion()));
		// The card holds its question view plus four more children, and the third child holds an
		// answer.
		assertEquals(1 + 4, card(quiz).getChildCount());
		assertTrue(html((WebView) card(quiz).getChildAt(2)).contains("Half of Vmax"));
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.premise).getVisibility());
		assertTrue(html(quiz, R.id.premise).contains("<span id='line4'>"));

		answer(quiz, true);
		// Character 5 of the stored status string becomes '1' once card 5 is answered correctly.
		assertEquals('1', Data.readVar(TAG + "cardStatus").charAt(5));
		assertEquals(1, Data.getNumQuestionsAnswered(quiz, 2, false));
		assertEquals("100%", text(quiz, R.id.scoreText));
		assertTrue(html((WebView) card(quiz).getChildAt(2)).contains("<hr /><div>Km is defined at half the maximal rate.</div>"));
		// With answers shown at once, the answered card stays on screen so its explanation can be
		// read.
		assertEquals("the card stays for its explanation", 5, currentCard(quiz).getQuestionId());

		// With the setting off, a wrong answer on card 6 stores '0' at position 6 and moves to
		// another card, so the last step swipes back the other way to reach it.
		showAnswersAtOnce(false);
		swipeTo(quiz, 6, 300, 50);
		answer(quiz, false);
		assertEquals('0', Data.readVar(TAG + "cardStatus").charAt(6));
		assertNotEquals("without answers at once the next card comes", 6, currentCard(quiz).getQuestionId());

		swipeTo(quiz, 6, 50, 300);
	}

	@Test
	public void flagIsKeptPerPackAndStartOverBuildsANewQuiz() throws Exception {
		// Three topics give nine cards in all.
		StudyActivity quiz = openQuiz(1, 2, 3);
		assertEquals("All Questions", text(quiz, R.id.titleLine));
		assertEquals("1 of 9", text(quiz, R.id.progressText));
		int id = currentCard(quiz).getQuestionId();

		// Each click on the flag button toggles both the flag image and the card's entry in the
		// saved flagged list.
		click(quiz, R.id.flagButton);
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.flagImage).getVisibility());
		assertEquals(Arrays.asList(id), Data.readIntList(TAG + "flaggedCards"));
		click(quiz, R.id.flagButton);
		assertEquals(View.GONE, quiz.findViewById(R.id.flagImage).getVisibility());
		assertEquals(new ArrayList<Integer>(), Data.readIntList(TAG + "flaggedCards"));

		answer(quiz, true);
		// The state is kept from before Start Over so the rebuilt quiz can be told apart from it.
		CategoryStudyState before = state(quiz);
		click(quiz, R.id.startOverButton);
		AlertDialog ask = (AlertDialog) latestDialog();
		assertEquals("Start Over", shadowOf(ask).getTitle());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the work queued by the dialog button run before the new state is read.
		idle();
		assertNotEquals(before, state(quiz));
		assertEquals(0, state(quiz).getNumQuestionsAnswered());
		assertEquals("1 of 9", text(quiz, R.id.progressText));
	}

	@Test
	public void savedQuizResumes() throws Exception {
		StudyActivity quiz = openQuiz(3);
		answer(quiz, true);
		int id = currentCard(quiz).getQuestionId();
		// After the quiz is paused and stopped, starting it again shows a resume toast and keeps
		// the same card and answered count.
		controllerOf(quiz).pause().stop();

		StudyActivity.startStudyActivity(quiz);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Resuming quiz"));
		StudyActivity resumed = openStarted(quiz, StudyActivity.class);
		assertEquals(id, currentCard(resumed).getQuestionId());
		assertEquals(1, state(resumed).getNumQuestionsAnswered());
	}

	@Test
	public void timerCountsDown() throws Exception {
		StudyActivity quiz = openQuiz(2);
		// The first reading must lie between 04:00 and 04:29, and the clock must change before the
		// elapsed time is read.
		waitFor(() -> text(quiz, R.id.timeText).length() > 0);
		String first = text(quiz, R.id.timeText);
		assertTrue(first, first.matches("04:[0-2][0-9]"));
		waitFor(() -> !text(quiz, R.id.timeText).equals(first));
		assertTrue(state(quiz).getElapsedSeconds() >= 2);
	}

	@Test
	public void pausingAndResumingLeavesOneTimer() throws Exception {
		StudyActivity quiz = openQuiz(2);
		// Five pause and resume cycles, then a short sleep, give any extra timer thread time to
		// start running.
		for (int i = 0; i < 5; i++) {
			controllerOf(quiz).pause().resume();
		}
		Thread.sleep(500);
		int timers = 0;
		// Counts stack frames, not threads, that sit in a run method of a nested class of the
		// activity.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(StudyActivity.class.getName() + "$") && frame.getMethodName().equals("run")) {
					timers++;
				}
			}
		}
		assertEquals(1, timers);
	}

	@Test
	public void helpContextPageAndSettingsOpenFromTheQuiz() throws Exception {
		StudyActivity quiz = openQuiz(2);
		click(quiz, R.id.helpButton);
		assertTrue(html((WebView) latestDialog().findViewById(R.id.webview)).contains("<h3>Studying</h3>"));

		// A one-topic quiz shows an extra button named after the topic's page, and the button
		// opens that page.
		Button extra = (Button) quiz.findViewById(R.id.extraButton);
		assertEquals("Kinetics", extra.getText());
		click(quiz, R.id.extraButton);
		WebViewActivity page = openStarted(quiz, WebViewActivity.class);
		assertTrue(html(page, R.id.webview).contains("<h2>Kinetics</h2>"));

		click(quiz, R.id.settingsButton);
		assertEquals(EditPreferencesActivity.class.getName(), shadowOf(quiz).getNextStartedActivity().getComponent().getClassName());

		// A two-topic quiz hides that button and lists both topic names, joined by a comma, in the
		// title.
		StudyActivity twoTopics = openQuiz(1, 3);
		assertEquals(View.GONE, twoTopics.findViewById(R.id.extraButton).getVisibility());
		assertFalse(text(twoTopics, R.id.titleLine).contains("Enzymes"));
		assertEquals("Amino Acids and Proteins, Carbohydrate Metabolism", text(twoTopics, R.id.titleLine));
	}
}
