/*
 * Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3), an ad service that is not
 * served and not rebuilt. It serves an ad tag as one linear ad whose media is the tag itself.
 */
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

public class AdsRequest {
	String adTagUrl;
	AdDisplayContainer adDisplayContainer;
	private ContentProgressProvider contentProgressProvider;

	public void setAdTagUrl(String adTagUrl) {
		this.adTagUrl = adTagUrl;
	}

	public void setAdDisplayContainer(AdDisplayContainer adDisplayContainer) {
		this.adDisplayContainer = adDisplayContainer;
	}

	public void setContentProgressProvider(ContentProgressProvider contentProgressProvider) {
		this.contentProgressProvider = contentProgressProvider;
	}
}
