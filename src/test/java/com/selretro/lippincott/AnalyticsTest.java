/*
 * Checks that screens open and close analytics sessions, using the log lines Robolectric captures
 * under the FlurryAgent tag. It also checks that the screens still render and behave as usual
 * around those calls.
 */
package com.selretro.lippincott;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Job 13: every screen reports its start and stop to the analytics agent. */
public class AnalyticsTest extends AppHarness {

	/**
	 * Looks through every captured item for the tag and stops at the first message that contains
	 * the fragment. Matching on a substring lets each check ignore any prefix the agent adds.
	 */
	private static boolean agentLogged(String part) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			if (item.msg.contains(part)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void screensReportSessionsAndEventsAndKeepWorking() throws Exception {
		install();
		Intent intent = new Intent(app, ProgressReportActivity.class).putExtra(ProgressReportActivity.PARM_TITLE, "Statistics");
		ProgressReportActivity report = open(ProgressReportActivity.class, intent);
		assertTrue(agentLogged("session started for ProgressReportActivity"));
		// Besides the session line, opening the report logs a line that names the screen with a
		// null parameter.
		assertTrue(agentLogged(": ProgressReportActivity null"));
		assertTrue(html(report, R.id.webview).contains("<h1>Overview</h1>"));

		LibraryActivity library = open(LibraryActivity.class);
		assertTrue(agentLogged("session started for LibraryActivity"));
		EditPreferencesActivity settings = open(EditPreferencesActivity.class);
		assertTrue(agentLogged("session started for EditPreferencesActivity"));

		// The lifecycle is driven through the controller, with pause before stop, so onStop runs
		// as it does on a device.
		controllerOf(settings).pause().stop();
		assertTrue(agentLogged("session ended for EditPreferencesActivity"));
		controllerOf(report).pause().stop();
		assertTrue(agentLogged("session ended for ProgressReportActivity"));
		// Ending its session does not close the report. The library closes itself because
		// libLoaded was never set after install(), so no catalog is loaded.
		assertFalse(report.isFinishing());
		assertTrue(library.isFinishing());
	}
}
