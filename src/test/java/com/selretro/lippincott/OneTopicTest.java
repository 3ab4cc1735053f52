/*
 * With combined topics switched off, the Questions button opens a Categories picker of the pack's
 * topics. Picking one saves that single topic and starts a quiz titled with it. Before any pack is
 * installed, the button only shows a toast.
 */
package com.selretro.lippincott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 6: with combined topics off, the Questions button starts a quiz on one topic. */
public class OneTopicTest extends AppHarness {

	@Test
	public void categoriesPickerSavesTheTopicAndOpensTheQuiz() throws Exception {
		// The static flag is set before the main page opens, so the page runs in one-topic mode.
		ReflectionHelpers.setStaticField(Application.class, "allowCombinedTopics", false);
		MainPageActivity main = startApp();

		click(main, R.id.questions);
		Dialog categories = latestDialog();
		assertEquals("Categories", org.robolectric.Shadows.shadowOf(categories).getTitle());
		assertEquals(Arrays.asList("Amino Acids and Proteins", "Enzymes", "Carbohydrate Metabolism"), pickerChoices(categories));

		pick(categories, 1);
		// Position 1 is Enzymes, whose topic id is 2. It is saved as a one-item list under the
		// pack tag followed by selectedTopics.
		assertEquals(Arrays.asList(2), Data.readIntList(TAG + "selectedTopics"));
		StudyActivity quiz = openStarted(main, StudyActivity.class);
		assertEquals("Enzymes", ((android.widget.TextView) quiz.findViewById(R.id.titleLine)).getText().toString());
	}

	@Test
	public void questionsBeforeAnyPackIsInstalledSaysSo() {
		ReflectionHelpers.setStaticField(Application.class, "allowCombinedTopics", false);
		MainPageActivity main = open(MainPageActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		click(main, R.id.questions);
		assertEquals("Nothing is loaded yet.  Please wait.", ShadowToast.getTextOfLatestToast());
		// No picker dialog is created at all.
		assertNull(latestDialog());
	}
}
