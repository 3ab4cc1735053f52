/*
 * Tests Data's key-value store without opening a screen. Typed reads fall back to their defaults
 * when a var is missing or cannot be parsed. Int lists round-trip through CSV text. Card statuses
 * and test records are keyed by the current pack, so changing VAR_CURRENT_LIBITEM changes which
 * ones are seen. The splash test relies on AppData recording the day it last returned true.
 */
package com.selretro.lippincott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.junit.Test;

/** Data's stored vars, card statuses and test records, and AppData's once-a-day splash. */
public class StoredVarsTest extends AppHarness {

	@Test
	public void varsReadBackWithTheirDefaults() throws Exception {
		assertNull(Data.readVar("nothing"));
		assertEquals(4, Data.readInt("nothing", 4));
		Data.saveVar("text", "x1");
		// A var that does not parse as an int reads as the default.
		assertEquals(4, Data.readInt("text", 4));
		Data.saveInt("number", 12);
		assertEquals(12, Data.readInt("number", 4));

		assertTrue(Data.readBoolean("nothing", true));
		Data.saveVar("flag", "");
		assertTrue("empty keeps the default", Data.readBoolean("flag", true));
		Data.saveVar("flag", "TRUE");
		assertTrue(Data.readBoolean("flag", false));
		Data.saveVar("flag", "yes");
		// TRUE reads as true, while other non-empty text such as yes reads as false, not as the
		// default.
		assertFalse(Data.readBoolean("flag", true));

		assertEquals(new ArrayList<Integer>(), Data.readIntList("nothing"));
		Data.saveIntList("list", new ArrayList<Integer>(Arrays.asList(3, 1)));
		assertEquals(Arrays.asList(3, 1), Data.readIntList("list"));
		Data.deleteVar("list");
		assertEquals(new ArrayList<Integer>(), Data.readIntList("list"));

		// Parsing stops at the first non-number, so the 4 after x is dropped.
		assertEquals(Arrays.asList(1, 2), Data.fromCsvString("1,2,x,4"));
		assertEquals("3,1", Data.toCsvString(Arrays.asList(3, 1)));
		// The name joins the prefix, -catStudyState-, and each topic id preceded by an underscore.
		assertEquals("abc-catStudyState-_3_7", Data.getCategoryStudyStateVarName("abc", new ArrayList<Integer>(Arrays.asList(3, 7))));
	}

	@Test
	public void cardStatusesAndTestRecordsAreKeptPerPack() throws Exception {
		Data.saveVar(Data.VAR_CURRENT_LIBITEM, "one");
		Data.setCardStatus(1, Data.CORRECT_STATUS);
		Data.setCardStatus(4, Data.CORRECT_STATUS);
		Data.setCardStatus(0, Data.INCORRECT_STATUS);
		// One character per card id: 0 at card 0 is wrong, 1 at cards 1 and 4 is right, and -
		// marks cards never set. The string is as long as the highest id set plus one.
		assertEquals("01--1", Data.readVar("onecardStatus"));
		Data.saveTestRecord(new TestRecord(1, 2, 0, 0.5, new Date(), 10, new ArrayList<Integer>(), new HashMap<Integer, CategoryStats>()));

		Data.saveVar(Data.VAR_CURRENT_LIBITEM, "two");
		Data.setCardStatus(2, Data.INCORRECT_STATUS);
		assertEquals("--0", Data.readVar("twocardStatus"));
		// Pack two gets its own status string and sees none of pack one's records.
		assertEquals(0, Data.getTestRecords().size());

		Data.saveVar(Data.VAR_CURRENT_LIBITEM, "one");
		// Switching back to pack one shows its record again.
		assertEquals(1, Data.getTestRecords().size());
		assertEquals(1, Data.getTestRecords().get(0).getNumCorrect());
		Data.deleteAllTestRecords();
		assertEquals(0, Data.getTestRecords().size());
	}

	@Test
	public void splashShowsOnceADay() throws Exception {
		assertTrue(AppData.getShowSplash());
		// The first call stores today's date, so a second call on the same day returns false.
		assertFalse(AppData.getShowSplash());
		Data.saveVar("splashDisplayedDate", "01/01/2000");
		// Setting the stored date to a past day makes the splash due again.
		assertTrue(AppData.getShowSplash());
	}
}
