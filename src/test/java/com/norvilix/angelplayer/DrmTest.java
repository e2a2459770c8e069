/*
 * Tests the DRM start paths of AngelPlayerManager and two path helpers. Each start gets a
 * DrmVideoInfo without a usable licence. The test expects the not-acquired dialog, a cancelled
 * result and nothing played, and the open list shows whether any media was opened. When ad play is
 * turned on, the ad is expected to open before the refusal.
 */
package com.norvilix.angelplayer;

import static com.norvilix.angelplayer.Play.playTime;
import static com.norvilix.angelplayer.Play.played;
import static com.norvilix.angelplayer.Play.pressOk;
import static com.norvilix.angelplayer.Play.startedPlayer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;

import com.norvilix.angelplayer.widevine.DrmVideoInfo;
import com.norvilix.angelplayer.widevine.WidevineUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DrmTest {
	private List<DataSource> opened;
	private Activity caller;
	private AngelPlayerManager manager;
	/**
	 * Filled in setUp with ids and an asset path under external storage; helpers() later checks
	 * how that path is rewritten.
	 */
	private DrmVideoInfo info;

	@Before
	public void setUp() {
		opened = Play.mediaOf(1000);
		caller = Robolectric.buildActivity(Activity.class).setup().get();
		manager = new AngelPlayerManager(caller);
		info = new DrmVideoInfo();
		info.appId = "app";
		info.contentId = "c1";
		info.deviceId = "device";
		// Built from the shadow's external storage directory; helpers() expects
		// changeDrmContentPath to turn it into /sdcard/movies/a.wvm.
		info.assetUri = Environment.getExternalStorageDirectory().getPath() + "/movies/a.wvm";
	}

	@Test
	public void licenceRequestsAreRefusedOnceEach() throws Exception {
		// The callbacks may run on another thread, so answers go through a blocking queue polled
		// with a timeout.
		LinkedBlockingQueue<Boolean> answers = new LinkedBlockingQueue<Boolean>();
		manager.drmAcquireLicense("device", info, answers::add);
		assertEquals(Boolean.FALSE, answers.poll(10, TimeUnit.SECONDS));
		manager.drmAcquireLicenseForMuf("device", info, answers::add);
		assertEquals(Boolean.FALSE, answers.poll(10, TimeUnit.SECONDS));
		// A further 300 ms with nothing in the queue shows that each request was answered once.
		assertEquals(null, answers.poll(300, TimeUnit.MILLISECONDS));
	}

	/**
	 * Shared check for every refused start: the dialog message, a cancelled result, an empty
	 * played list and zero play time.
	 */
	private void assertRefused(AngelPlayerAct player) throws Exception {
		assertEquals(player.getString(R.string.drm_not_acquired), pressOk());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(player).getResultCode());
		assertTrue(played(player).isEmpty());
		assertEquals(0, playTime(player));
	}

	@Test
	public void drmPlaysAreRefusedWithoutALicenceEvenAfterAnAd() throws Exception {
		ArrayList<String> list = new ArrayList<String>(Arrays.asList("/v/a.wvm", "/v/b.wvm"));
		manager.drmStartPlayContent(info, "/v/a.wvm");
		// The info's content id is expected on the started intent under this key.
		assertEquals("c1", shadowOf(caller).peekNextStartedActivityForResult().intent
				.getStringExtra("com.norvilix.angelplayer.INTENTKEY_DRM_CONTENTID"));
		assertRefused(startedPlayer(caller));
		manager.drmStartPlayContentForResult(info, "/v/a.wvm", 11, false);
		assertEquals(11, shadowOf(caller).getNextStartedActivityForResult().requestCode);
		assertRefused(startedPlayer(caller));
		manager.drmStartPlayContentBunch(info, list);
		assertRefused(startedPlayer(caller));
		// None of the refused starts so far opened any media.
		assertTrue(opened.isEmpty());
		// Ad play is on only for the last start; the final check shows the ad tag was opened and
		// the content was not.
		manager.setAdPlay(true);
		manager.drmStartPlayContentBunchForResult(info, list, 12);
		assertEquals(12, shadowOf(caller).getNextStartedActivityForResult().requestCode);
		assertRefused(startedPlayer(caller));
		assertEquals(Arrays.asList(DataSource.toDataSource(caller.getString(
				com.norvilix.tomokidsPororoAbc.R.string.ad_tag_url))), opened);
	}

	@Test
	public void helpers() {
		assertTrue(Constants.isGlobalEnglishVersion("com.norvilix.tomokidsfreesong.global"));
		assertFalse(Constants.isGlobalEnglishVersion("com.norvilix.tomokidsfreesong"));
		// Per these cases, a /storage prefix is rewritten to a /mnt one, and a /data path is left
		// as it is.
		assertEquals("/mnt/shell/emulated/0/a.mp4", WidevineUtil.changeDrmContentPath("/storage//emulated/0/a.mp4"));
		assertEquals("/mnt/sdcard1/a.mp4", WidevineUtil.changeDrmContentPath("/storage/sdcard1/a.mp4"));
		assertEquals("/data/a.mp4", WidevineUtil.changeDrmContentPath("/data/a.mp4"));
		// The info overload rewrites assetUri in place and returns the same object.
		assertSame(info, WidevineUtil.changeDrmContentPath(info));
		assertEquals("/sdcard/movies/a.wvm", info.assetUri);
	}
}
