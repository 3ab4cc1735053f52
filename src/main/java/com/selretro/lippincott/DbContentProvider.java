package com.selretro.lippincott;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.util.Log;

import com.selretro.utils.SimpleCursor;

public class DbContentProvider extends ContentProvider
{
	/**
	 * Match codes from sUriMatcher; only query and delete branch on them.
	 */
	private static final int DECKS = 1;
	private static final int DECKS_ID = 2;
	private static final int INAPP_PURCHASES = 3;
	private static final int INAPP_PURCHASES_ID = 4;
	private static final int STATES = 5;
	private static final int STATES_ID = 6;
	private static final int SCORES = 7;
	private static final int META_VALUES = 8;

	public static final String VALUE_PARAM_KEY = "value";
	
	private static String authority = null;
	
	public static Uri DECK_URI = null;
	public static Uri INAPP_PURCHASE_URI = null;
	public static Uri SCORES_URI = null;
	public static Uri META_VALUES_URI = null;

	public static Uri uriForPath(String path){
	    return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority).path(path).build();
	}
	
	private static UriMatcher sUriMatcher = null;
	
	@Override
	public boolean onCreate() {
		authority = getContext().getPackageName() + ".provider";

		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(authority, "decks", DECKS);
        // "#" matches only a numeric segment and "*" matches any single segment.
        sUriMatcher.addURI(authority, "decks" + "/#", DECKS_ID);
        sUriMatcher.addURI(authority, "inappPurchases", INAPP_PURCHASES);
        sUriMatcher.addURI(authority, "inappPurchases" + "/*", INAPP_PURCHASES_ID);
        sUriMatcher.addURI(authority, "states", STATES);
        sUriMatcher.addURI(authority, "states" + "/#", STATES_ID);
        sUriMatcher.addURI(authority, "scores", SCORES);
        sUriMatcher.addURI(authority, "meta" + "/*", META_VALUES);
        
		DECK_URI = uriForPath("decks");
		INAPP_PURCHASE_URI = uriForPath("inappPurchases");
		SCORES_URI = uriForPath("scores");
		META_VALUES_URI = uriForPath("meta");
		
		Log.d(Data.APP_ID, "DbContentProvider.onCreate    !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		return true;
	}

	@Override
	public int delete(Uri uri, final String selection, final String[] selectionArgs) {
		final DbAdapter dbAdapter = Application.getDB();
		Log.d(Data.APP_ID, "DbContentProvider.detelete uri=" + uri + " selection=" + selection + " args=" + selectionArgs);
	// TODO: increment the deleted row count and return it
		int matchCode = sUriMatcher.match(uri);
		// a single-row uri names its table, then the row's _id
		final boolean oneRow = matchCode == DECKS_ID || matchCode == STATES_ID;
		// Example: decks/42 gives table "decks", where "(selection) AND (_id=?)", and the args
		// selectionArgs followed by "42"; with a null selection the where is just "_id=?".
		final String tableName = oneRow ? uri.getPathSegments().get(0) : uri.getLastPathSegment();
		final String where = oneRow ? DatabaseUtils.concatenateWhere(selection, "_id=?") : selection;
		final String[] whereArgs = oneRow ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() }) : selectionArgs;
		dbAdapter.doWriteOperation(new DbAdapter.DbOperation() {
			@Override
			public Object doOperation() {
				dbAdapter.genericDelete(tableName, where, whereArgs);
				return null;
			}
		});
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		sUriMatcher.match(uri);
		// The table comes from the last path segment. The returned URI adds the row id, which is
		// -1 when the insert failed; for example, InAppPurchases with row 5 gives
		// .../InAppPurchases/5.
		return genericInsert(uri.getLastPathSegment(), values);
	}
	
	private Uri genericInsert(final String tableName, final ContentValues values){
		final DbAdapter dbAdapter = Application.getDB();
		long row = dbAdapter.genericInsert(tableName, values);
		Log.d(Data.APP_ID, "DbContentProvider insert into " + tableName + " at row " + row);
		return Uri.withAppendedPath(DbContentProvider.uriForPath(tableName), Long.toString(row));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, final String selection, final String[] selectionArgs,
			String sortOrder) {
		Log.d(Data.APP_ID, "In DbContentProvider.query for " + uri);
		Cursor result = null;
		int matchCode = sUriMatcher.match(uri);
		switch (matchCode) {
			case INAPP_PURCHASES_ID:
	            String productId = uri.getLastPathSegment();
	            // Projection, selection and sort order are ignored here; only the product id from
	            // the path is used.
	            result = isPurchased(productId);
				break;
			case DECKS_ID:
			case STATES_ID:
				// a single-row uri names its table, then the row's _id
				result = genericQuery(uri.getPathSegments().get(0), projection, DatabaseUtils.concatenateWhere(selection, "_id=?"),
						DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() }), sortOrder);
				break;
			default:
				// Covers META_VALUES and unmatched URIs; the last segment is used as the table
				// name.
				result = genericQuery(uri.getLastPathSegment(), projection, selection, selectionArgs, sortOrder);
	    }
	    return result;
	}

	private Cursor genericQuery(final String tableName, final String[] projection,
			final String selection, final String[] selectionArgs, final String sortOrder) {
		final DbAdapter dbAdapter = Application.getDB();
		// The lock is released once the cursor is returned, but the cursor stays open and the
		// caller must close it.
		return (Cursor) dbAdapter.doReadOperation(new DbAdapter.DbOperation() {
			@Override
			public Object doOperation() {
				return dbAdapter.genericQuery(tableName, projection, selection, selectionArgs, sortOrder);
			}
		});
	}

	@Override
	public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
		final DbAdapter dbAdapter = Application.getDB();
		dbAdapter.doWriteOperation(new DbAdapter.DbOperation() {
			@Override
			public Object doOperation() {
				// As in insert, the table name is the URI's last path segment.
				dbAdapter.genericUpdate(uri.getLastPathSegment(), values, selection, selectionArgs);
				return null;
			}
		});
		return 0;
	}
	
    private Cursor isPurchased(final String productId)
    {
		final DbAdapter dbAdapter = Application.getDB();
		return (Cursor) dbAdapter.doReadOperation(new DbAdapter.DbOperation() {
			@Override
			public Object doOperation() {
				boolean isPurchased = dbAdapter.isPurchased(productId);
				Log.d(Data.APP_ID, "in DbContentProvider isPurchased for " + productId + " is " + isPurchased);
				// One row with a single column named isPurchased, holding 1 or 0, which
				// DbClient.isPurchased reads with getInt(0).
				return new SimpleCursor("isPurchased", isPurchased ? 1 : 0);
			}
		});
    }
    
    
}
