/*
 * Plays the intent's list of paths in order through the VideoPlayerWithAdPlayback view, which
 * calls back onContentPrepared, onContentComplete, onContentError and, after an ad break,
 * playCurrent. With DRM extras, each item's Widevine rights are checked before it opens. The
 * progressive and preview types first download the first path on a background thread, broadcasting
 * progress locally, and then play the local file. A main-looper Handler loop keeps the seek bar,
 * times and pause icon current. Back, errors and the end of the last item all go through
 * finishWithResult, which returns the played list and the play time.
 */
package com.norvilix.angelplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.drm.DrmStore;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvilix.angelplayer.adsense.VideoMetadata;
import com.norvilix.angelplayer.adsense.VideoPlayerController;
import com.norvilix.angelplayer.adsense.VideoPlayerWithAdPlayback;
import com.norvilix.angelplayer.progressivedownload.ProgressiveDownloadListener;
import com.norvilix.angelplayer.widevine.DrmVideoInfo;
import com.norvilix.angelplayer.widevine.WidevineDrm;
import com.norvilix.angelplayer.widevine.WidevineUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Plays what AngelPlayerManager hands it, item by item, and ends with the items played and the
 * time played: RESULT_OK after the last item, RESULT_CANCELED on back or an error.
 */
public class AngelPlayerAct extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private static final String KEY = "com.norvilix.angelplayer.";
	private static final String ACTION_DOWNLOADLISTENER = KEY + "INTENT_ACTION_DOWNLOADLISTENER";
	/**
	 * Play types that download before playing; any other value, the default 1 included, plays the
	 * paths as given.
	 */
	private static final int PLAYTYPE_PROGRESSIVE = 4;
	private static final int PLAYTYPE_PREVIEW = 5;
	/**
	 * Milliseconds that rew and ffwd jump; the view clamps the target to 0..duration.
	 */
	private static final int SEEK_STEP = 10000;
	private static final int PROGRESS_INTERVAL = 500;

	private VideoPlayerWithAdPlayback mVideo;
	private AngelSeekBar mSeekBar;
	private TextView mTimeCurrent;
	private TextView mTime;
	private View mPause;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mProgressUpdate = new Runnable() {
		@Override
		public void run() {
			updateProgress();
		}
	};

	/**
	 * After a download this becomes a one-item list holding the local file's path.
	 */
	private ArrayList<String> mPaths;
	/**
	 * Gets a path each time an item is started from 0 and prepares, so an item replayed by prev or
	 * by continuous play is listed again.
	 */
	private final ArrayList<String> mPlayedList = new ArrayList<String>();
	private int mIndex;
	private int mPlayType;
	private boolean mContinuous;
	/**
	 * True from a playCurrent at position 0 until the content is prepared, so resuming after an ad
	 * at a saved place doesn't list the item twice.
	 */
	private boolean mNewItem;
	private boolean mWasPlaying;
	/** ms of the items played to their end. */
	private long mPlayTime;
	/**
	 * Both null unless the intent carries a DRM app id; drmRefusal then allows every item.
	 */
	private DrmVideoInfo mDrmInfo;
	private WidevineDrm mDrm;
	private VideoPlayerController mAdController;
	private Thread mDownload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (!Constants.SUPPORT_PORTRAIT_LANDSCAPE)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		setContentView(R.layout.angelplayer);
		if (Constants.SUPPORT_HIDE_NAVIGATIONBAR)
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

		mVideo = (VideoPlayerWithAdPlayback) findViewById(R.id.videoPlayerWithAdPlayback);
		mVideo.setAdAfterPlayInfo(this);
		mSeekBar = (AngelSeekBar) findViewById(R.id.sb_mediacontroller_progress);
		mSeekBar.setOnSeekBarChangeListener(this);
		mTimeCurrent = (TextView) findViewById(R.id.time_current);
		mTime = (TextView) findViewById(R.id.time);
		mPause = findViewById(R.id.pause);
		for (int id : new int[] { R.id.pause, R.id.prev, R.id.next, R.id.rew, R.id.ffwd })
			findViewById(id).setOnClickListener(this);

		Intent intent = getIntent();
		mPaths = intent.getStringArrayListExtra(KEY + "INTENTKEY_CONTENT_PATH");
		mPlayType = intent.getIntExtra(KEY + "PLAYTYPE", 1);
		mContinuous = intent.getBooleanExtra(KEY + "INTENTKEY_CONTINUOUS_PLAY", false);
		// Whatever comes with DRM extras is checked before it plays: the DRM starts' items, and a
		// progressive download's file once it is in.
		if (intent.hasExtra(KEY + "INTENTKEY_DRM_APPID")) {
			mDrmInfo = new DrmVideoInfo();
			mDrmInfo.appId = intent.getStringExtra(KEY + "INTENTKEY_DRM_APPID");
			mDrmInfo.contentId = intent.getStringExtra(KEY + "INTENTKEY_DRM_CONTENTID");
			mDrmInfo.type = intent.getStringExtra(KEY + "INTENTKEY_DRM_TYPE");
			mDrmInfo.store = intent.getStringExtra(KEY + "INTENTKEY_DRM_STORE");
			mDrmInfo.isPurchasedItem = intent.getBooleanExtra(KEY + "INTENTKEY_DRM_PURCHASEDITEM", false);
			mDrmInfo.deviceId = intent.getStringExtra(KEY + "INTENTKEY_DRM_DEVICEID");
			mDrmInfo.locale = intent.getStringExtra(KEY + "INTENTKEY_DRM_LOCALE");
			mDrm = new WidevineDrm(this, mDrmInfo.deviceId);
			mDrm.registerPortal(WidevineDrm.Settings.PORTAL_NAME);
		}

		if (mPlayType == PLAYTYPE_PROGRESSIVE || mPlayType == PLAYTYPE_PREVIEW)
			startDownload();
		else
			startContent();
	}

	/** Plays the ad first when the caller asked for one; the ad tag is the ad_tag_url setting. */
	private void startContent() {
		// With an ad, no content is opened here; the view's resumeContentAfterAdPlayback calls
		// playCurrent with the held content place when the break ends.
		if (getIntent().getBooleanExtra(KEY + "INTENTKEY_AD_PLAY", false)) {
			mAdController = new VideoPlayerController(this);
			mAdController.loadVideo(this, new VideoMetadata(
					getString(getResources().getIdentifier("ad_tag_url", "string", getPackageName()))));
		} else {
			playCurrent(0);
		}
	}

	/** Plays the current item from msec on, once its rights are valid. */
	public void playCurrent(int msec) {
		String path = mPaths.get(mIndex);
		int refusal = drmRefusal(path);
		if (refusal != 0) {
			showError(refusal);
			return;
		}
		mNewItem = msec == 0;
		// playContent throws when the source can't be opened; errors found later while preparing
		// come through onContentError.
		try {
			mVideo.playContent(path, msec);
		} catch (Exception e) {
			showError(R.string.error_message);
		}
	}

	/** 0 when the item may play, else the message that tells why not. */
	private int drmRefusal(String path) {
		if (mDrm == null)
			return 0;
		// The rights status is checked on the asset URI of what WidevineUtil.changeDrmContentPath
		// returns for the info with this path.
		mDrmInfo.assetUri = path;
		switch (mDrm.checkRightsStatus(WidevineUtil.changeDrmContentPath(mDrmInfo).assetUri)) {
		case DrmStore.RightsStatus.RIGHTS_VALID:
			return 0;
		case DrmStore.RightsStatus.RIGHTS_EXPIRED:
			return R.string.drm_expired;
		case DrmStore.RightsStatus.RIGHTS_NOT_ACQUIRED:
			return R.string.drm_not_acquired;
		case DrmStore.RightsStatus.RIGHTS_INVALID:
			return R.string.drm_invalid;
		// Any other status, unknown ones included, refuses with the not-supported message.
		default:
			return R.string.drm_not_supported;
		}
	}

	/**
	 * The view calls this for content only, never for an ad's media, both for a new item and when
	 * content reopens after an ad.
	 */
	public void onContentPrepared(int duration) {
		if (mNewItem)
			mPlayedList.add(mPaths.get(mIndex));
		mNewItem = false;
		// The bar's max is the duration in ms, so its progress is the position in ms.
		mSeekBar.setMax(duration);
		mTime.setText(format(duration));
		updateProgress();
	}

	public void onContentComplete() {
		// Adds the finished item's whole length; for example, two 3000 ms items played through
		// give 6000.
		mPlayTime += mVideo.getDuration();
		if (mIndex + 1 < mPaths.size()) {
			mIndex++;
			playCurrent(0);
		} else if (mContinuous) {
			mIndex = 0;
			playCurrent(0);
		} else {
			finishWithResult(RESULT_OK);
		}
	}

	public void onContentError() {
		showError(R.string.error_message);
	}

	private void showError(int message) {
		// Pauses so nothing plays behind the dialog; because the dialog can't be cancelled, only
		// OK closes it, and that ends the player with RESULT_CANCELED.
		mVideo.pause();
		new AlertDialog.Builder(this).setTitle(R.string.dlg_alert).setMessage(message).setCancelable(false)
				.setPositiveButton(R.string.dlg_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finishWithResult(RESULT_CANCELED);
					}
				}).show();
	}

	private void finishWithResult(int resultCode) {
		Intent data = new Intent();
		if (Constants.SUPPORT_CONTENTLIST_PLAYED)
			data.putStringArrayListExtra(Constants.INTENTKEY_ANGELPLAYER_PLAYEDLIST, mPlayedList);
		// On RESULT_OK every item has ended and is already counted; otherwise the unfinished
		// item's content place is added, so 3000 ms done plus 1200 ms into the next item gives
		// 4200.
		data.putExtra(Constants.KEY_PLAYTIME, mPlayTime + (resultCode == RESULT_OK ? 0 : mVideo.getContentPosition()));
		setResult(resultCode, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		finishWithResult(RESULT_CANCELED);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pause:
			if (mVideo.isPlaying())
				mVideo.pause();
			else
				mVideo.start();
			break;
		case R.id.prev:
			if (mIndex > 0)
				mIndex--;
			playCurrent(0);
			break;
		case R.id.next:
			if (mIndex + 1 < mPaths.size()) {
				mIndex++;
				playCurrent(0);
			}
			break;
		case R.id.rew:
			// The target may be below 0 or past the end; seekTo clamps it, and it does nothing
			// until the item is prepared.
			mVideo.seekTo(mVideo.getCurrentPosition() - SEEK_STEP);
			break;
		case R.id.ffwd:
			mVideo.seekTo(mVideo.getCurrentPosition() + SEEK_STEP);
			break;
		}
		updateProgress();
	}

	/** Shows position and play state, again every PROGRESS_INTERVAL while playing. */
	private void updateProgress() {
		mHandler.removeCallbacks(mProgressUpdate);
		int position = mVideo.getCurrentPosition();
		mSeekBar.setProgress(position);
		mTimeCurrent.setText(format(position));
		mPause.setBackgroundResource(mVideo.isPlaying() ? R.drawable.angel_pause : R.drawable.angel_play);
		// The loop stops when playback stops; onClick, onResume and onContentPrepared start it
		// again.
		if (mVideo.isPlaying())
			mHandler.postDelayed(mProgressUpdate, PROGRESS_INTERVAL);
	}

	private static String format(int msec) {
		// Minutes don't wrap at an hour, so 3725000 ms gives 62:05; Locale.US keeps the digits
		// ASCII.
		return String.format(Locale.US, "%02d:%02d", msec / 60000, msec / 1000 % 60);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// setProgress from updateProgress reports fromUser false, so only drags seek.
		if (fromUser) {
			mVideo.seekTo(progress);
			mTimeCurrent.setText(format(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Downloads the URI into the given directory and file on a background thread, telling
	 * listenDownload's listeners how far it is, then plays the file.
	 */
	private void startDownload() {
		final String uri = mPaths.get(0);
		final File file = new File(getIntent().getStringExtra(KEY + "INTENTKEY_PROGRESSIVE_DIRECTORY"),
				getIntent().getStringExtra(KEY + "INTENTKEY_PROGRESSIVE_FILENAME"));
		findViewById(R.id.progressiveloading).setVisibility(View.VISIBLE);
		if (mPlayType == PLAYTYPE_PREVIEW) {
			findViewById(R.id.rl_preview).setVisibility(View.VISIBLE);
			mSeekBar.setSeekable(false);
		}
		mDownload = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean done;
				try {
					download(uri, file);
					done = true;
				} catch (IOException e) {
					done = false;
				}
				final boolean downloaded = done;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The activity may have been left, for example by back, while the file was
						// loading; then nothing more is done.
						if (isFinishing())
							return;
						findViewById(R.id.progressiveloading).setVisibility(View.GONE);
						if (!downloaded) {
							showError(R.string.angel_network_common);
							return;
						}
						// The local file replaces the list, so startContent and any DRM check work
						// on it at index 0.
						mPaths = new ArrayList<String>();
						mPaths.add(file.getPath());
						startContent();
					}
				});
			}
		});
		mDownload.start();
	}

	private void download(String uri, File file) throws IOException {
		LocalBroadcastManager broadcast = LocalBroadcastManager.getInstance(this);
		HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
		try {
			// Any status other than 200 fails the download before a file is created.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + uri);
			// getContentLength gives -1 when the length is unknown; every reported percentage is
			// then 0.
			long total = connection.getContentLength();
			file.getParentFile().mkdirs();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int read, reported = -1;
				while ((read = in.read(buffer)) > 0) {
					// Checked once per chunk, so an interrupt stops the copy at the next read that
					// returns.
					if (Thread.interrupted())
						throw new InterruptedIOException();
					out.write(buffer, 0, read);
					done += read;
					// For example, 24576 of 200000 bytes gives 12; long math keeps done * 100 from
					// overflowing on large files.
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					// Only a changed percentage is broadcast, not every chunk.
					if (percent != reported) {
						reported = percent;
						broadcast.sendBroadcast(new Intent(ACTION_DOWNLOADLISTENER)
								.putExtra(ProgressiveDownloadListener.KEY_PROGRESS, percent));
					}
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			connection.disconnect();
		}
		broadcast.sendBroadcast(new Intent(ACTION_DOWNLOADLISTENER)
				.putExtra(Constants.KEY_PROGRESSIVEDOWNLOAD_COMPLETE, true));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Must be read before mVideo.pause, which clears what isPlaying reports.
		mWasPlaying = mVideo.isPlaying();
		if (mAdController != null)
			mAdController.pause();
		mVideo.pause();
		mHandler.removeCallbacks(mProgressUpdate);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mAdController != null)
			mAdController.resume();
		if (mWasPlaying)
			mVideo.start();
		updateProgress();
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mProgressUpdate);
		// Stops a running download at its next chunk.
		if (mDownload != null)
			mDownload.interrupt();
		mVideo.release();
		super.onDestroy();
	}
}
