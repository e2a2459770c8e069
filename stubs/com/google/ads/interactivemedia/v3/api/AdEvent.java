/*
 * Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3), an ad service that is not
 * served and not rebuilt. It serves an ad tag as one linear ad whose media is the tag itself.
 */
package com.google.ads.interactivemedia.v3.api;

public class AdEvent {
	public enum AdEventType {
		LOADED, CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED, PAUSED, RESUMED
	}

	public interface AdEventListener {
		void onAdEvent(AdEvent event);
	}

	private final AdEventType type;

	AdEvent(AdEventType type) {
		this.type = type;
	}

	public AdEventType getType() {
		return type;
	}
}
