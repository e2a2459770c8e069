/*
 * Wraps a DrmManagerClient for Widevine. Rights requests carry the asset URI, the device id given
 * at construction and the portal set by registerPortal, while status checks go straight to the
 * client. Results of rights acquisition arrive through the event and error listeners passed on to
 * the client.
 */
package com.norvilix.angelplayer.widevine;

import android.content.Context;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;

/**
 * Widevine rights through the device's DRM framework. Rights requests answer through the
 * listeners set here.
 */
public class WidevineDrm {
	public static final String WIDEVINE_MIME_TYPE = "video/wvm";

	public static class Settings {
		/** Setting: the portal that the licence server knows this app by. */
		public static String PORTAL_NAME = "YOUR_WIDEVINE_PORTAL";
	}

	private final DrmManagerClient mDrmManager;
	private final String mDeviceId;
	/**
	 * Null until registerPortal is called; rightsRequest puts it into every request as it stands.
	 */
	private String mPortal;

	public WidevineDrm(Context context, String deviceId) {
		mDrmManager = new DrmManagerClient(context);
		mDeviceId = deviceId;
	}

	public void registerPortal(String portal) {
		mPortal = portal;
	}

	public void setDrmEventListener(DrmManagerClient.OnEventListener listener) {
		mDrmManager.setOnEventListener(listener);
	}

	public void setDrmErrorListener(DrmManagerClient.OnErrorListener listener) {
		mDrmManager.setOnErrorListener(listener);
	}

	/**
	 * Returns the client's error code for sending the request; the rights themselves arrive
	 * through the listeners.
	 */
	public int acquireRights(String assetUri) {
		return mDrmManager.acquireRights(rightsRequest(assetUri));
	}

	/** The same request, carrying the info's store fields too. */
	public int acquireRightsSupportMuf(DrmVideoInfo info) {
		DrmInfoRequest request = rightsRequest(info.assetUri);
		request.put("WVAppIdKey", info.appId);
		request.put("WVContentIdKey", info.contentId);
		request.put("WVTypeKey", info.type);
		request.put("WVStoreKey", info.store);
		request.put("WVPurchasedItemKey", String.valueOf(info.isPurchasedItem));
		request.put("WVLocaleKey", info.locale);
		return mDrmManager.acquireRights(request);
	}

	/** One of DrmStore.RightsStatus. */
	public int checkRightsStatus(String assetUri) {
		return mDrmManager.checkRightsStatus(assetUri);
	}

	private DrmInfoRequest rightsRequest(String assetUri) {
		// Rights acquisition info for the Widevine MIME type, with the three keys every request
		// shares.
		DrmInfoRequest request = new DrmInfoRequest(DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO, WIDEVINE_MIME_TYPE);
		request.put("WVAssetURIKey", assetUri);
		request.put("WVDeviceIDKey", mDeviceId);
		request.put("WVPortalKey", mPortal);
		return request;
	}
}
