/*
 * Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3), an ad service that is not
 * served and not rebuilt. It serves an ad tag as one linear ad whose media is the tag itself.
 */
package com.google.ads.interactivemedia.v3.api.player;

/**
 * The app's player that the ad plays in.
 */
public interface VideoAdPlayer {
	interface VideoAdPlayerCallback {
		void onEnded();

		void onError();
	}

	void loadAd(String url);

	void playAd();

	void pauseAd();

	void resumeAd();

	void addCallback(VideoAdPlayerCallback callback);
}
