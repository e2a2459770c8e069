package com.norvilix.angelplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Runs the player that a caller started, as Android would. */
public final class Play {
	/** The AngelPlayerAct that caller started last, created, started and resumed. */
	public static AngelPlayerAct startedPlayer(Activity caller) {
		return startedScreen(caller).get();
	}

	public static ActivityController<AngelPlayerAct> startedScreen(Activity caller) {
		Intent intent = shadowOf(caller).getNextStartedActivity();
		assertEquals(AngelPlayerAct.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(AngelPlayerAct.class, intent).setup();
	}

	/** Gives every media source this length, and records the sources opened, in order. */
	public static List<DataSource> mediaOf(int durationMs) {
		List<DataSource> opened = new ArrayList<DataSource>();
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
			opened.add(dataSource);
			return new ShadowMediaPlayer.MediaInfo(durationMs, 0);
		});
		return opened;
	}

	/** Lets ms of virtual time pass, with a moment of real time for background threads. */
	public static void idle(long ms) throws InterruptedException {
		Thread.sleep(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	public static void untilFinished(Activity activity) throws InterruptedException {
		for (int i = 0; i < 2000 && !activity.isFinishing(); i++)
			idle(100);
	}

	public static List<String> played(Activity player) {
		return shadowOf(player).getResultIntent().getStringArrayListExtra(Constants.INTENTKEY_ANGELPLAYER_PLAYEDLIST);
	}

	/** ms of content that the finished player reports. */
	public static long playTime(Activity player) {
		return shadowOf(player).getResultIntent().getLongExtra(Constants.KEY_PLAYTIME, -1);
	}

	/** Presses the positive button of the dialog that shows next, and gives its message. */
	public static String pressOk() throws InterruptedException {
		AlertDialog dialog = null;
		for (int i = 0; i < 500 && (dialog == null || !dialog.isShowing()); i++) {
			idle(10);
			dialog = ShadowAlertDialog.getLatestAlertDialog();
		}
		String message = shadowOf(dialog).getMessage().toString();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		return message;
	}
}
