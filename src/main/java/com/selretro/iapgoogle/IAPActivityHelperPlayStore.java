package com.selretro.iapgoogle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.selretro.googleiab.IabHelper;
import com.selretro.googleiab.IabResult;
import com.selretro.googleiab.Inventory;
import com.selretro.googleiab.Purchase;
import com.selretro.googleiab.SkuDetails;
import com.selretro.utils.IAPActivityHelperInterface;

import java.util.Set;

public class IAPActivityHelperPlayStore extends IAPActivityHelperInterface {

	// The helper object
	IabHelper mHelper;

	// (arbitrary) request code
	static final int RC_REQUEST = 10001;

	// The action listener for when purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;

	// The listener for when the inventory query is finished
	IabHelper.QueryInventoryFinishedListener gotInventoryListener = null;

	@Override
	public void onCreate(final Context context) {
		String base64EncodedPublicKey = observer.getLicenseKey();

		// Create the helper, passing it our context and the public key to
		// verify signatures with
		mHelper = new IabHelper(context, base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(true);

		// Updates sku details and purchases from the queried inventory
		gotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result,
					Inventory inventory) {

				// Have we been disposed of in the meantime? If so, quit.
				Log.d("iap", "Query inventory finished.");
				// onDestroy nulls mHelper, so a query finishing after disposal is dropped here
				// before touching the observer.
				if (mHelper == null)
					return;

				// Is it a failure?
				if (result.isFailure()) {
					observer.complain("Failed to query inventory: " + result);
					return;
				}

				Log.d("iap", "Query inventory was successful.");

				// do we have all the products?
				Set<String> skus = observer.getAllSkus(context);
				Log.d("iap", "getAllSkus returned " + skus.size() + " skus");
				// Every known sku is checked on each query, so owned skus reach onSkuPurchased
				// again each time; markSkuPurchased must accept repeats.
				for (String sku : skus) {
					SkuDetails details = inventory.getSkuDetails(sku);
					if (details != null) {
						observer.updateSkuDetails(sku, details.getTitle(),
								details.getDescription(), details.getPrice());
					} else {
						Log.e("iap", "did not find skudetails for " + sku
								+ " in inventory");
					}
					Purchase purchase = inventory.getPurchase(sku);
					if (purchase != null && verifyDeveloperPayload(purchase)) {
						Log.d("iap", "calling onSkuPurchased for " + sku);
						onSkuPurchased(context, sku);
					} else {
						Log.d("iap", "sku " + sku + " not purchased");
					}
				}
				// The observer is notified once per successful query, even if nothing changed.
				updateUi();
				Log.d("iap", "Initial inventory query finished; enabling main UI.");
			}
		};

		mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(IabResult result,
					Purchase purchase) {
				Log.d("iapgoogle", "Purchase finished: " + result
						+ ", purchase: " + purchase);

				if (result.isFailure()) {
					// Response 7 is reported as already owned; the inventory is queried again so
					// the owned sku gets recorded.
					if (result.getResponse() == 7) {
						refreshInventory(context);
						observer.complain("You already own this item");

					} else {
						observer.complain("Error purchasing: " + result);
					}
					return;
				}
				if (!verifyDeveloperPayload(purchase)) {
					observer.complain("Error purchasing. Authenticity verification failed.");
					return;
				}

				Log.d("iapgoogle",
						"Purchase successful.  sku=" + purchase.getSku());

				onSkuPurchased(context, purchase.getSku());
				updateUi();
			}
		};

		// Both listeners must exist before setup starts, because the setup callback queries
		// inventory with gotInventoryListener.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

			@Override
			public void onIabSetupFinished(IabResult result) {
				Log.d("iap", "Setup finished.");

				// On failure no query runs, so no sku is marked and updateUi is not called.
				if (!result.isSuccess()) {
					observer.complain("Problem setting up in-app billing: "
							+ result);
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null)
					return;

				// IAB is fully set up. Now, get an inventory of stuff we own.
				Log.d("iap", "Setup successful. Querying inventory.");
				mHelper.queryInventoryAsync(gotInventoryListener);
			}
		});

	}// end onCreate

	private String skuBeingPurchased = null;

	@Override
	public void startPurchaseRequest(final Activity context, String sku) {
		Log.d("iap", "startPurchaseRequest for " + sku + " mHelper=" + mHelper);
		skuBeingPurchased = sku;
		// If the helper refuses to start a flow, the user sees a toast and no listener fires.
		try {
			mHelper.launchPurchaseFlow(context, sku, RC_REQUEST,
					mPurchaseFinishedListener, "");
		} catch (IllegalStateException ex) {
			ex.printStackTrace();
			Toast.makeText(context, "In app purchases are temporarily not available.   Please try again.", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("iap", "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);
		// Results the helper does not claim go to the base class.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd perform
			// any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d("iap", "onActivityResult handled by mHelper");
		}
	}

	boolean verifyDeveloperPayload(Purchase p) {
		// the developer payload is not checked
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mHelper != null)
			mHelper.dispose();
		// Nulled after dispose so the setup and inventory listeners drop callbacks arriving later.
		mHelper = null;
	}

	/*
	 * Notifies the observer that the purchase state has changed.
	 */
	private void updateUi() {
		observer.onIapChange();
	}


	/*
	 * Records the purchase of the given sku with the observer.
	 */
	@Override
	public void onSkuPurchased(Context context, String sku) { 
		// Recording failures are shown as a toast and not rethrown, so callers continue to
		// updateUi.
		try {
			Log.d("iapgoogle", "InAppPurchaseActivity.onSkuPurchased for sku="
					+ sku + ".");
			observer.markSkuPurchased(context, sku);

		} catch (Exception e) {
			Toast.makeText(context, "Error recording purchase - "+e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void refreshInventory(Context context) {
		// An IllegalStateException is only logged; the inventory listener is then not called and
		// the UI is not refreshed.
		try {
			Log.d("iapgoogle", "refreshInventory");
			mHelper.queryInventoryAsync(gotInventoryListener);
		} catch (IllegalStateException ex) {
			ex.printStackTrace();
		}
	}
}
