package com.selretro.utils;

import android.content.Context;

import java.io.IOException;
import java.util.Set;

/**
 * Callback surface that billing helpers use to read configuration and to record purchase state in
 * the host application.
 */
public interface IAPObserver {

	public abstract void onIapChange();

	/**
	 * Create a tag for an entry in the tree
	 * @return the tag string
	 */
	public abstract String getCurLibItemTag();

	public abstract String getLicenseKey();

	/**
	 * Get the base SKU. This will depend on the package
	 * name of the application installed.
	 * @return the base SKU value
	 */
	public abstract String getSkuBase();

	/**
	 * Stored as a String; setPriorPurchaseOffset may throw IOException, so persisting it can fail.
	 */
	public abstract String getPriorPurchaseOffset();

	public abstract void setPriorPurchaseOffset(String prior) throws IOException;

	public abstract void complain(String msg);

	/**
	 * Called with marketplace details for one SKU; price is a display string, not a number.
	 */
	public abstract void updateSkuDetails(String sku, String title, String description, String price);

	public abstract void deletePurchase(Context context, String sku);

	public abstract void markSkuPurchased(Context context, String sku);

	/**
	 * The set of SKUs the helper should check or restore for the given context.
	 */
	public abstract Set<String> getAllSkus(Context context);

}
