/*
 * Checks IconBadgeUtils under Robolectric. Setting a count stores it clamped to a maximum and
 * broadcasts BADGE_COUNT_UPDATE with the count, the package and the launch activity's class. The
 * maximum itself is held between 300 and 999, and resetting stores and broadcasts 0.
 */
package com.norvilix.tomokidsPororoKor.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IconBadgeUtilsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The newest broadcast the application has sent.
	 */
	private Intent lastBroadcast() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	@Test
	public void countsAreClampedStoredAndBroadcast() {
		// 450 is stored as 300, the maximum in effect before any is set.
		IconBadgeUtils.updateIconBadgeCount(context, 450);
		assertEquals(300, IconBadgeUtils.getBadgeCount(context));
		Intent badge = lastBroadcast();
		assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
		assertEquals(300, badge.getIntExtra("badge_count", -1));
		assertEquals("com.norvilix.tomokidsPororoAbc", badge.getStringExtra("badge_count_package_name"));
		assertEquals("com.norvilix.tomokidsPororoAbc.UnityPlayerNativeActivity", badge.getStringExtra("badge_count_class_name"));

		// setMaxBadgeCount is an instance method. 5000 is stored as 999, so a later 1200 is held
		// at 999, and 150 is raised to 300.
		new IconBadgeUtils().setMaxBadgeCount(context, 5000);
		assertEquals(999, IconBadgeUtils.getMaxCount(context));
		IconBadgeUtils.updateIconBadgeCount(context, 1200);
		assertEquals(999, IconBadgeUtils.getBadgeCount(context));
		new IconBadgeUtils().setMaxBadgeCount(context, 150);
		assertEquals(300, IconBadgeUtils.getMaxCount(context));

		IconBadgeUtils.resetBadge(context);
		assertEquals(0, IconBadgeUtils.getBadgeCount(context));
		assertEquals(0, lastBroadcast().getIntExtra("badge_count", -1));
	}
}
