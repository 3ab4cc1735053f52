/*
 * Implements the persistence side of IAPObserver. The purchase offset and current item tag are
 * read from and saved to Data vars, the sku base and license key come from Application, and
 * purchase records go through DbClient. The class is abstract, so a subclass is needed to use it.
 */
package com.selretro.lippincott;

import android.content.Context;
import android.util.Log;

import com.selretro.utils.IAPObserver;

import java.io.IOException;
import java.util.Set;

public abstract class IAPObserverClass implements IAPObserver {

	@Override
	public String getPriorPurchaseOffset() {
		return Data.readVar("priorPurchaseOffset");
	}

	@Override
	public void setPriorPurchaseOffset(String newValue) throws IOException {
		Data.saveVar("priorPurchaseOffset",newValue);
	}

	@Override
	public String getCurLibItemTag() {
		return Data.readVar("curLibItem");
	}	
	
	@Override
	public String getSkuBase(){
		return Application.getSkuBase();
	}

	@Override
	public void updateSkuDetails(String skuKey, String title, String desc, String price){
	}

	@Override
	public void markSkuPurchased(Context context, String skuKey){
		Log.d(Data.APP_ID,"IAPObserverClass.markSkuPurchased for sku="+skuKey);
		DbClient.markSkuPurchased(context, skuKey);
	}
	
	@Override
	public void deletePurchase(Context context, String skuKey){
		DbClient.deletePurchase(context, skuKey);
	}

	@Override
	public String getLicenseKey() {
		return Application.getLicenseKey();
	}

	@Override
	public Set<String> getAllSkus(Context context) {
		return DbClient.getAllSkus(context);
	}
}
