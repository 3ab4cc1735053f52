package com.selretro.googleiab;

/**
 * Stand-in for the billing helper's record of one owned SKU.
 */
public class Purchase {
	private final String sku;

	Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
