/*
 * Opens a quiz on topic 1, goes to the settings screen from it and sets two list preferences
 * directly on the preference screen. A new font size shows in the open card's HTML. A new quiz
 * size only takes effect after Start Over, which a toast announces when the quiz resumes.
 */
package com.selretro.lippincott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 9: the settings screen opened from the quiz. */
public class SettingsTest extends QuizHarness {

	@Test
	public void fontSizeRedrawsTheCardAndQuizSizeAsksForStartOver() throws Exception {
		StudyActivity quiz = openQuiz(1);
		// The card's first child is the question web view, and 14pt is the size before any change.
		assertTrue(html((WebView) card(quiz).getChildAt(0)).contains("font-size: 14pt"));
		click(quiz, R.id.settingsButton);
		EditPreferencesActivity settings = openStarted(quiz, EditPreferencesActivity.class);
		PreferenceScreen screen = settings.getPreferenceScreen();
		assertEquals(5, screen.getPreferenceCount());
		assertEquals("Font size", screen.getPreference(0).getTitle());

		((ListPreference) screen.findPreference(app.getString(R.string.pref_font_size))).setValue("22");
		// The open card is redrawn at once, without the quiz being paused or resumed.
		assertTrue(html((WebView) card(quiz).getChildAt(0)).contains("font-size: 22pt"));

		((ListPreference) screen.findPreference(app.getString(R.string.pref_max_questions_per_quiz))).setValue("5");
		// Pausing and resuming the quiz, as when coming back from settings, is what shows the
		// toast.
		controllerOf(quiz).pause().resume();
		assertEquals("Tap Start Over to use new max test size setting", ShadowToast.getTextOfLatestToast());
	}
}
