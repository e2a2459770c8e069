package com.norvilix.angelplayer.widevine;

/**
 * What a caller knows of a protected video; AngelPlayerManager hands it to the player and to
 * WidevineDrm.
 */
public class DrmVideoInfo {
	public String appId;
	public String contentId;
	public String type;
	public String store;
	public boolean isPurchasedItem;
	public String deviceId;
	public String locale;
	public String assetUri;

	public DrmVideoInfo() {
	}
}
