/*
 * Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3), an ad service that is not
 * served and not rebuilt. It serves an ad tag as one linear ad whose media is the tag itself.
 */
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public class AdDisplayContainer {
	VideoAdPlayer player;
	private ViewGroup adContainer;

	public void setPlayer(VideoAdPlayer player) {
		this.player = player;
	}

	public void setAdContainer(ViewGroup adContainer) {
		this.adContainer = adContainer;
	}
}
