/*
 * Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3), an ad service that is not
 * served and not rebuilt. It serves an ad tag as one linear ad whose media is the tag itself.
 */
package com.google.ads.interactivemedia.v3.api;

import java.util.ArrayList;
import java.util.List;

public class AdsLoader {
	public interface AdsLoadedListener {
		void onAdsManagerLoaded(AdsManagerLoadedEvent event);
	}

	private final List<AdsLoadedListener> loadedListeners = new ArrayList<AdsLoadedListener>();

	/** The stand-in's loader never fails, so its error listeners are never called. */
	public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
	}

	public void addAdsLoadedListener(AdsLoadedListener listener) {
		loadedListeners.add(listener);
	}

	/** The content has ended: there are no post-rolls to load. */
	public void contentComplete() {
	}

	public void requestAds(AdsRequest request) {
		AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager(request));
		for (AdsLoadedListener listener : loadedListeners)
			listener.onAdsManagerLoaded(event);
	}
}
