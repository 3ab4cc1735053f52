/*
 * Feeds byte blobs into StudyDbAdapter.getString through a one-column MatrixCursor to check text
 * decoding, and runs a query on the installed pack to check rawString.
 */
package com.selretro.lippincott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.MatrixCursor;

import org.junit.Test;

/** StudyDbAdapter's reads: getString's UTF-8 text blobs, with ISO-8859-1 for the rest, and rawString. */
public class DbTextTest extends AppHarness {

	/**
	 * The blob is the only cell of a one-row cursor; the cursor is moved to that row first because
	 * getString reads column 0 of the current row.
	 */
	private static String decode(byte[] blob) {
		MatrixCursor cursor = new MatrixCursor(new String[] { "Question" });
		cursor.addRow(new Object[] { blob });
		cursor.moveToFirst();
		return StudyDbAdapter.getString(cursor, 0);
	}

	@Test
	public void utf8IsDecodedAndTrailingNulsDropped() throws Exception {
		assertEquals("Km ≈ ½ Vmax", decode("Km ≈ ½ Vmax\0\0".getBytes("UTF-8")));
		// A blob of only NULs decodes to the empty string, not null.
		assertEquals("", decode(new byte[] { 0, 0 }));
	}

	@Test
	public void otherBytesFallBackToIso88591() {
		// The single byte 0xE9 is not valid UTF-8, so decoding falls back to ISO-8859-1, where it
		// is é.
		assertEquals("café", decode(new byte[] { 'c', 'a', 'f', (byte) 0xE9 }));
	}

	@Test
	public void rawStringOfAQueryWithNoRowsIsNull() throws Exception {
		install();
		// The query matches no rows, so the result is null rather than an empty string.
		assertNull(StudyDbAdapter.getInstance(app).rawString("select Tag from Premise where SetId=-1"));
	}
}
