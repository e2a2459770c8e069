package com.norvilix.angelplayer.adsense;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.norvilix.angelplayer.AngelPlayerAct;
import com.norvilix.angelplayer.R;

/**
 * Wires the IMA SDK to the player: it requests ads for a tag URL, pauses content while an ad runs
 * and resumes it afterwards.
 */
public class VideoPlayerController {

	/**
	 * True from CONTENT_PAUSE_REQUESTED until content resumes, but false while the ad itself is
	 * paused.
	 */
	private  boolean mIsAdPlaying;
	private  boolean mIsAdClose;
	private  VideoPlayerWithAdPlayback mVideoPlayerWithAdPlayback;
	private  AdsLoader mAdsLoader;
	private  AdsManager mAdsManager;
	private  String mCurrentAdTagUrl;
	private  ImaSdkFactory mSdkFactory;
	private  AdDisplayContainer mAdDisplayContainer;
	private  View mPlayButton;
	private  View mPlayPauseToggle;

	public VideoPlayerController(Activity activity) {
	    VideoPlayerWithAdPlayback videoPlayerWithAdPlayback =
	    		(VideoPlayerWithAdPlayback) activity.findViewById(R.id.videoPlayerWithAdPlayback);
	    View playButton = activity.findViewById(R.id.playButton);
	    // The whole video container serves as the tap area for pausing and resuming ads.
	    View playPauseToggle = activity.findViewById(R.id.videoContainer);
 
	    init(activity, videoPlayerWithAdPlayback, playButton, playPauseToggle,
	    		activity.getResources().getConfiguration().locale.getLanguage());
	}
	
