/*
 * Starts playback of a content folder with one of two player activities, and blocks overlapping
 * starts with a static flag that callers clear through endPlay. If the folder holds a file ending
 * in .mpu, AngelPlayerManager plays it; otherwise the system bars are hidden by broadcast and
 * Player4UxActivity is opened with the folder path. Both players are launched for a result with
 * request codes from Constants.
 */
package com.norvilix.tomokidsPororoKor.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.norvilix.angelplayer.AngelPlayerManager;

import java.io.File;

import kr.co.welrirex.viewer.Player4UxActivity;

@SuppressLint("NewApi")
public class ContentsPlayer {
	private static final String TAG = "ContentsPlayer";

	/**
	 * Set before any checks and cleared by endPlay, or at once when a missing path or an exception
	 * starts nothing.
	 */
	public static boolean playing = false;

	public static void startViewer(final Activity activity, final String filePath) {
		ULog.e(TAG, filePath);
		// A second call while the flag is still set returns without doing anything, even for a
		// different path.
		if(playing) return;
		
		playing = true;

		try {
			File f = new File(filePath);
			if(f.exists()) {
				String playFile = getMovie(f);

				ULog.e(TAG, (playFile == null ? "" : playFile));
				
				if(playFile != null) {
					new AngelPlayerManager(activity).startPlayContentForResult(playFile, Constants.REQUESTCODE_ANGEL_PLAYER, false);
				} else {
					hideNavigationBar(activity);
					// Posting with zero delay queues the launch on the main thread's message
					// queue, so it runs after the current message finishes and after the hide
					// broadcast sent just above.
					new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent i = new Intent(activity, Player4UxActivity.class);
							i.putExtra("hide_navigation", true);
							i.putExtra("contents_path", filePath);
							activity.startActivityForResult(i, Constants.REQUESTCODE_WELRIREX_PLAYER);
						}
					}, 0);
				}
			} else {
				playing = false;
			}
		} catch(Exception e) {
			playing = false;
			e.printStackTrace();
		}
	}
	
	public static void endPlay() {
		playing = false;
	}

	static void hideNavigationBar(Activity activity) {
		hideStatusBar(activity, true);
	}

	public static void showNavigationBar(Activity activity) {
		hideStatusBar(activity, false);
	}

	static void hideStatusBar(Activity activity, boolean isHide) {
		Intent intent = new Intent();
		if (isHide)
			intent.setAction("com.thinkware.intent.action.STATUS_BAR.HIDE");
		else 
			intent.setAction("com.thinkware.intent.action.STATUS_BAR.SHOW");

		activity.sendBroadcast(intent);
	}

	static String getMovie(File path) {

		File[] listFile = path.listFiles();

		// listFiles returns null when the path is not a directory or cannot be read; the first
		// regular file ending in .mpu wins, in whatever order the listing gives.
		if(listFile != null && listFile.length != 0) {
			for (int i = 0; i < listFile.length; i++) {

				if(!listFile[i].isDirectory()) {
					if (listFile[i].getName().endsWith(".mpu"))
						return listFile[i].getAbsolutePath();
				}

			}
		}

		return null;
	}
}
