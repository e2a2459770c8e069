/*
 * Turns the player's download broadcasts into calls: an intent flagged complete goes to
 * onComplete, and any other goes to onProgress with its percentage, or 0 when that extra is
 * missing.
 */
package com.norvilix.angelplayer.progressivedownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvilix.angelplayer.Constants;

/**
 * Hears the player's progressive download, once handed to AngelPlayerManager.listenDownload.
 */
public abstract class ProgressiveDownloadListener extends BroadcastReceiver {
	/** The broadcast's percentage downloaded, 0 to 100. */
	public static final String KEY_PROGRESS = "com.norvilix.angelplayer.constant.KEY_PROGRESSIVEDOWNLOAD_PROGRESS";

	public abstract void onProgress(int percent);

	public abstract void onComplete();

	@Override
	public void onReceive(Context context, Intent intent) {
		// The completion flag wins over any progress carried in the same intent.
		if (intent.getBooleanExtra(Constants.KEY_PROGRESSIVEDOWNLOAD_COMPLETE, false))
			onComplete();
		else
			onProgress(intent.getIntExtra(KEY_PROGRESS, 0));
	}
}
