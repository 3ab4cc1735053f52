/*
 * Describes one content pack from a remote catalog and derives the pack's URLs, store SKU and
 * archive password from its tag. getAvailablePacks downloads the catalog text, skips lines
 * starting with '#', and passes each remaining line to createFromString. createFromString parses
 * tab-separated fields into an item that starts neither purchased nor downloaded. compareTo orders
 * downloaded packs ahead of the rest, then sorts by display name.
 */
package com.selretro.lippincott;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class LibraryItem implements Serializable, Comparable<LibraryItem>{
	private static final long serialVersionUID = 1L;
	public static final int CODE_DISABLE = 0;
	public static final int CODE_NORMAL = 1;
	public static final int CODE_PROMO = 2;   //  no purchase required
	
	private int itemCode;   //  see CODE_* constants
	private float minAppVersion;
	private String tag;
	private String displayName;    //  displayed to user
	private boolean purchased;
	private boolean downloaded;
	
	public LibraryItem(int itemCode, float minAppVersion, String tag,
			String displayName, boolean purchased, boolean downloaded) {
		this.itemCode = itemCode;
		this.minAppVersion = minAppVersion;
		this.tag = tag;
		// String.replace removes every occurrence, not only a leading one; a null displayName
		// throws NullPointerException here.
		this.displayName = displayName.replace("iPad/", "");    // strip "iPad/" from the name
		this.purchased = purchased;
		this.downloaded = downloaded;
	}

	@Override
	public String toString() {
		return "LibraryItem itemCode=" + itemCode + " minAppVersion="
				+ minAppVersion + " tag=" + tag + " displayName="
				+ displayName + " purchased=" + purchased + " downloaded="
				+ downloaded;
	}


	public boolean isPurchased() {
		return purchased;
	}
	public boolean isDownloaded() {
		return downloaded;
	}
	
	public boolean productInfoEqual(LibraryItem set) {   //  does not compare purchased/downloaded state
		return itemCode == set.itemCode &&
				minAppVersion == set.minAppVersion &&
				tag.equals(set.getTag()) &&
				displayName.equals(set.displayName);
	}
	
	/**
	 * Expects at least four tab-separated fields: code, minimum version, tag and name; any further
	 * fields are ignored. It returns null when there are fewer fields or a number fails to parse.
	 * Example: "2\t1.5\tabc\tiPad/Name" yields code 2 (CODE_PROMO, so isFree is true), version
	 * 1.5, tag abc and name Name.
	 */
	public static LibraryItem createFromString(String delimitedDef) {
		LibraryItem  r = null;
		String[] parts = delimitedDef.split("\\t");   //  split on tab characters
		if (parts.length >= 4) {
			try {
				int itemCode = Integer.parseInt(parts[0]);
				float minver = Float.parseFloat(parts[1]);
				String tag = parts[2];
				String name = parts[3];
				r = new LibraryItem(itemCode,minver,tag,name,false,false);
			} catch (Exception x) {
				x.printStackTrace();
			}
		}

		return r;
	}

	public int getItemCode() {
		return itemCode;
	}

	public boolean isFree() {
		return getItemCode() == CODE_PROMO;
	}
	
	public float getMinAppVersion() {
		return minAppVersion;
	}

	public String getTag() {
		return tag;
	}
	
	/**
	 * Joins the application's SKU base and the tag directly, with no separator.
	 */
	public String getSku() {
		return Application.getSkuBase() + getTag();
	}
	public String getDisplayName() {
		return displayName;
	}
	
	/**
	 * Unlike getIconURL, a malformed URL is thrown to the caller rather than logged and returned
	 * as null.
	 */
	public URL getMaterialsURL() throws MalformedURLException {
		String theUrl = Application.getPremiumSetBaseUrl() + "materials." + getTag() + ".zip";
		return new URL(theUrl);
	}
	public URL getIconURL() {
		String theUrl = Application.getPremiumSetBaseUrl() + "icon." + getTag() + ".png";
		URL r = null;
		try {
			r = new URL(theUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return r;
	}
	/**
	 * Adds up each character's offset from '0' over "materials." plus the tag, then multiplies the
	 * sum by the application multiplier. A digit adds its own value ('7' adds 7), '.' adds -2 and
	 * letters add larger amounts, so the result depends only on the tag.
	 */
	public String getPassword() {
		String s="materials." + getTag();
		int sum = 0;
		for (int i=0; i<s.length(); i++) {
			char ch = s.charAt(i);
			sum += (ch-0x30);
		}
		String result = Integer.toString(sum * Application.getPasswordMultiplier());
		return result;
	}
	
	/**
	 * Returns whatever was parsed before any network or read error, so a failure yields an empty
	 * or partial list rather than an exception. Lines that createFromString rejects are dropped.
	 */
	public static List<LibraryItem> getAvailablePacks() {
		List<LibraryItem> sets = new ArrayList<LibraryItem>();
		try {
			URL url = new URL(Application.getAvailableSetsUrl());
			URLConnection urlConn = url.openConnection();
			urlConn.setDoInput(true);
			urlConn.setDoOutput(true);
			urlConn.setUseCaches(false);
			
			BufferedReader in = new BufferedReader(
					new InputStreamReader(urlConn.getInputStream(), "UTF-8"));
			while (true) {
				String line = in.readLine();
				if (line == null)
					break;
				if (!line.startsWith("#")) {
					LibraryItem newSet = LibraryItem.createFromString(line);
					if (newSet != null) {
						sets.add(newSet);
					}
				}
			}
			in.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return sets;
	}

	@Override
	public int compareTo(LibraryItem arg0) {
		// A null argument leaves -1, placing this item before it.
		int result = -1;
		if (null != arg0) {
			if (arg0.isDownloaded() != this.isDownloaded()) {   //  sort downloaded sets ahead of the one's that are not
				result = this.isDownloaded() ? -1 : 1;
			} else
				result = this.getDisplayName().compareTo(arg0.getDisplayName());
		}
		return result;
	}
}
