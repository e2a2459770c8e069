/*
 * What every store purchase offers; BasePurchase.getPurchase picks one.
 */
package com.norvilix.tomokidsPororoKor.purchase;

import android.content.Intent;

public interface IPurchase {
	void purchase(String param);

	void restore();

	void onActivityResult(int requestCode, int resultCode, Intent data);
}
