/*
 * Drives the topic picker and checks the rows it lists, the selection it saves per pack and when
 * the quiz button is enabled. Tapping rows and the select-all button changes the saved selection.
 * A second test seeds flagged cards before opening the picker and checks the flagged row that then
 * appears.
 */
package com.selretro.lippincott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** Job 4: choosing the topics of a quiz. */
public class TopicPickerTest extends AppHarness {

	@Test
	public void topicsAreListedCheckedAndKeptPerPack() throws Exception {
		MainPageActivity main = startApp();
		click(main, R.id.questions);
		BuyMoreTopicPickerActivity picker = openStarted(main, BuyMoreTopicPickerActivity.class);
		ListView list = (ListView) picker.findViewById(R.id.topic_list);

		// All three topics start selected, so the shared button offers to deselect them.
		assertEquals(3, list.getAdapter().getCount());
		View first = row(list, 0);
		assertEquals("Amino Acids and Proteins", text(first, R.id.topic));
		assertEquals("0 of 3 Questions Answered", text(first, R.id.progressText));
		assertEquals(View.VISIBLE, first.findViewById(R.id.check).getVisibility());
		assertEquals("Deselect All", ((Button) picker.findViewById(R.id.selectAllButton)).getText());

		// Unchecking the second topic saves only topics 1 and 3 and turns the button back to
		// Select All.
		tap(list, 1);
		assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.check).getVisibility());
		assertEquals(Arrays.asList(1, 3), Data.readIntList(TAG + "selectedTopics"));
		assertEquals("Select All", ((Button) picker.findViewById(R.id.selectAllButton)).getText());

		click(picker, R.id.selectAllButton);
		assertEquals(Arrays.asList(1, 2, 3), Data.readIntList(TAG + "selectedTopics"));
		// A second click clears the list, which leaves the quiz button disabled until a topic is
		// tapped.
		click(picker, R.id.selectAllButton);
		assertEquals(new ArrayList<Integer>(), Data.readIntList(TAG + "selectedTopics"));
		assertFalse("nothing to quiz on", picker.findViewById(R.id.quizButton).isEnabled());

		tap(list, 2);
		assertTrue(picker.findViewById(R.id.quizButton).isEnabled());
		click(picker, R.id.quizButton);
		assertEquals(StudyActivity.class.getName(),
				shadowOf(picker).getNextStartedActivity().getComponent().getClassName());

		click(picker, R.id.helpButton);
		assertTrue(html((WebView) latestDialog().findViewById(R.id.webview)).contains("Getting Started"));
	}

	@Test
	public void flaggedTopicAppearsWithFlaggedCardsAndIsExclusive() throws Exception {
		// Two flagged cards are saved before the picker opens, so it adds a flagged row at the top
		// that counts them.
		install();
		Data.saveIntList(TAG + "flaggedCards", new ArrayList<Integer>(Arrays.asList(5, 9)));
		BuyMoreTopicPickerActivity picker = open(BuyMoreTopicPickerActivity.class);
		ListView list = (ListView) picker.findViewById(R.id.topic_list);

		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Flagged Questions", text(row(list, 0), R.id.topic));
		assertEquals("0 of 2 Questions Answered", text(row(list, 0), R.id.progressText));

		// Choosing the flagged row replaces the selection with the flagged topic id alone, and
		// tapping any ordinary topic then replaces that choice in turn.
		tap(list, 0);
		assertEquals(Arrays.asList(Topic.FLAGGED_CARDS_TOPIC_ID), Data.readIntList(TAG + "selectedTopics"));
		assertTrue(picker.findViewById(R.id.quizButton).isEnabled());

		tap(list, 1);
		assertEquals("another topic ends the flagged choice", Arrays.asList(1), Data.readIntList(TAG + "selectedTopics"));
	}
}
