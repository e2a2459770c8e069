/*
 * Stand-in for the device's Widevine DRM plugin and its licence server, under Robolectric: a
 * shadow of DrmManagerClient's native layer, listed in robolectric.properties. It always
 * refuses: a rights request comes back through DrmManagerClient's own error path as
 * TYPE_PROCESS_DRM_INFO_FAILED, and every rights status is RIGHTS_NOT_ACQUIRED.
 */
package com.widevine.plugin;

import android.drm.DrmInfo;
import android.drm.DrmInfoRequest;
import android.drm.DrmInfoStatus;
import android.drm.DrmManagerClient;
import android.drm.DrmStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DrmManagerClient.class)
public class ShadowDrmManagerClient {
	/** The request goes to the licence server as it is. */
	@Implementation
	protected DrmInfo _acquireDrmInfo(int uniqueId, DrmInfoRequest request) {
		return new DrmInfo(request.getInfoType(), String.valueOf(request.get("WVAssetURIKey")).getBytes(),
				request.getMimeType());
	}

	/** The licence server refuses. */
	@Implementation
	protected DrmInfoStatus _processDrmInfo(int uniqueId, DrmInfo info) {
		return new DrmInfoStatus(DrmInfoStatus.STATUS_ERROR, info.getInfoType(), null, info.getMimeType());
	}

	@Implementation
	protected int _checkRightsStatus(int uniqueId, String path, int action) {
		return DrmStore.RightsStatus.RIGHTS_NOT_ACQUIRED;
	}
}
