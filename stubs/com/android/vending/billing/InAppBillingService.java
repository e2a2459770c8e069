/*
 * Stand-in for Google Play's in-app billing service, which is not served and is not rebuilt.
 * It answers unpaid: a buy flow comes back not paid and nothing is owned, unless a test's own
 * call to markBought says that the store takes that product's payment.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class InAppBillingService {
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	static final String EXTRA_PRODUCT_ID = "productId";

	private static final Set<String> bought = new LinkedHashSet<String>();

	/** For tests only: the store takes the payment for productId, and it is owned from then on. */
	public static void markBought(String productId) {
		bought.add(productId);
	}

	/** The store's buy screen for productId, to start for a result. */
	public static Intent getBuyIntent(Context context, String productId) {
		return new Intent(context, BuyActivity.class).putExtra(EXTRA_PRODUCT_ID, productId);
	}

	/** The products owned. */
	public static ArrayList<String> getPurchases(Context context) {
		return new ArrayList<String>(bought);
	}

	/** The buy screen: finishes at once, paid only for a product marked bought. */
	public static class BuyActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			String productId = getIntent().getStringExtra(EXTRA_PRODUCT_ID);
			Intent data = new Intent();
			if (bought.contains(productId)) {
				data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
				data.putExtra(INAPP_PURCHASE_DATA, "{\"productId\":\"" + productId + "\",\"packageName\":\""
						+ getPackageName() + "\",\"purchaseState\":0}");
				data.putExtra(INAPP_DATA_SIGNATURE, "unsigned");
				setResult(RESULT_OK, data);
			} else {
				data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_USER_CANCELED);
				setResult(RESULT_CANCELED, data);
			}
			finish();
		}
	}
}
