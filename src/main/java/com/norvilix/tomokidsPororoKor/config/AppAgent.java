/*
 * Static settings shared across the app: market codes, the % separator for multi-part string
 * arguments, feature flags, and mutable fields filled at runtime.
 */
package com.norvilix.tomokidsPororoKor.config;

public class AppAgent {
	public static final String MARKET_GOOGLE = "G";
	static final String MARKET_TSTORE = "T";
	
	public static final String Split = "%";
	
	public static final boolean FEATURE_USE_LOG = false;
	public static final boolean FEATURE_TSTORE_PURCHASE_DEV_MODE = false;

	public static String Market = MARKET_GOOGLE;
	
	public static String purchaseData = "";
	public static String dataSignature = "";
	
	public static String DeviceId = "";
	public static String Version = "";
	public static String Locale = "";
}
