package com.selretro.utils;

import android.database.MatrixCursor;

/**
 * Wraps a single value as a one-column, one-row cursor for callers that expect a Cursor.
 */
public class SimpleCursor extends MatrixCursor {

	/**
	 * Creates a Matrix cursor with one column and a single value
	 * @param column
	 * @param value
	 */
	public SimpleCursor (String column, String value) {
		super (arrayWithOneValue (column));
		String [] resultValues = new String [] {value};
		addRow (resultValues);
	}
	
	public SimpleCursor (String column, int value) {
		// Numbers are stored as text, so 42 becomes the row value "42".
		this (column, Integer.toString(value));
	}

	static String [] arrayWithOneValue (String value) {
		return new String [] {value};
	}
}
