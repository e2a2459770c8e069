/*
 * Request codes for activity results, covering three purchase flows and the two content players,
 * each with a distinct value.
 */
package com.norvilix.tomokidsPororoKor.util;

public class Constants {
	public static final int REQUEST_CODE_PURCHASE = 10001;
	public static final int REQUEST_CODE_SUBSCRIPTION = 10002;
	public static final int REQUEST_CODE_RESTORE = 10003;
	
	public static final int REQUESTCODE_WELRIREX_PLAYER = 1008;
	public static final int REQUESTCODE_ANGEL_PLAYER = 1009;
}
