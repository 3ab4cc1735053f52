package com.selretro.googleiab;

/**
 * Stand-in for a SKU's store listing; the stand-in store lists none.
 */
public class SkuDetails {
	private String title;
	private String description;
	private String price;

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getPrice() {
		return price;
	}
}