	public void loadVideo(AngelPlayerAct mAngelPlayerAct, VideoMetadata videoMetadata)
    {      
        setAdTagUrl(videoMetadata.adTagUrl);
        // The player gets the activity before the request, so it is in place when an ad finishes.
        mVideoPlayerWithAdPlayback.setAdAfterPlayInfo(mAngelPlayerAct);
        requestAndPlayAds();
    }
	/**
	 * Connect the player views, and set up SDK events and callbacks.
	 *
	 * @param context The current context.
	 * @param videoPlayerWithAdPlayback The video player.
	 * @param playButton The play button.
	 * @param playPauseToggle The container for a play/pause toggle.
	 * @param language The language code to use for the IMA SDK.
	 */
	void init(Context context, VideoPlayerWithAdPlayback videoPlayerWithAdPlayback,
			View playButton, View playPauseToggle, String language) {
		mVideoPlayerWithAdPlayback = videoPlayerWithAdPlayback;
		mPlayButton = playButton;
		mPlayPauseToggle = playPauseToggle;
		mIsAdPlaying = false;

		// Create an AdsLoader.
		ImaSdkSettings settings = new ImaSdkSettings();
		settings.setLanguage(language);
		
		mSdkFactory = ImaSdkFactory.getInstance();
		mAdsLoader = mSdkFactory.createAdsLoader(context, settings);
		// Add listeners for when ads are loaded and for errors.
		mAdsLoader.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
			@Override
			public void onAdError(AdErrorEvent adErrorEvent) {
				// As with errors from the ads manager, content resumes without the ad.
				log("Ad Error: " + adErrorEvent.getError().getMessage());
				resumeContent();
			}
		});

		mAdsLoader.addAdsLoadedListener(new AdsLoadedListener());

		// When the video completes playing, let the adsLoader know not to send
		// any more requests for ads.
		mVideoPlayerWithAdPlayback.setOnContentCompleteListener(new VideoPlayerWithAdPlayback.OnContentCompleteListener() {
 
			@Override
			public void onContentComplete() {
				mAdsLoader.contentComplete();
			}
		});

		// Set up what button clicks should do.
		mPlayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestAndPlayAds();
			}
		});
	}

	/**
	 * Log messages to logcat.
	 *
	 * @param message The message to log.
	 */
	private void log(String message) {
		Log.e("12345",	message);
	}

	/**
	 * Pause the underlying content video.
	 */
	private void pauseContent() {
		mVideoPlayerWithAdPlayback.pauseContentForAdPlayback();
		mIsAdPlaying = true;
		setPlayPauseOnAdTouch();
	}

	/**
	 * Resume the underlying content video.
	 */
	private void resumeContent() {
		mVideoPlayerWithAdPlayback.resumeContentAfterAdPlayback();
		mIsAdPlaying = false;
		removePlayPauseOnAdTouch();
	}

	/**
	 * Sets the ad tag url used for the next ad request.
	 */
	public void setAdTagUrl(String adTagUrl) {
		mCurrentAdTagUrl = adTagUrl;
	}

	/**
	 * Make a request for ads from the IMA SDK.
	 */
	public void requestAndPlayAds() {
		if (mCurrentAdTagUrl != null && !mCurrentAdTagUrl.isEmpty()) {
			// Release any previous ads manager.
			if (mAdsManager != null) {
				// The old manager is destroyed here; its replacement is only assigned later, in
				// onAdsManagerLoaded, so until then pause() and resume() skip the SDK.
				mAdsManager.destroy();
				mAdsManager = null;
			}
			mAdsLoader.contentComplete();

			// Hide the play button.
			mPlayButton.setVisibility(View.GONE);

			// Create the ad display container.
			mAdDisplayContainer = mSdkFactory.createAdDisplayContainer();
			mAdDisplayContainer.setPlayer(mVideoPlayerWithAdPlayback.getVideoAdPlayer());
			mAdDisplayContainer.setAdContainer(mVideoPlayerWithAdPlayback.getAdUiContainer());

			// Create the ads request.
			AdsRequest request = mSdkFactory.createAdsRequest();
			request.setAdTagUrl(mCurrentAdTagUrl);
			request.setAdDisplayContainer(mAdDisplayContainer);
			request.setContentProgressProvider(mVideoPlayerWithAdPlayback
					.getContentProgressProvider());
 
			// Request the ad. After the ad is loaded, onAdsManagerLoaded() will
			// be called.
			mAdsLoader.requestAds(request);
		} else {
			log("No VAST ad tag URL specified");
			// With no tag URL, content resumes straight away and the ad touch toggle is removed,
			// so playback never waits for an ad.
			resumeContent();
		}
	}

	/**
	 * An event listener to respond to events sent out from an AdsLoader.
	 */
	private class AdsLoadedListener implements com.google.ads.interactivemedia.v3.api.AdsLoader.AdsLoadedListener {
		@Override
		public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
			mAdsManager = adsManagerLoadedEvent.getAdsManager();

			// Attach event and error event listeners.
			mAdsManager.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
				@Override
				public void onAdError(AdErrorEvent event) {
					log("Ad Error: " + event.getError().getMessage());
					resumeContent();
				}
			});

			mAdsManager.addAdEventListener(new AdEvent.AdEventListener() {
				@Override
				public void onAdEvent(AdEvent event) {
					log("Event: " + event.getType());
					// Reset on every ad event, so it stays true only after
					// CONTENT_RESUME_REQUESTED or ALL_ADS_COMPLETED until the next event; resume()
					// reads it to decide whether to resume the ads manager.
					mIsAdClose = false;
					switch (event.getType()) {
						case LOADED:
							// Ads are ready; AdsManager.start() begins
							// ad playback.
							mAdsManager.start();
							break;
						case CONTENT_PAUSE_REQUESTED:
							// Fired immediately before a video ad is played.
							pauseContent();
							break;
						case CONTENT_RESUME_REQUESTED:
							mIsAdClose = true;
							// The ad is completed; resume playing the content.
							resumeContent();
							break;
						case ALL_ADS_COMPLETED:
							mIsAdClose = true;
							// After destroy the field is nulled, so pause() and resume() skip the
							// SDK until a new manager is loaded.
							if(mAdsManager != null) {
								mAdsManager.destroy();
								mAdsManager = null;
							}
							break;
						case PAUSED:
							// Cleared while an ad is paused, so the next touch resumes it instead
							// of pausing again.
							mIsAdPlaying = false;
							break;
						case RESUMED:
							mIsAdPlaying = true;
							break;
						default:
							break;
					}
				}
			});
	      // Initialize the ads manager.
			mAdsManager.init();
		}
	}

	private void setPlayPauseOnAdTouch() {
		mPlayPauseToggle.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN is consumed, so each tap toggles once; other actions return
				// false.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// A touch during ad playback pauses the ad if it is
					// playing, or resumes it if it is paused.
					if (mIsAdPlaying) {
						mAdsManager.pause();
					} else {
						mAdsManager.resume();
					}
					return true;
				}
				return false;
			}
		});
	}

	private void removePlayPauseOnAdTouch() {
		mPlayPauseToggle.setOnTouchListener(null);
	}

	public boolean isAdPlaying()
	{
		return mIsAdPlaying;
	}
	
	public boolean isAdClose()
	{
		return mIsAdClose;
	}
	
	public void pause() {
        // Pause the SDK when app is paused.
        mVideoPlayerWithAdPlayback.savePosition();
        // The content position is saved even when no ads manager exists; the ad is paused only
        // while it is actually playing.
        if ((mAdsManager != null) && mIsAdPlaying) {
           mAdsManager.pause();
        }
	}

	public void resume() {
        // Resume the SDK when app is resumed.
        mVideoPlayerWithAdPlayback. restorePosition();
        // Ads are not resumed once the last ad event marked them closed.
        if ((mAdsManager != null) && !mIsAdClose) {
        	mAdsManager.resume();
        }
	}

}
