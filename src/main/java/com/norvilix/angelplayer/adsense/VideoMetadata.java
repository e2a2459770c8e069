package com.norvilix.angelplayer.adsense;

/**
 * What VideoPlayerController loads: the ad tag to play before the content.
 */
public class VideoMetadata {
	public final String adTagUrl;

	public VideoMetadata(String adTagUrl) {
		this.adTagUrl = adTagUrl;
	}
}
