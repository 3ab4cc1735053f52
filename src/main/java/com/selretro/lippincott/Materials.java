package com.selretro.lippincott;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads the per-item materials (colors, title image, option list, categories, context tabs) from
 * the "materials.<itemTag>" folder under the temp directory; every file is optional, and a missing
 * or unreadable one leaves that part at its default.
 */
public class Materials {

	/**
	 * Single-slot cache: only the most recently requested item tag is kept, so switching tags
	 * reloads every file and drops the old instance.
	 */
	static String cachedMaterialsItemTag = null;
	static Materials cachedMaterials = null;
	
	private String itemTag;

	private int color1 = Color.BLACK;
	private int color2 = Color.BLUE;
	private Bitmap titleBitmap = null; 
	private ArrayList<String> moreOptions = null;
	private ArrayList<Topic> categories = null;
	private HashMap<String,ContextTab> contextTabs = null;
	
    /** constructor */
    private Materials(String thisItemTag) {
    	Log.d(Data.APP_ID, "constructing Materials object for " + thisItemTag);
		itemTag = thisItemTag;

		// load the mainImage
		if (Application.getMainImageFilename().length() > 0) {
			File file = new File(getMaterialFilename(Application.getMainImageFilename()));
			titleBitmap = AndroidUtils.loadBitmapFromFile(file);
		}
		
		// load the basecolor file
		parseBaseColorFile();
		
		// load the more options file
		parseMoreOptions();
		
		// load the categories file
		parseCategories();
		
		// load the context tabs file
		parseContextTabs();
    }
    
    /** accessor for cached Material object for an item */
    static public Materials getInstance(String thisItemTag) {
    	// A new tag replaces the cache, so alternating between two tags rebuilds the object on
    	// each call. A null tag throws here once the cache is filled.
    	if ((cachedMaterials == null) || (!thisItemTag.equals(cachedMaterialsItemTag))) {
    		cachedMaterials = new Materials(thisItemTag);
    		cachedMaterialsItemTag = thisItemTag;
    	}
    	return cachedMaterials;
    }

    /** utility function to get the base path for materials */
    private static String getMaterialFilename(String itemTag, String filename) {
    	// Builds a path like "<temp>/materials.<itemTag>/<filename>"; the static form lets
    	// getDbFilename work without an instance.
    	return AndroidUtils.getTempFilename("/materials." + itemTag + "/" + filename);
    }

    /** utility function to get the base path for materials */
    private String getMaterialFilename(String filename) {
    	return getMaterialFilename(itemTag, filename);
    }

    /** load the basecolor file and set color1 and color2 */
    private void parseBaseColorFile() {
    	String baseColorFilename = getMaterialFilename("basecolor.txt");
		try {
			// A missing basecolor.txt raises FileNotFoundException, an IOException, so both colors
			// keep their defaults of black and blue; a line that is not numbers leaves its colour and
			// any after it at their defaults.
			FileInputStream stream = new FileInputStream(new File(baseColorFilename));
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream, Charset.forName("UTF-8")));

			// first line is background color - top of gradient background if there is one
			color1 = getColor(bufferedReader.readLine(), color1);
			
