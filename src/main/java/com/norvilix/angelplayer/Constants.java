/*
 * Holds shared intent and result key strings, fixed feature switches and a package-name check.
 */
package com.norvilix.angelplayer;

public class Constants {
	public static final String INTENTKEY_ANGELPLAYER_PLAYEDLIST 
		= "com.norvilix.angelplayer.constant.INTENTKEY_ANGELPLAYER_PLAYEDLIST";
	public static final String KEY_PLAYEDLIST = "com.norvilix.angelplayer.constant.KEY_PLAYEDLIST";
	public static final String KEY_PLAYTIME = "com.norvilix.angelplayer.constant.playtime";
	public static final String KEY_PROGRESSIVE_INIT_BUFFER = "com.norvilix.angelplayer.constant.KEY_PROGRESSIVE_INIT_BUFFER";
	public static final String KEY_PROGRESSIVE_PREVIEW_TIME = "com.norvilix.angelplayer.constant.KEY_PROGRESSIVE_PREVIEW_TIME";
	public static final String KEY_PROGRESSIVEDOWNLOAD_COMPLETE 
		= "com.norvilix.angelplayer.constant.KEY_PROGRESSIVEDOWNLOAD_COMPLETE";
	
	private static final String GLOBAL_PACKAGE_TOMOKIDS_TV = "com.norvilix.tomokidsfreesong.global";
	
	/**
	 * Compile-time constants, so the branches that test them are fixed when the code is built.
	 */
	public static final boolean SUPPORT_CONTENTLIST_PLAYED = true;
	public static final boolean SUPPORT_PORTRAIT_LANDSCAPE = false;
	public static final boolean SUPPORT_HIDE_NAVIGATIONBAR = true;
	public static final int NONE = -1;
	
	/**
	 * Exact, case-sensitive match against the single global package name; a null strPackage throws
	 * NullPointerException because equals is called on it.
	 */
	public static boolean isGlobalEnglishVersion(String strPackage) {
		return strPackage.equals(GLOBAL_PACKAGE_TOMOKIDS_TV);
	}
}
