package com.norvilix.tomokidsPororoKor.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * Device facts that init() copies into AppAgent for the game.
 */
public class DeviceUtil {
	public static String getLocale(Context context) {
		return context.getResources().getConfiguration().locale.toString();
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The package's versionName, or "" when the package can't be read.
	 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
