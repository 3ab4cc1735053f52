/*
 * Wraps one SQLite file that is opened lazily through a SQLiteOpenHelper, and offers generic
 * query, count, insert, update and delete helpers plus a blob-to-String decoder. openForWrite
 * creates the helper and the writable database on first need; the query helpers call it, while
 * insert, update and delete use mDb as it stands and so need an earlier open. doReadOperation and
 * doWriteOperation run a callback under this adapter's monitor, opening first if needed and
 * counting nesting in a static counter.
 */
package com.selretro.lippincott;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

/** Abstracts access to the study sqlite database. Provides editing method calls and synchronizes 
	access to the database object.
 */
public class StudyDbAdapter
{	
	/**
	 * onCreate creates no tables, so queries work only against tables already present in the file.
	 */
	private static final int DATABASE_VERSION = 1;

	private SQLiteDatabase mDb;
	private DatabaseHelper mDbHelper = null;
	protected final Context mCtx;
	private final String dbFilename;
	static boolean firstTime = false;
	
	/**
	 * Counts doDbOperation calls in progress across all instances; above 1 a stack dump is logged.
	 */
	public static int openOperations = 0;
	
	
	public StudyDbAdapter(Context ctx, String dbFilename)
	{
		this.mCtx = ctx;
		this.dbFilename = dbFilename;
		Log.d(Data.APP_ID, "constructed DbAdapter " + ctx + " dbFilename=" + dbFilename);
		// Logs the caller's stack so the creator of each adapter can be traced.
		Thread.dumpStack();
	}
	
	public static StudyDbAdapter getInstance(Context ctx) {
		return Application.getStudyDB(ctx);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		
		DatabaseHelper(Context context, String filename)
		{
			super(context, filename, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.d(Data.APP_ID, "Upgrading database from version " + oldVersion + " to "
					+ newVersion);
		}
	}

	/**
	 * Idempotent: the helper and writable database are created once and cached, and later calls
	 * return at once; opening can throw SQLException.
	 */
	private StudyDbAdapter openForWrite() throws SQLException
	{		
		if(mDbHelper == null) {
				mDbHelper = new DatabaseHelper(mCtx, dbFilename);
		}

		if(mDb == null) {
			mDb = mDbHelper.getWritableDatabase();
		}
		return this;
	}


	/**
	 * Tries strict UTF-8 first, where malformed or unmappable input is reported rather than
	 * replaced; on error or exception it falls back to ISO-8859-1, which maps each byte to one
	 * char.
	 */
	public static String getString(Cursor c, int column) {
		byte[] buffer = c.getBlob(column);
	    // decapsulate the buffer
	    // 1. allocate boundary buffer to position in buffer
	    // 2. slice buffer to trim
	    ByteBuffer byteBuffer = ByteBuffer.wrap(buffer, 0, buffer.length).slice();
	    // now decode the UTF-8 data
	    // 1. allocate a character buffer large enough for the entire UTF-8 output
	    // 2. reset decoder to clear decoding state
	    // 3. decode UTF-8
	    // 4. flush decoder's output
	    CharsetDecoder utf8Decoder = Charset.forName("UTF-8").newDecoder();
	    utf8Decoder.onMalformedInput(CodingErrorAction.REPORT);
	    utf8Decoder.onUnmappableCharacter(CodingErrorAction.REPORT);
	    
	    // UTF-8 never yields more UTF-16 chars than input bytes, so buffer.length chars is enough.
	    CharBuffer cb = CharBuffer.allocate(buffer.length);
	    try { 
	    	utf8Decoder.reset();
	    CoderResult cr = utf8Decoder.decode(byteBuffer, cb, true);
	    if (cr.isError()) {
	    	
	    } else {
	    	utf8Decoder.flush(cb); 	    	
	    	// rewind leaves the limit at capacity, so the string includes the zero-filled unused
	    	// tail: the 2-byte "é" gives 'é' plus one NUL, which the loop below strips, along with
	    	// any real trailing NULs.
	    	cb.rewind();

	    	// make sure any trailing nulls are truncated!
	    	String s = cb.toString();
			int i = s.length();
			while(i > 0 && s.charAt(i -1)  == 0) {
				i--;
			}
			return s.substring(0, i);
	    }} catch (Exception e) { e.printStackTrace(); }
	    Log.d(Data.APP_ID, "******* U N A B L E to decode as UTF-8, will try ISO-8859-1. byte position=" + byteBuffer.position() + " charBuffer position = " + cb.position() + "lastByte=" + buffer[buffer.length -1]);
	    // Rewrapped because the failed UTF-8 attempt advanced the first buffer's position.
	    byteBuffer = ByteBuffer.wrap(buffer, 0, buffer.length);
	    return Charset.forName("ISO-8859-1").decode(byteBuffer).toString();
	}
	
	
	/**
	 * No grouping or ordering is applied; the caller must close the returned cursor.
	 */
	public Cursor genericQuery(String tableName, String[] columns, String where, String[] whereArgs) {
		openForWrite();
		return mDb.query(tableName, columns, where, whereArgs, null, null, null);
	}


	// only returns the first column of the first row!!
	public int rawCount(String s) {
		openForWrite();
		Cursor c = mDb.rawQuery(s, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	public String rawString(String s) {
		openForWrite();
		Cursor c = mDb.rawQuery(s, null);
		// null when the query matches no row
		String str = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return str;
	}
	
	
	public long genericInsert(String tableName, ContentValues cv) {
		
		Log.d(Data.APP_ID, "DbDbAdapter.genericInsert tableName=" + tableName + " values=" + cv);
		// Returns the new row id, or -1 if the insert fails.
		return mDb.insert(tableName, null, cv);
	}
		
	
	
	
		public int genericUpdate(String tableName, ContentValues cv, String where, String[] whereValues) {
		// Returns the number of rows changed.
		return mDb.update(tableName, cv, where, whereValues);
	}

	public int genericDelete(String tableName, String where, String[] whereValues) {
		// Returns the number of rows deleted.
		return mDb.delete(tableName, where, whereValues);
		}


	/**
	 * Callback run inside the synchronized wrappers; its return value is passed back by
	 * doReadOperation.
	 */
	interface DbOperation {
		public Object doOperation();
	}
	// n.b. writing actually allows read as well
	public synchronized void doWriteOperation(DbOperation dbOp) {
		// The callback's result is discarded.
		doDbOperation(true, dbOp);
	}

	public synchronized Object doReadOperation(DbOperation dbOp) {
		return doDbOperation(false, dbOp);
	}

	/**
	 * The write flag is only logged, since both paths use the writable database; the finally block
	 * keeps the counter balanced when the callback throws.
	 */
	private Object doDbOperation(boolean write, DbOperation dbOp) {
		openOperations++;
		try {
		if(openOperations > 1)
			Thread.dumpStack();
		Log.d (Data.APP_ID,  openOperations  + "doDbOperation write=" + write + " this=" + this + " mDb=" + mDb);
		if(mDbHelper == null) {
				openForWrite();
		}

		return dbOp.doOperation();
		} finally
		{
			openOperations--;
		}
		
	}
}
