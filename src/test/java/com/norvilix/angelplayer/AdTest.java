/*
 * Tests the player's ad path under Robolectric. With ad play on, every media open is recorded
 * through Play.mediaOf with a 5000 ms length. That lets each test check that the ad tag is opened
 * before the content, and that the finished player's result counts only the content. Each test
 * starts the player from a plain caller activity through AngelPlayerManager, advances virtual time
 * with the Play helpers, and then reads the result intent.
 */
package com.norvilix.angelplayer;

import static com.norvilix.angelplayer.Play.idle;
import static com.norvilix.angelplayer.Play.played;
import static com.norvilix.angelplayer.Play.playTime;
import static com.norvilix.angelplayer.Play.startedPlayer;
import static com.norvilix.angelplayer.Play.untilFinished;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.norvilix.angelplayer.adsense.VideoPlayerWithAdPlayback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
	/**
	 * Media sources the shadow player opened, in order; it is filled by the media info provider
	 * that setUp installs.
	 */
	private List<DataSource> opened;
	private Activity caller;
	private AngelPlayerManager manager;
	private String adTag;

	@Before
	public void setUp() {
		// Every source, ad or content, reports 5000 ms, so the content's play time asserted later
		// is exactly 5000.
		opened = Play.mediaOf(5000);
		caller = Robolectric.buildActivity(Activity.class).setup().get();
		manager = new AngelPlayerManager(caller);
		// Ad play has to be on before any start call, because the tests expect the ad tag to be
		// the first source opened.
		manager.setAdPlay(true);
		// The ad tag comes from the app package's R, not the player's, and its DataSource is what
		// the shadow player is expected to open for the ad.
		adTag = caller.getString(com.norvilix.tomokidsPororoAbc.R.string.ad_tag_url);
	}

	/**
	 * A lone ACTION_DOWN at (0,0) toggles pause in these tests; no ACTION_UP follows.
	 */
	private static void tap(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	@Test
	public void anAdPlaysBeforeTheContentATapPausesItAndItsTimeIsNotPlayTime() throws Exception {
		manager.startPlayContentForResult("/v/a.mp4", 1, false);
		AngelPlayerAct player = startedPlayer(caller);
		VideoPlayerWithAdPlayback video = (VideoPlayerWithAdPlayback) player.findViewById(R.id.videoPlayerWithAdPlayback);
		// After 1000 ms only the ad has been opened; the content is not loaded yet.
		idle(1000);
		assertEquals(Arrays.asList(DataSource.toDataSource(adTag)), opened);
		assertTrue(video.isPlaying());
		tap(player.findViewById(R.id.videoContainer));
		assertFalse(video.isPlaying());
		// While paused, 10000 ms of virtual time passes (twice the ad's length) and the content
		// still does not open, so the pause holds the ad.
		idle(10000);
		assertEquals(1, opened.size());
		tap(player.findViewById(R.id.videoContainer));
		assertTrue(video.isPlaying());
		untilFinished(player);
		assertEquals(Arrays.asList(DataSource.toDataSource(adTag), DataSource.toDataSource("/v/a.mp4")), opened);
		assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
		assertEquals(Arrays.asList("/v/a.mp4"), played(player));
		// 5000 is the content's length alone; the ad's 5000 ms are not added.
		assertEquals(5000, playTime(player));

		manager.startPlayContentForResult("/v/b.mp4", 2, false);
		player = startedPlayer(caller);
		// Back is pressed 1500 ms in, still inside the ad, so nothing counts as played and play
		// time stays 0.
		idle(1500);
		player.onBackPressed();
		assertTrue(played(player).isEmpty());
		assertEquals(0, playTime(player));
	}

	@Test
	public void anAdWhoseMediaFailsLeavesTheContentPlaying() throws Exception {
		// Making the ad source throw on open checks that the player goes on to the content instead
		// of ending.
		ShadowMediaPlayer.addException(DataSource.toDataSource(adTag), new IOException("no ad"));
		manager.startPlayContentForResult("/v/a.mp4", 1, false);
		AngelPlayerAct player = startedPlayer(caller);
		untilFinished(player);
		assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
		assertEquals(Arrays.asList("/v/a.mp4"), played(player));
	}
}
