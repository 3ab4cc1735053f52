/*
 * Topic picker that routes purchases through an in-app-purchase helper obtained from Application
 * in onCreate. The helper is fed the lifecycle events, activity results and dialog requests, while
 * its observer refreshes the UI when purchases change and shows complaints as long toasts.
 * onDestroy releases the helper and clears the field.
 */
package com.selretro.lippincott;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.selretro.utils.IAPActivityHelperInterface;

public class BuyMoreTopicPickerActivity extends TopicPickerActivity implements View.OnClickListener {
	//////////////////////////////////////////////////
	// Members
	private IAPActivityHelperInterface iapHelper = null;
	
	//////////////////////////////////////////////////
	// Methods
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(Data.APP_ID, "BuyMoreTopicPickerActivity.onCreate <<<<<<---------------------------------------------");
		super.onCreate(savedInstanceState);
		
		Log.d(Data.APP_ID, "BuyMoreTopicPickerActivity.onCreate about to call IAPActivityHelperInterface.createInstance.");
		// Captured so the anonymous observer can use this activity as the Toast context.
		final BuyMoreTopicPickerActivity activity = this;
		iapHelper = Application.createIAPActivityHelper(this, new IAPObserverClass(){
			public void onIapChange() {
				refreshUiOnIapChange();
			}
			public void complain(String complaint) {
		        Toast.makeText(activity, complaint, Toast.LENGTH_LONG).show();
			}
		});
		Log.d(Data.APP_ID, "BuyMoreTopicPickerActivity.onCreate created iapHelper is " + iapHelper);
		// Initialised only after super.onCreate has built the topic picker.
		iapHelper.onCreate(this);
		Log.d(Data.APP_ID, "BuyMoreTopicPickerActivity.onCreate called iapHelper.onCreate ");
	}

	@Override
	protected void onDestroy() {
		Log.d(Data.APP_ID, "BuyMoreTopicPickerActivity.onDestory called");
		super.onDestroy();
		iapHelper.onDestroy();
		iapHelper = null;
		Log.d(Data.APP_ID, "BuyMoreTopicPickerActivity.onDestory set iapHelper to null!!!!!!!!!!!!!");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		iapHelper.onStart(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Purchase flow results go to the helper without calling super.
		iapHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void startPurchaseRequest(String skuBase) {
		// The SKU sent is the Application SKU base followed by the current library item tag stored
		// in Data under curLibItem.
		String curLibItemTag = Data.readVar("curLibItem");
		iapHelper.startPurchaseRequest(this, Application.getSkuBase()+curLibItemTag);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Log.d(Data.APP_ID, "onCreateDialog for id="+id);
		// Dialog ids are resolved entirely by the helper.
		return iapHelper.onCreateDialog(this, id);
	}
	
}
