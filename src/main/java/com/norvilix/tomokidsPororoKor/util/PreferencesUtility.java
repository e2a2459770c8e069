/*
 * Writes and reads an int in the private SharedPreferences file the caller names; a missing key
 * reads as 0, and set saves in the background through apply.
 */
package com.norvilix.tomokidsPororoKor.util;

import android.content.Context;

/**
 * Numbers kept in the SharedPreferences file called name.
 */
public class PreferencesUtility {
	public static void set(Context context, String name, String key, int value) {
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
	}

	public static int getInt(Context context, String name, String key) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getInt(key, 0);
	}
}
