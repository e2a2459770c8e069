/*
 * Rewrites storage paths for DRM playback, mapping /storage paths to /mnt roots or the external
 * storage root to /sdcard.
 */
package com.norvilix.angelplayer.widevine;

import android.os.Environment;

public class WidevineUtil {
	
	public static String changeDrmContentPath(String contentPath) {
		String result = contentPath;
		// Collapses doubled slashes in one pass, so "a///b" still becomes "a//b".
		result = result.replaceAll("//", "/");
		
		if (result.startsWith("/storage/emulated")) {
			// Adding 8 skips "/storage", so "/storage/emulated/0/x" becomes
			// "/mnt/shell/emulated/0/x".
			result = "/mnt/shell" + result.substring(result.indexOf("/storage") + 8);
		}else if (result.startsWith("/storage")) {
			result = "/mnt" + result.substring(result.indexOf("/storage") + 8);
		}
		
		return result;
	}
	
	public static DrmVideoInfo changeDrmContentPath(DrmVideoInfo info) {
		String externalPath = Environment.getExternalStorageDirectory().getPath();
		if (info.assetUri.contains(externalPath)) {
			// Modifies the passed object in place.
			info.assetUri = info.assetUri.replace(externalPath, "/sdcard");
		}
		return info;
	}
	
}
