/*
 * Static helpers that reach the database through the content resolver and the provider's URIs
 * rather than calling the adapter directly. Library rows are read with a computed purchase-count
 * column and turned into LibraryItem objects by makeLibraryItem, and the list is then filtered by
 * purchase state, item code and a debug preference. Purchases are rows in InAppPurchases keyed by
 * productId. They are checked through the inappPurchases/<productId> URI, which the provider
 * answers with a one-column cursor. Other helpers add, update or delete rows by building a
 * provider URI for the table name.
 */
package com.selretro.lippincott;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbClient
{
	/**
	 * The order must match the indexes in makeLibraryItem. The fifth column counts the purchase
	 * rows whose productId is the SKU base followed by this row's tag. The SKU base is joined into
	 * the SQL text once, when the class is initialised.
	 */
	private static String[] LIBRARY_ITEM_COLUMNS = new String[]{
		"itemCode", 
        "minAppVersion", 
        "tag",
        "displayName",
        "(select count(*) from InAppPurchases where InAppPurchases.productId=( '" + Application.getSkuBase() + "' || LibraryItems.tag)) as \"Count\"", 
        "downloaded"
    };
	
	static public void deleteDeck(Context context, long deckId)
	{
		Uri uri = ContentUris.withAppendedId(DbContentProvider.DECK_URI, deckId);
		context.getContentResolver().delete(uri, null, null);
	}
	
	public static void deletePurchase(Context context, String productId){
		Uri uri = DbContentProvider.uriForPath("InAppPurchases");
		String[] args = {productId};
		context.getContentResolver().delete(uri, "productId=?", args);		
	}
	
	public static long deleteState(Context context, long id)
	{
		String[] args={ Long.toString(id) };
		Uri uri = DbContentProvider.uriForPath("State");
		return context.getContentResolver().delete(uri, "_id=?", args);
	}
	
	/**
	 * A productId without the SKU base prefix is only logged and is still looked up. The
	 * provider's INAPP_PURCHASES_ID branch ignores the selection text. The result is true only
	 * when the first column of the first row is 1; an empty cursor gives false.
	 */
	public static boolean isPurchased(Context context, String productId){
		boolean result = false;
		if( !productId.startsWith(Application.getSkuBase()))
		{
			Log.e(Data.APP_ID, "invalid productId: " + productId);
			Thread.dumpStack();
		}
		Uri uri = DbContentProvider.INAPP_PURCHASE_URI;
		uri = uri.buildUpon().appendPath(productId).build();
		
		Cursor cursor = context.getContentResolver().query(uri, null, "isPurchased", null, null);
		if( cursor.moveToFirst() )
		{
			result = cursor.getInt(0) == 1 ? true : false;
		}
		Log.d(Data.APP_ID, "DbClient.isPurchased for " + productId + " returning " + result);
		return result;
	}	
	
	/**
	 * Checking first avoids an insert that the UNIQUE constraint on productId would reject; the
	 * second isPurchased call only feeds the log line.
	 */
	public static void markSkuPurchased(Context context, String sku){
		Log.d(Data.APP_ID, "***************************   markSkuPurchased " + sku);
		if( isPurchased(context, sku) )
		{
			Log.d(Data.APP_ID, "sku " + sku + " already purchased.");
		}else{
			ContentValues values = new ContentValues();
			values.put("productId", sku);
			context.getContentResolver().insert(DbContentProvider.uriForPath("InAppPurchases"), values);
			Log.d(Data.APP_ID, "after markSkuPurchased for " + sku + " now purchased = " + isPurchased(context, sku));
		}
	}
	
	/**
	 * The provider takes the table name from the URI's last segment, so this row goes to "scores"
	 * with setId as its _id.
	 */
	public static void saveScore(Context context, long setId, float score){
		ContentValues values = new ContentValues();
		values.put("_id", setId);
		values.put("score", score);
		context.getContentResolver().insert(DbContentProvider.SCORES_URI, values);
	}
	
	/**
	 * key becomes a path segment and value a query parameter; the provider's query falls to its
	 * default branch and uses the last path segment, here key, as the table name.
	 */
	public static Cursor queryMetaValues(Context context, String key, String value){
		Uri uri = DbContentProvider.META_VALUES_URI;
		uri = uri.buildUpon().appendPath(key).appendQueryParameter(DbContentProvider.VALUE_PARAM_KEY, value).build();
		return context.getContentResolver().query(uri, null, null, null, null);
	}
	
	/**
	 * Indexes follow LIBRARY_ITEM_COLUMNS; the purchase count at index 4 and downloaded at index 5
	 * become true when they are above zero.
	 */
	private static LibraryItem makeLibraryItem(Cursor c){
		LibraryItem libItem = new LibraryItem(
				c.getInt(0),  // itemCode
				c.getFloat(1),  // minAppVersion
				c.getString(2), // tag
				c.getString(3), // display name
				c.getInt(4) > 0, // active iff purchased
				c.getInt(5) > 0  // downloaded
			); 
		return libItem;
	}

	/**
	 * Returns only the rows that are purchased, or have a nonzero itemCode, or all rows when the
	 * debug preference is on. For example, an itemCode 0 row with no purchase is dropped unless
	 * debug mode is set.
	 */
	public static List<LibraryItem> fetchAllLibraryItems(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean debugMode = prefs.getBoolean(context.getResources().getString(R.string.pref_debug_mode), false);
		ArrayList<LibraryItem> packs = new ArrayList<LibraryItem>();
		Uri uri = DbContentProvider.uriForPath("LibraryItems");
		Cursor cursor = context.getContentResolver().query(uri, LIBRARY_ITEM_COLUMNS, null, null, null);
		try
		{
			if( cursor.moveToFirst() )
			{
				do
				{
					LibraryItem libItem = makeLibraryItem(cursor);
					Log.d(Data.APP_ID, "library item = " + libItem.toString());
					// premium packs must be has-been-purchased otherwise they don't "Count"
					if( libItem.isPurchased() || libItem.getItemCode() != 0 || debugMode )
						packs.add(libItem);
				}while( cursor.moveToNext() );     
			}
		}finally 
		{
			cursor.close();
		}
		Log.d(Data.APP_ID, "done fetchAllLibraryItems packs.size=" + packs.size() );
		return packs;		
	}
	
	/**
	 * Built from the filtered list, so skipped items add no SKU, and duplicate SKUs collapse into
	 * one entry.
	 */
	public static Set<String> getAllSkus(Context context){
		List<LibraryItem> libItems = fetchAllLibraryItems(context);
		Set<String> allSkus = new HashSet<String>();
		for( LibraryItem libItem : libItems )
		{
			allSkus.add(libItem.getSku());
		}
		return allSkus;
	}
	
	/**
	 * Returns null when the cursor is null or no row has this tag; because tag is the primary key,
	 * at most one row can match.
	 */
	public static LibraryItem fetchLibraryItem(Context context, String tag){
		LibraryItem libItem = null;
		Uri uri = DbContentProvider.uriForPath("LibraryItems");
		String[] args = {tag};
		Cursor cursor = context.getContentResolver().query(uri, LIBRARY_ITEM_COLUMNS, "tag=?", args, null);
		if (cursor != null)
		{
			try
		    {
		        if( cursor.moveToFirst() )
		        {
					libItem = makeLibraryItem(cursor);
		        }
		    }finally{
		    	cursor.close();
		    }
		}
		Log.d(Data.APP_ID, "fetchLibraryItem for " + tag + " returning " + libItem);
		return libItem;
	}
	
	/**
	 * Inserting a tag that already exists is rejected by the primary key on tag.
	 */
	public static void addLibraryItemDefinition(Context context, LibraryItem libItem) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("itemCode", libItem.getItemCode());
		contentValues.put("minAppVersion", libItem.getMinAppVersion());
		contentValues.put("tag", libItem.getTag());
		contentValues.put("displayName", libItem.getDisplayName());
		contentValues.put("downloaded", libItem.isDownloaded() ? 1 : 0);

		context.getContentResolver().insert(DbContentProvider.uriForPath("LibraryItems"), contentValues);
	}
	
	/**
	 * tag is the match key and is not changed; downloaded is left out, so its current value is
	 * kept.
	 */
	public static long updateLibraryItemDefinition(Context context, LibraryItem libItem) {
		Log.d(Data.APP_ID, "updating premium set definition for " + libItem);
		ContentValues contentValues = new ContentValues();
		contentValues.put("itemCode", libItem.getItemCode());
		contentValues.put("minAppVersion", libItem.getMinAppVersion());
		contentValues.put("displayName", libItem.getDisplayName());
		String args[] = { libItem.getTag() };
		return context.getContentResolver().update(DbContentProvider.uriForPath("LibraryItems"), contentValues, "tag=?", args);
	}
	
	/**
	 * Sets downloaded to 1 for the row whose tag matches; markAvailable below sets it back to 0.
	 */
	public static long markDownloaded(Context context, LibraryItem libItem){
		ContentValues contentValues = new ContentValues();
		contentValues.put("downloaded", 1);
		String args[] = { libItem.getTag() };
		return context.getContentResolver().update(DbContentProvider.uriForPath("LibraryItems"), contentValues, "tag=?", args);
	}
	
	public static long markAvailable(Context context, LibraryItem libItem) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("downloaded", 0);
		String args[] = { libItem.getTag() };
		return context.getContentResolver().update(DbContentProvider.uriForPath("LibraryItems"), contentValues, "tag=?", args);
	}
	
	/**
	 * True when any Deck row has this exact title; any exception is logged and gives false.
	 */
	public static boolean deckWithTitleExists(Context context, String title)
	{
		boolean result = false;
        try
        {    		
    		String[] args = {title};
    		String[] cols = {"title"};
    		Uri uri = DbContentProvider.uriForPath("Deck");
        	Cursor cursor = context.getContentResolver().query(uri,  cols, "title=?", args, null);
        	try {
        		result = cursor.moveToFirst();
        	} finally {
           		cursor.close();
        	}
    	}catch(Throwable e){
    		Log.e(Data.APP_ID, "titleExists Failed: " + e, e);
    	}
    	return result;
	}

}
