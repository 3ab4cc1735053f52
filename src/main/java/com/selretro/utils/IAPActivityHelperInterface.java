package com.selretro.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Interface for the "client" part of in-app billing processing.
 * Implementations are created by class name through createInstance()
 * and report back to the IAPObserver.
 */
public abstract class IAPActivityHelperInterface {
	
	/**
	 * Stays null until setObserver is called; subclasses must allow for that before reporting.
	 */
	protected IAPObserver observer = null;
	
	public void setObserver (IAPObserver observer) {
		this.observer = observer;
	}
	
	/**
	 * Initialize the components of the in-app billing library.
	 * @param context the context of the current activity
	 */
	public void onCreate(Context context) {
		
	}
	
	/**
	 * Clean up loose ends.
	 */
	public void onDestroy() {
		
	}

	///////////////////////////////////////////////////////////////////////
	//
	// install support
	//
	///////////////////////////////////////////////////////////////////////
	
	/**
	 * Mark an application key as having been purchased.
	 * @param context the context of this node in the Tree
	 * @param appKeyPurchased the sku of the app item to record as being purchased
	 */
	public abstract void onSkuPurchased(Context context, String appKeyPurchased) 
	throws UnsupportedEncodingException, IOException;
	
	/*
	 * Refresh the marketplace inventory
	 */
	public abstract void refreshInventory(Context context);
	
	/**
	 * The default ignores results; subclasses that launch purchase flows override it to see the
	 * outcome.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	/**
	 * Start a purchase request to the appstore
	 * @param activity the activity starting the purchase
	 * @param sku the SKU to be purchased
	 */
	public abstract void startPurchaseRequest (final Activity activity, final String sku);
		
	///////////////////////////////////////////////////////////////////////
	//
	// dialog support
	//
	///////////////////////////////////////////////////////////////////////
	
	/**
	 * Called by the abstraction class in order to get an instance of the dialog
	 * for the installation process.
	 * @return the dialog for the given id, or null if there is none
	 */
	public Dialog onCreateDialog (Activity activity, int id) {
		// The default supplies no dialog, so callers must handle null.
		return null;
	}
	
	
	///////////////////////////////////////////////////////////////////////
	//
	// utility methods
	//
	///////////////////////////////////////////////////////////////////////
	
	public void onStart(Context context){
		
	}
	
    /**
     * Loads the class by name and needs a public no-argument constructor. Any failure, including a
     * missing class or a class that is not a subclass, is caught and reported as null, so callers
     * must check for null.
     */
    public static IAPActivityHelperInterface createInstance(final String className, IAPObserver observer) { 
    	IAPActivityHelperInterface helper = null;
        try {
            Class<?> helperClass = Class.forName(className);
            // The cast throws ClassCastException when the named class does not extend this type;
            // the catch below turns that into a null return.
            helper = (IAPActivityHelperInterface)helperClass.newInstance();
            // The observer is set only after construction, so a subclass constructor still sees a
            // null observer.
            helper.setObserver(observer);
        } catch (Throwable e) {
            e.printStackTrace();
            helper = null;
        }
        return helper;
    }
    
}
