package com.norvilix.tomokidsPororoKor.purchase;

import android.app.Activity;
import android.content.Intent;

import com.norvilix.tomokidsPororoKor.config.AppAgent;

/**
 * The purchase of a store with no in-app flow: every call does nothing. getPurchase gives the
 * store's own purchase where it has one.
 */
public class BasePurchase implements IPurchase {
	protected final Activity activity;

	protected BasePurchase(Activity activity) {
		this.activity = activity;
	}

	public static IPurchase getPurchase(Activity activity) {
		if (AppAgent.MARKET_GOOGLE.equals(AppAgent.Market))
			return new GooglePurchase(activity);
		return new BasePurchase(activity);
	}

	@Override
	public void purchase(String param) {
	}

	@Override
	public void restore() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
