/*
 * Tests AngelPlayerManager's start methods end to end. Each test calls a manager method on a plain
 * caller activity and builds the started AngelPlayerAct from the recorded intent. It then runs
 * virtual time until the player finishes or shows a dialog. Every media source reports 30000 ms
 * and is logged in opened, so tests compare the order of opens with the played list and play time
 * in the result intent. Download tests serve bytes from a local HTTP server whose reply waits on
 * the answer latch, so a test can check the loading state before the body arrives.
 */
package com.norvilix.angelplayer;

import static com.norvilix.angelplayer.Play.idle;
import static com.norvilix.angelplayer.Play.played;
import static com.norvilix.angelplayer.Play.playTime;
import static com.norvilix.angelplayer.Play.pressOk;
import static com.norvilix.angelplayer.Play.startedPlayer;
import static com.norvilix.angelplayer.Play.untilFinished;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norvilix.angelplayer.adsense.VideoPlayerWithAdPlayback;
import com.norvilix.angelplayer.progressivedownload.ProgressiveDownloadListener;
import com.norvilix.angelplayer.widevine.DrmVideoInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AngelPlayerTest {
	/**
	 * Holds download targets; JUnit deletes it after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private List<DataSource> opened;
	private Activity caller;
	private AngelPlayerManager manager;
	/**
	 * Set only by serve; tearDown stops it so the bound port is released between tests.
	 */
	private HttpServer server;
	/**
	 * The handler waits on this until it reaches zero or ten seconds pass, so the test decides
	 * when the body is sent; after the single countDown, later waits return at once.
	 */
	private final CountDownLatch answer = new CountDownLatch(1);

	@Before
	public void setUp() {
		opened = Play.mediaOf(30000);
		caller = Robolectric.buildActivity(Activity.class).setup().get();
		manager = new AngelPlayerManager(caller);
	}

	@After
	public void tearDown() {
		// Null in tests that never call serve.
		if (server != null)
			server.stop(0);
	}

	/**
	 * Turns paths into DataSource values so they compare equal to what the shadow media player
	 * recorded.
	 */
	private static List<DataSource> sources(String... paths) {
		List<DataSource> sources = new ArrayList<DataSource>();
		for (String path : paths)
			sources.add(DataSource.toDataSource(path));
		return sources;
	}

	@Test
	public void startPlayContentPlaysThePathToItsEnd() throws Exception {
		manager.startPlayContent("/v/a.mp4");
		AngelPlayerAct player = startedPlayer(caller);
		untilFinished(player);
		assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
		assertEquals(Arrays.asList("/v/a.mp4"), played(player));
		// 30000 is one full run of the single item.
		assertEquals(30000, playTime(player));

		manager.startPlayContent("/v/b.mp4", Intent.FLAG_ACTIVITY_NEW_TASK);
		// peek leaves the intent queued, so startedPlayer on the next line can still take it.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, shadowOf(caller).peekNextStartedActivityForResult().intent.getFlags());
		player = startedPlayer(caller);
		untilFinished(player);
		assertEquals(Arrays.asList("/v/b.mp4"), played(player));
	}

	@Test
	public void continuousPlayStartsAgainUntilBack() throws Exception {
		manager.startPlayContentForResult("/v/a.mp4", 7, true);
		assertEquals(7, shadowOf(caller).getNextStartedActivityForResult().requestCode);
		AngelPlayerAct player = startedPlayer(caller);
		// 65000 ms covers two full 30000 ms runs and 5000 ms of a third; with continuous play on,
		// the player does not finish at the end of a run.
		idle(65000);
		assertFalse(player.isFinishing());
		VideoPlayerWithAdPlayback video = (VideoPlayerWithAdPlayback) player.findViewById(R.id.videoPlayerWithAdPlayback);
		player.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(player).getResultCode());
		// Three entries: the two completed runs and the partly played third, which is recorded
		// when back is pressed.
		assertEquals(Arrays.asList("/v/a.mp4", "/v/a.mp4", "/v/a.mp4"), played(player));
		// Play time is two whole runs (60000) plus the position reached in the third, so partial
		// play counts.
		assertEquals(60000 + video.getCurrentPosition(), playTime(player));
	}

	@Test
	public void bunchPlaysItsItemsInOrder() throws Exception {
		manager.startPlayContentBunch(new ArrayList<String>(Arrays.asList("/v/a.mp4", "/v/b.mp4")));
		AngelPlayerAct player = startedPlayer(caller);
		untilFinished(player);
		assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
		assertEquals(Arrays.asList("/v/a.mp4", "/v/b.mp4"), played(player));
		// Each item is opened once, in list order.
		assertEquals(sources("/v/a.mp4", "/v/b.mp4"), opened);

		manager.startPlayContentBunch(new ArrayList<String>(Arrays.asList("/v/c.mp4")), Intent.FLAG_ACTIVITY_NEW_TASK);
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, shadowOf(caller).peekNextStartedActivityForResult().intent.getFlags());
		untilFinished(startedPlayer(caller));
		manager.startPlayContentBunchForResult(new ArrayList<String>(Arrays.asList("/v/d.mp4")), 8);
		assertEquals(8, shadowOf(caller).getNextStartedActivityForResult().requestCode);
		untilFinished(startedPlayer(caller));
		assertEquals(sources("/v/a.mp4", "/v/b.mp4", "/v/c.mp4", "/v/d.mp4"), opened);
	}

	@Test
	public void streamingPlaysTheUri() throws Exception {
		manager.startPlayStreamingContent("http://localhost/live/stream.m3u8", 3);
		assertEquals(3, shadowOf(caller).getNextStartedActivityForResult().requestCode);
		AngelPlayerAct player = startedPlayer(caller);
		untilFinished(player);
		assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
		// The stream URI reaches the media player unchanged.
		assertEquals(sources("http://localhost/live/stream.m3u8"), opened);
	}

	private String serve(byte[] body) throws IOException {
		// Port 0 lets the OS pick a free port, which the returned base URL carries.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/video.mp4", exchange -> {
			try {
				// Holding the reply until the test counts down keeps the player in its loading
				// state long enough to be checked.
				answer.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// The handler may only throw IOException, so the interruption is wrapped in one.
				throw new IOException(e);
			}
			// Sending the exact length tells the client where the body ends, so the saved file's
			// size can be asserted.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@Test
	public void progressiveDownloadIsHeardThenRefusedWithoutALicence() throws Exception {
		// A body of 50000 zero bytes; its length is checked on disk after the refusal.
		String url = serve(new byte[50000]) + "/video.mp4";
		final List<Integer> progress = new ArrayList<Integer>();
		ProgressiveDownloadListener listener = new ProgressiveDownloadListener() {
			@Override
			public void onProgress(int percent) {
				progress.add(percent);
			}

			@Override
			public void onComplete() {
				// -1 marks completion in the same list, so the order of the last progress event
				// and completion can be checked.
				progress.add(-1);
			}
		};
		// Registered on the caller and cancelled before the second download, so that download's
		// events must not reach this listener.
		AngelPlayerManager.listenDownload(caller, listener);
		File dir = new File(folder.getRoot(), "downloads");
		// The DrmVideoInfo is empty, and the test expects a licence refusal after the file has
		// been saved.
		manager.startProgressiveDownload(new DrmVideoInfo(), url, dir.getPath(), "a.mp4", 4);
		AngelPlayerAct player = startedPlayer(caller);
		// The loading view is visible while the server is still holding its reply.
		assertEquals(View.VISIBLE, player.findViewById(R.id.progressiveloading).getVisibility());
		// Releases the server's reply, so the download can now finish.
		answer.countDown();
		assertEquals(player.getString(R.string.drm_not_acquired), pressOk());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(player).getResultCode());
		// The whole body was written under the given name even though playback was refused.
		assertEquals(50000, new File(dir, "a.mp4").length());
		assertTrue(played(player).isEmpty());
		// Nothing was opened by the media player, so the refusal comes before playback.
		assertTrue(opened.isEmpty());
		// The last two events are 100 percent and then completion.
		assertEquals(Integer.valueOf(100), progress.get(progress.size() - 2));
		assertEquals(Integer.valueOf(-1), progress.get(progress.size() - 1));

		AngelPlayerManager.cancelListenDownload(caller, listener);
		progress.clear();
		// The changed path matches no server context, so the request fails and a network error
		// dialog is expected.
		manager.startProgressiveDownload(new DrmVideoInfo(), url.replace("video", "missing"), dir.getPath(), "b.mp4", 4);
		player = startedPlayer(caller);
		assertEquals(player.getString(R.string.angel_network_common), pressOk());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(player).getResultCode());
		// No events reach the cancelled listener.
		assertTrue(progress.isEmpty());
	}

	@Test
	public void previewShowsItsCaptionCannotSeekAndIsRefusedWithoutALicence() throws Exception {
		String url = serve(new byte[1000]) + "/video.mp4";
		// The preview variant: the caption shows and seeking is off before any data arrives.
		manager.startProgressiveDownloadForPreview(new DrmVideoInfo(), url, folder.getRoot().getPath(), "p.mp4", 5);
		AngelPlayerAct player = startedPlayer(caller);
		assertEquals(View.VISIBLE, player.findViewById(R.id.rl_preview).getVisibility());
		assertEquals(player.getString(R.string.angel_preview), ((TextView) player.findViewById(R.id.tv_preview)).getText());
		AngelSeekBar seekBar = (AngelSeekBar) player.findViewById(R.id.sb_mediacontroller_progress);
		assertFalse(seekBar.m_bSeekable);
		answer.countDown();
		assertEquals(player.getString(R.string.drm_not_acquired), pressOk());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(player).getResultCode());
		assertEquals(1000, new File(folder.getRoot(), "p.mp4").length());
	}

	@Test
	public void controlsPlayPauseSkipAndSeek() throws Exception {
		manager.startPlayContentBunch(new ArrayList<String>(Arrays.asList("/v/a.mp4", "/v/b.mp4")));
		// The controller is kept, not just the activity, so the test can pause and resume the
		// screen at the end.
		ActivityController<AngelPlayerAct> screen = Play.startedScreen(caller);
		AngelPlayerAct player = screen.get();
		VideoPlayerWithAdPlayback video = (VideoPlayerWithAdPlayback) player.findViewById(R.id.videoPlayerWithAdPlayback);
		idle(1000);
		// Total time shows the 30000 ms length as minutes and seconds; current time shows the 1000
		// ms idled.
		assertEquals("00:30", ((TextView) player.findViewById(R.id.time)).getText());
		assertEquals("00:01", ((TextView) player.findViewById(R.id.time_current)).getText());

		player.findViewById(R.id.pause).performClick();
		assertFalse(video.isPlaying());
		int position = video.getCurrentPosition();
		// 5000 ms pass while paused, and the position must not move.
		idle(5000);
		assertEquals(position, video.getCurrentPosition());
		player.findViewById(R.id.pause).performClick();
		assertTrue(video.isPlaying());

		player.findViewById(R.id.ffwd).performClick();
		// idle(0) runs queued main-looper work, so the seek takes effect before the position is
		// read.
		idle(0);
		// Fast-forward moves 10000 ms ahead; the 100 ms delta absorbs small drift while playing.
		assertEquals(position + 10000, video.getCurrentPosition(), 100);
		player.findViewById(R.id.rew).performClick();
		idle(0);
		assertEquals(position, video.getCurrentPosition(), 100);

		AngelSeekBar seekBar = (AngelSeekBar) player.findViewById(R.id.sb_mediacontroller_progress);
		// Calls the listener directly with fromUser true, as a drag would, to seek to 20000.
		player.onProgressChanged(seekBar, 20000, true);
		idle(0);
		assertEquals(20000, video.getCurrentPosition(), 100);
		assertEquals(30000, seekBar.getMax());
		seekBar.setSeekable(false);
		int progress = seekBar.getProgress();
		// With seeking off, the bar still consumes the touch (returns true), yet its progress
		// stays the same.
		assertTrue(seekBar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
		assertEquals(progress, seekBar.getProgress());

		player.findViewById(R.id.next).performClick();
		idle(0);
		player.findViewById(R.id.prev).performClick();
		idle(0);
		// next opens b, then prev opens a again, giving three opens in that order.
		assertEquals(sources("/v/a.mp4", "/v/b.mp4", "/v/a.mp4"), opened);

		// Pausing the activity pauses the video, and resuming starts it again.
		screen.pause();
		assertFalse(video.isPlaying());
		screen.resume();
		assertTrue(video.isPlaying());
	}

	@Test
	public void anItemThatCannotPlayEndsWithAnError() throws Exception {
		// Opening this path throws, so the player is expected to show its error dialog instead of
		// playing.
		ShadowMediaPlayer.addException(DataSource.toDataSource("/v/bad.mp4"), new IOException("unreadable"));
		manager.startPlayContent("/v/bad.mp4");
		AngelPlayerAct player = startedPlayer(caller);
		assertEquals(player.getString(R.string.error_message), pressOk());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(player).getResultCode());
		assertTrue(played(player).isEmpty());
	}
}
