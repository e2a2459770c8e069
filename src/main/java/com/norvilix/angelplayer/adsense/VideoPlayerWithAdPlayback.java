package com.norvilix.angelplayer.adsense;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.norvilix.angelplayer.AngelPlayerAct;
import com.norvilix.angelplayer.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The player's video view: one surface with one MediaPlayer behind it, in which the content and
 * the ads play in turn. While an ad plays, the content's place is held, and the AngelPlayerAct
 * plays on from it when the ad break ends.
 */
public class VideoPlayerWithAdPlayback extends RelativeLayout implements VideoAdPlayer, SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public interface OnContentCompleteListener {
		void onContentComplete();
	}

	private final MediaPlayer mMediaPlayer = new MediaPlayer();
	private final List<VideoAdPlayerCallback> mAdCallbacks = new ArrayList<VideoAdPlayerCallback>();
	private AngelPlayerAct mAngelPlayerAct;
	private OnContentCompleteListener mOnContentCompleteListener;
	private boolean mIsAdDisplayed;
	private boolean mPrepared;
	private boolean mPlayWhenReady;
	private int mStartPosition;
	private int mSavedContentPosition;
	private int mSavedAdPosition;

	public VideoPlayerWithAdPlayback(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		((SurfaceView) findViewById(R.id.videoSurface)).getHolder().addCallback(this);
	}

	/**
	 * Plays content from msec on; IOException when the source can't be opened.
	 */
	public void playContent(String source, int msec) throws IOException {
		mIsAdDisplayed = false;
		mPlayWhenReady = true;
		open(source, msec);
	}

	private void open(String source, int msec) throws IOException {
		mMediaPlayer.reset();
		mPrepared = false;
		mStartPosition = msec;
		mMediaPlayer.setDataSource(source);
		mMediaPlayer.prepareAsync();
	}

	/** Plays, or plays once prepared. */
	public void start() {
		mPlayWhenReady = true;
		if (mPrepared)
			mMediaPlayer.start();
	}

	public void pause() {
		mPlayWhenReady = false;
		if (mPrepared && mMediaPlayer.isPlaying())
			mMediaPlayer.pause();
	}

	/** True while playing or about to play. */
	public boolean isPlaying() {
		return mPlayWhenReady;
	}

	public void seekTo(int msec) {
		if (mPrepared)
			mMediaPlayer.seekTo(Math.max(0, Math.min(msec, getDuration())));
	}

	public int getCurrentPosition() {
		return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
	}

	/** The content's place, also while an ad's media holds the player. */
	public int getContentPosition() {
		return mIsAdDisplayed ? mSavedContentPosition : getCurrentPosition();
	}

	/** The length in ms, or 0 while not known. */
	public int getDuration() {
		return mPrepared ? Math.max(0, mMediaPlayer.getDuration()) : 0;
	}

	public void release() {
		mMediaPlayer.release();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mPrepared = true;
		if (mStartPosition > 0)
			mp.seekTo(mStartPosition);
		if (mPlayWhenReady)
			mp.start();
		if (!mIsAdDisplayed)
			mAngelPlayerAct.onContentPrepared(getDuration());
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mPlayWhenReady = false;
		if (mIsAdDisplayed) {
			for (VideoAdPlayerCallback callback : new ArrayList<VideoAdPlayerCallback>(mAdCallbacks))
				callback.onEnded();
		} else {
			if (mOnContentCompleteListener != null)
				mOnContentCompleteListener.onContentComplete();
			mAngelPlayerAct.onContentComplete();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mPlayWhenReady = false;
		if (mIsAdDisplayed) {
			for (VideoAdPlayerCallback callback : new ArrayList<VideoAdPlayerCallback>(mAdCallbacks))
				callback.onError();
		} else {
			mAngelPlayerAct.onContentError();
		}
		return true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mMediaPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mMediaPlayer.setDisplay(null);
	}

	/** The player that plays on when an ad break ends, and that hears the content's end. */
	public void setAdAfterPlayInfo(AngelPlayerAct angelPlayerAct) {
		mAngelPlayerAct = angelPlayerAct;
	}

	public void setOnContentCompleteListener(OnContentCompleteListener listener) {
		mOnContentCompleteListener = listener;
	}

	/** Holds the content's place while an ad plays in this view. */
	public void pauseContentForAdPlayback() {
		if (!mIsAdDisplayed)
			mSavedContentPosition = getCurrentPosition();
		pause();
		mIsAdDisplayed = true;
	}

	/**
	 * Hands back to the AngelPlayerAct, which plays the content on from its place; the ad's media
	 * stays shown until the content opens.
	 */
	public void resumeContentAfterAdPlayback() {
		mAngelPlayerAct.playCurrent(mSavedContentPosition);
	}

	public VideoAdPlayer getVideoAdPlayer() {
		return this;
	}

	public ViewGroup getAdUiContainer() {
		return (ViewGroup) findViewById(R.id.adUiContainer);
	}

	public ContentProgressProvider getContentProgressProvider() {
		return new ContentProgressProvider() {
			@Override
			public VideoProgressUpdate getContentProgress() {
				return new VideoProgressUpdate(getContentPosition(), mIsAdDisplayed ? 0 : getDuration());
			}
		};
	}

	/** Keeps the ad's place across the activity's pause. */
	public void savePosition() {
		if (mIsAdDisplayed)
			mSavedAdPosition = getCurrentPosition();
	}

	public void restorePosition() {
		if (mIsAdDisplayed)
			seekTo(mSavedAdPosition);
	}

	/** Shows the ad in place of the content and prepares it; playAd plays it. */
	@Override
	public void loadAd(String url) {
		pauseContentForAdPlayback();
		try {
			open(url, 0);
		} catch (IOException e) {
			onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		}
	}

	@Override
	public void playAd() {
		start();
	}

	@Override
	public void pauseAd() {
		pause();
	}

	@Override
	public void resumeAd() {
		start();
	}

	@Override
	public void addCallback(VideoAdPlayerCallback callback) {
		mAdCallbacks.add(callback);
	}
}
