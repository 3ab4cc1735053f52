/*
 * Stores library items and in-app purchase records in one SQLite database and runs raw queries,
 * inserts, updates and deletes against it. The nested helper creates both tables, and on a version
 * change it drops and recreates them. The generic methods work on mDb, which is opened only inside
 * doDbOperation, so callers run them from a DbOperation passed to doReadOperation or
 * doWriteOperation. Both entry points lock on the adapter, and a static counter tracks how many
 * operations are in progress.
 */
package com.selretro.lippincott;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Database access layer
 *
 */
public class DbAdapter
{
	/**
	 * Static, so it is shared by every adapter instance even though the lock is per instance;
	 * while one operation runs inside another it reaches 2, which triggers a stack dump.
	 */
	public static int openOperations = 0;
    private static final String DATABASE_NAME = "mghapexam.db";
    /**
     * Raising this makes the helper call onUpgrade, which wipes every table.
     */
    private static final int DATABASE_VERSION = 11;
    
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
    		createSchema(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            Log.d(Data.APP_ID, "Upgrading database from version " + oldVersion + " to " + newVersion);
            // Every upgrade discards all rows, including recorded purchases, and then builds the
            // current schema fresh.
            dropSchema(db);
            createSchema(db);
        }
        
        private void createSchema(SQLiteDatabase db)
        {
            // tag is the primary key, so a second row with the same tag is rejected; downloaded
            // holds 0 or 1.
            db.execSQL("create table if not exists LibraryItems ( " +
            		"itemCode integer not null, " +
            		"minAppVersion REAL not null, " +
            		"tag VARCHAR primary key not null, " +
            		"displayName VARCHAR not null, " +
            		"downloaded integer not null)");
            // UNIQUE means a repeat productId is rejected, so insert returns -1 instead of adding
            // a duplicate.
            db.execSQL("create table if not exists InAppPurchases ( productId VARCHAR not null UNIQUE)");
        }
        
        private void dropSchema(SQLiteDatabase db)
        {
            // Each drop has its own try, so a missing table does not stop the other table from
            // being dropped or the schema from being recreated.
            try { db.execSQL("drop table LibraryItems"); }     		   catch (Throwable e) { e.printStackTrace(); }
            try { db.execSQL("drop table InAppPurchases"); }      	   catch (Throwable e) { e.printStackTrace(); }
        }
    };
    
    private DatabaseHelper mDbHelper = null;
    private SQLiteDatabase mDb;
    
    protected final Context mCtx;

    public DbAdapter(Context ctx){
        mCtx = ctx;
        Log.d(Data.APP_ID, "constructed DbAdapter " + ctx);
        Thread.dumpStack();
    }
    
  	/**
  	 * ctx is ignored; the application-wide adapter is returned.
  	 */
  	public static DbAdapter getInstance(Context ctx){
  		return Application.getDB();
  	}	

    /**
     * Called only from doDbOperation while mDbHelper is null, so the database is opened once per
     * adapter and left open; reads also use this writable handle.
     */
    private DbAdapter openForWrite() throws SQLException{
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        Log.d(Data.APP_ID, "got writable database");
        return this;
    }
    
    private long insert(String table, ContentValues initialValues){
    	// SQLiteDatabase.insert returns the new row id, or -1 on failure rather than throwing.
    	return mDb.insert(table, null, initialValues);
    }
    
    public Cursor genericQuery(String tableName, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
    	return mDb.query(tableName, projection, selection, selectionArgs, null /* groupBy */, null /* having */, sortOrder);
    }
    
    public long genericInsert(String tableName, ContentValues values){
    	Log.d(Data.APP_ID, "DbAdapter.genericInsert tableName=" + tableName + " values=" + values);
    	return insert(tableName, values);
    }
    
    public int genericUpdate(String tableName, ContentValues values, String selection, String[] selectionArgs){
    	return mDb.update(tableName, values, selection, selectionArgs);
    }
    
    public int genericDelete(String tableName, String selection, String[] selectionArgs){
    	return mDb.delete(tableName, selection, selectionArgs);
    }
    
	/**
	 * True when at least one row matches; any error is logged and reported as false, so a failed
	 * lookup reads as not purchased.
	 */
	public boolean isPurchased(String productId){
		boolean result = false;
    	try{
   			String[] args = {productId};
   			Cursor cursor = mDb.rawQuery("select productId from InAppPurchases where productId=?", args);
        	try {
        		result = cursor.moveToFirst();
        	} finally {
           		cursor.close();
        	}
    	}catch(Throwable e) {
    		Log.e(Data.APP_ID, "isPurchased Failed: " + e, e);
    		e.printStackTrace();
    	}
    	return result;
	}    

	/**
	 * Work to run while the adapter is locked and the database is open; its return value is passed
	 * back to the caller.
	 */
	interface DbOperation{
		Object doOperation();
	};
	
	/**
	 * The write flag only changes the log line, so reads and writes both open the same writable
	 * database.
	 */
	public synchronized void doWriteOperation(DbOperation dbOp){
		doDbOperation(true, dbOp);
	}
	
	public synchronized Object doReadOperation(DbOperation dbOp){
		return doDbOperation(false, dbOp);
	}
	
	private Object doDbOperation(boolean write, DbOperation dbOp){
		try{
			openOperations++;
			if (openOperations > 1) Thread.dumpStack();
	        Log.d(Data.APP_ID, openOperations + "doDbOperation write=" + write + " this=" + this +" mDb=" + mDb);
			if( mDbHelper==null )
				openForWrite();
			return dbOp.doOperation();
		}finally{
			// In finally so the counter drops back even when the operation throws.
			openOperations--;
		}
	}

}
