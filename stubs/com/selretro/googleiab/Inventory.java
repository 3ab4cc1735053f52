package com.selretro.googleiab;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the billing helper's inventory: the user's purchases by SKU. The stand-in store
 * lists no SKU details.
 */
public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	public SkuDetails getSkuDetails(String sku) {
		return null;
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
