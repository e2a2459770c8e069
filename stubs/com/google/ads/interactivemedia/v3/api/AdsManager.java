/*
 * Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3), an ad service that is not
 * served and not rebuilt. It serves an ad tag as one linear ad whose media is the tag itself.
 */
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the request's one linear ad in the display container's video ad player, in the SDK's
 * order for a pre-roll: loadAd when initialised, then at start CONTENT_PAUSE_REQUESTED and playAd.
 */
public class AdsManager {
	private final AdsRequest request;
	private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<AdErrorEvent.AdErrorListener>();
	private final List<AdEvent.AdEventListener> eventListeners = new ArrayList<AdEvent.AdEventListener>();
	private boolean destroyed;
	private boolean adDone;

	AdsManager(AdsRequest request) {
		this.request = request;
	}

	public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
		errorListeners.add(listener);
	}

	public void addAdEventListener(AdEvent.AdEventListener listener) {
		eventListeners.add(listener);
	}

	/** Loads the ad; LOADED follows unless its media failed at once. */
	public void init() {
		VideoAdPlayer player = request.adDisplayContainer.player;
		player.addCallback(new VideoAdPlayer.VideoAdPlayerCallback() {
			@Override
			public void onEnded() {
				adDone = true;
				fire(AdEventType.CONTENT_RESUME_REQUESTED);
				fire(AdEventType.ALL_ADS_COMPLETED);
			}

			@Override
			public void onError() {
				adDone = true;
				AdErrorEvent event = new AdErrorEvent(new AdError("The ad's media failed: " + request.adTagUrl));
				for (AdErrorEvent.AdErrorListener listener : new ArrayList<AdErrorEvent.AdErrorListener>(errorListeners))
					if (!destroyed)
						listener.onAdError(event);
			}
		});
		player.loadAd(request.adTagUrl);
		if (!adDone)
			fire(AdEventType.LOADED);
	}

	public void start() {
		fire(AdEventType.CONTENT_PAUSE_REQUESTED);
		request.adDisplayContainer.player.playAd();
	}

	/** Pausing and resuming end with the ad. */
	public void pause() {
		if (adDone)
			return;
		request.adDisplayContainer.player.pauseAd();
		fire(AdEventType.PAUSED);
	}

	public void resume() {
		if (adDone)
			return;
		request.adDisplayContainer.player.resumeAd();
		fire(AdEventType.RESUMED);
	}

	/** A destroyed manager tells its listeners nothing more. */
	public void destroy() {
		destroyed = true;
	}

	private void fire(AdEventType type) {
		AdEvent event = new AdEvent(type);
		for (AdEvent.AdEventListener listener : new ArrayList<AdEvent.AdEventListener>(eventListeners))
			if (!destroyed)
				listener.onAdEvent(event);
	}
}
