/*
 * Buys and restores through Google Play in-app billing for the Unity game. purchase opens the buy
 * screen for a result, restore tells Unity of each owned product, and onActivityResult, fed by the
 * host activity, turns a paid result into a success message. The purchase data and its signature
 * are kept in AppAgent.
 */
package com.norvilix.tomokidsPororoKor.purchase;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;
import com.norvilix.tomokidsPororoKor.config.AppAgent;
import com.norvilix.tomokidsPororoKor.external.UnityMessage;
import com.norvilix.tomokidsPororoKor.util.Constants;
import com.norvilix.tomokidsPororoKor.util.ULog;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play's in-app billing: the store's buy screen answers through onActivityResult.
 */
public class GooglePurchase extends BasePurchase {
	private static final String TAG = "GooglePurchase";

	GooglePurchase(Activity activity) {
		super(activity);
	}

	@Override
	public void purchase(String productId) {
		// The request code is how onActivityResult tells its own result apart from others.
		activity.startActivityForResult(InAppBillingService.getBuyIntent(activity, productId),
				Constants.REQUEST_CODE_PURCHASE);
	}

	@Override
	public void restore() {
		// Sends one PURCHASE_RESTORE message per product that getPurchases lists, and none when it
		// lists none.
		for (String productId : InAppBillingService.getPurchases(activity))
			UnityPlayer.UnitySendMessage(UnityMessage.NATIVE_MANAGER, UnityMessage.PURCHASE_RESTORE, productId);
	}

	/**
	 * Only a paid result (RESULT_OK with response code 0) keeps the purchase and reaches Unity.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != Constants.REQUEST_CODE_PURCHASE || resultCode != Activity.RESULT_OK || data == null
				|| data.getIntExtra(InAppBillingService.RESPONSE_CODE, -1) != InAppBillingService.BILLING_RESPONSE_RESULT_OK)
			return;
		String purchaseData = data.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA);
		try {
			String productId = new JSONObject(purchaseData).getString("productId");
			// Stored only after productId parses, so bad JSON leaves the earlier purchase in
			// AppAgent.
			AppAgent.purchaseData = purchaseData;
			AppAgent.dataSignature = data.getStringExtra(InAppBillingService.INAPP_DATA_SIGNATURE);
			UnityPlayer.UnitySendMessage(UnityMessage.NATIVE_MANAGER, UnityMessage.PURCHASE_SUCCESS, productId);
		} catch (JSONException e) {
			ULog.e(TAG, "bad purchase data: " + purchaseData);
		}
	}
}
