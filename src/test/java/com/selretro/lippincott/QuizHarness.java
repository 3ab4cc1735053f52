/*
 * Gives quiz tests one way to reach a running StudyActivity. openQuiz installs the pack, stores
 * the chosen topics under the pack's selectedTopics var and starts the quiz from the topic picker.
 * The other helpers read the activity's private card and study state by reflection, answer the
 * current card right or wrong, and read its views.
 */
package com.selretro.lippincott;

import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.robolectric.util.ReflectionHelpers;

/** Steps shared by the quiz tests. */
public abstract class QuizHarness extends AppHarness {

	/** Installs the pack and opens the quiz on the given topics from the topic screen. */
	protected StudyActivity openQuiz(Integer... topics) throws Exception {
		install();
		// Stored before the picker opens, so the quiz button starts on exactly these topics.
		Data.saveIntList(TAG + "selectedTopics", new ArrayList<Integer>(Arrays.asList(topics)));
		BuyMoreTopicPickerActivity picker = open(BuyMoreTopicPickerActivity.class);
		click(picker, R.id.quizButton);
		return openStarted(picker, StudyActivity.class);
	}

	protected void showAnswersAtOnce(boolean atOnce) {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.pref_show_answers_immediately), atOnce).commit();
	}

	protected static QuestionDataObject currentCard(StudyActivity quiz) {
		// Reads a private field by name, so renaming it in StudyActivity breaks these tests at run
		// time, not compile time.
		return ReflectionHelpers.getField(quiz, "currentCard");
	}

	protected static CategoryStudyState state(StudyActivity quiz) {
		return ReflectionHelpers.getField(quiz, "catStudyState");
	}

	protected static void answer(StudyActivity quiz, boolean right) {
		// Turns the answer letter into a 0-based choice index: 'C' gives 2.
		int correct = currentCard(quiz).getCorrectAnswer() - 'A';
		// A wrong pick is the next choice, wrapping after four: a correct 'D' (3) gives 0.
		quiz.processAnswerClick(right ? correct : (correct + 1) % 4);
		idle();
	}

	protected static String text(StudyActivity quiz, int id) {
		return ((TextView) quiz.findViewById(id)).getText().toString();
	}

	/** The card's views: the question, then one per choice. */
	protected static ViewGroup card(StudyActivity quiz) {
		return (ViewGroup) quiz.findViewById(R.id.card);
	}
}