			// 2nd line is the text color
			color2 = getColor(bufferedReader.readLine(), color2);
			bufferedReader.close();
			
	 	} catch(IOException | NumberFormatException e) {
			e.printStackTrace();
		}
    }
    
    /** load moreoptions.txt from the materials folder.
     * It has a list of lines in the format: Name,Value */
    private void parseMoreOptions() {
		Log.d(Data.APP_ID, "starting parseMoreOptions");
		String filename = getMaterialFilename("moreoptions.txt");
		// The list is created before the read, so it is never null, even when the file is missing.
		moreOptions = new ArrayList<String>();
		
		try {
			FileInputStream stream = new FileInputStream(new File(filename));

			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream, Charset.forName("UTF-8")));

			String nextLine = bufferedReader.readLine();
			while (nextLine != null) {
				Log.d(Data.APP_ID, " read line >>>>" + nextLine + "<<<<");
				// Any line that contains "METHODCALL" anywhere is dropped, not just one that
				// starts with it.
				if (nextLine.contains("METHODCALL")) {
					Log.d(Data.APP_ID, "    ignoring METHODCALL line");
				} else {					
					// add the result to the array list 
					moreOptions.add(nextLine);
				}
				nextLine = bufferedReader.readLine();
			}
			bufferedReader.close();
		} catch (IOException e) {
    		e.printStackTrace();
    	}
		// An empty or missing file still yields one entry, so callers always get at least the
		// About page.
		if (moreOptions.size() == 0) {
			// if there are no moreoptions, then add a default one
			moreOptions.add("About,About.html");
		}
		Log.d(Data.APP_ID, " moreOptions contains " + moreOptions.size());
    }
    
    /** load categories.txt from the materials folder.
     * It has a list of lines in the format: Name,Value */
    private void parseCategories() {
		Log.d(Data.APP_ID, "starting parseCategories");
		String filename = getMaterialFilename("categories.txt");
		categories = new ArrayList<Topic>();
		
		try {
			FileInputStream stream = new FileInputStream(new File(filename));

			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream, Charset.forName("UTF-8")));

	    	// <categoryName>,<categoryId>
			String nextLine = bufferedReader.readLine();
			int lineNum = 0;
			while (nextLine != null) {
				lineNum++;
				// Lines are numbered from 1 and blank lines still count, because split on an empty
				// string gives one empty cell. An empty line therefore adds a Topic with an empty
				// name.
				String[] cells = nextLine.split(",");	
				if (cells.length > 0) {
					String name = cells[0];
					// Without a valid numeric second cell the id falls back to the line number;
					// "Anatomy,x" on line 3 gives id 3. Such ids can collide with explicit ones.
					int id = lineNum;
					if (cells.length > 1) {
						try {
							id = Integer.parseInt(cells[1]);
						} catch (Exception e) {
							// ignore and default to lineNum
						}
					}
					categories.add(new Topic(id, name));
				}
				nextLine = bufferedReader.readLine();
			}
			bufferedReader.close();
		} catch (IOException e) {
    		e.printStackTrace();
    	}
		Log.d(Data.APP_ID, " categories contains " + categories.size());
    }

    /** load contexttabs.txt from the materials folder.
     * It has a list of lines in the format: ContextItem-key:(<label-text>,<image-name>,<filename>;)*
     * Sets up contextTabs hashmap */
    private void parseContextTabs() {
		Log.d(Data.APP_ID, "starting parseContextTabs");
		String filename = getMaterialFilename("contexttabs.txt");
		contextTabs = new HashMap<String,ContextTab>();
		
		try {
			FileInputStream stream = new FileInputStream(new File(filename));

			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream, Charset.forName("UTF-8")));

	    	// <ContextItem-key>:(<label-text>,<image-name>,<filename>;)*
			String nextLine = bufferedReader.readLine();
			while (nextLine != null) {
				Log.d(Data.APP_ID, " read line >>>>" + nextLine + "<<<<");
				// read contextItem key
				String[] parms = nextLine.split(":");	
				if (parms.length > 1) {
					String contextKey = parms[0];
					parms = parms[1].split(";");
					int num = parms.length;
					for (int ii = 0; ii < num; ii++) {
						// each item needs at least four fields; fields 1-3 are <label-text>,<image-name>,<filename>
						String[] itemParms = parms[ii].split(",");
						// Field 0 of each item is skipped, and the tab is built from fields 1 to
						// 3.
						if (itemParms.length >= 4) {
							
							ContextTab contextTab = new ContextTab(itemParms[1],itemParms[2],itemParms[3]);
							// Each key holds one tab only, so when a line lists several items, or
							// a key repeats, the last valid item wins.
							contextTabs.put(contextKey,contextTab);
						}
					}
				}
				nextLine = bufferedReader.readLine();
			}
			bufferedReader.close();
		} catch (IOException e) {
    		e.printStackTrace();
    	}
    }

    /** return the context class for the Context tabs associated with dataSetId */
    public ContextTab getContextTabs(String dataSetId) {
    	// Returns null for a data set with no entry in contexttabs.txt.
    	return contextTabs.get(dataSetId);
    }

    /** get an int value by parsing an RGB text value */
    private int getColor(String text, int defaultValue) {
    	
		if (text != null) {
			String[] cells = text.split(",");
			// Expects fractional components from 0 to 1, such as "0.5,0.5,1" giving ARGB
			// (255,127,127,255). Alpha defaults to fully opaque. A non-numeric cell throws
			// NumberFormatException, which parseBaseColorFile catches.
			if (cells.length >= 3) {
				int r = getVal255(cells[0]);
				int g = getVal255(cells[1]);
				int b = getVal255(cells[2]);
				int a = 255;
				if (cells.length >= 4)
					a = getVal255(cells[3]);
				defaultValue = Color.argb(a,r,g,b);
			}
		}
		
		return defaultValue;
    }
    
    /** return a value from 0 - 255 for strings like .5 */
    private int getVal255(String val) {
    	float fval = Float.parseFloat(val);
    	// Truncates, not rounds: 0.5 becomes 127. Values above 1 or below 0 are not clamped.
    	return (int)(255.0f * fval);
    }

    /** get the filename of the materials database for this product */
    public static String getDbFilename(Context context, String itemTag) {
    	String filename = context.getResources().getString(R.string.materialsDataBaseFilename);
    	filename = getMaterialFilename(itemTag, filename);
		return filename;
    }
	
	/**************************************************************************************
	 * accessors for data in class
	 **************************************************************************************/
	/** return color1 */
	public int getColor1() {
		return color1;
	}
	
	/** return color2 */
	public int getColor2() {
		return color2;
	}
	
	/** return the title bitmap - null if there isn't one */
	public Bitmap getTitleBitmap() {
		Log.d(Data.APP_ID, "getTitleBitmap returning " + titleBitmap);
		return titleBitmap;
	}
	
	/** return more options array */
	public ArrayList<String> getMoreOptions() {
		return moreOptions;
	}	

	/** return categories array */
	public ArrayList<Topic> getCategories() {
		return categories;
	}	

	/* *******************************************************************************************************
	 * Utility functions
	 */
	
	// show a page from the materials folder in a web view
	public void showMaterialInfoPage(Activity activity, String filename) {
		Log.d(Data.APP_ID, "showMaterialInfoPage useBackgroundColor = " + 
				 Application.useBackgroundColor());
		String url;
		String title;
		// anything containing "://" is used as is, without the materials folder prefix
		if (filename.contains("://")) {
			url = "";
			title = filename;
		} else {
			// Uses the static cached tag, not this instance's itemTag, so it relies on this object
			// being the cached one.
			url = "file://" + AndroidUtils.getTempFilename("/materials." 
					+ cachedMaterialsItemTag + "/");
			title = AndroidUtils.getTempFilename("/materials." 
					+ cachedMaterialsItemTag + "/" + filename);
		}
		
		if (Application.useBackgroundColor()) {
			// The color goes over as a decimal signed int string; opaque colors come out negative,
			// for example "-16777216" for black.
			String colorString = Integer.toString(getColor2());
			WebViewActivity.showWebView(activity, url, title, 0, colorString);
		} else {
			WebViewActivity.showWebView(activity, url, title, 0, R.drawable.gradient1 // backgroundGradient
					);
		}
	}

	/** context info
	 */
	class ContextTab {
		String title;
		String imageName;
		String fileName;
		
		ContextTab(String thisTitle, String thisImageName, String thisFileName) {
			title = thisTitle;
			imageName = thisImageName;
			fileName = thisFileName;
		}
		
		String getTitle() { return title; }
		
		String getImageName() { return imageName; }

		String getFileName() { return fileName; }
		
	}
	
}
