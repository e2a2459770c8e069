/*
 * Tests the push service by starting it with registration and receive intents, then running it
 * through a helper of another test class. Registration is checked by capturing standard output,
 * where the new id is expected as a send-message line. Receiving is checked by reading the posted
 * notification, its style, and the intent saved in its content PendingIntent. A local HTTP server
 * supplies the picture for the big-picture case.
 */
package com.norvilix.tomokidsPororoAbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.norvilix.tomokidsPororoKor.util.IconBadgeUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Started only by the picture test and stopped in tearDown.
	 */
	private HttpServer server;

	@After
	public void tearDown() {
		if (server != null)
			server.stop(0);
	}

	@Test
	public void registeredSendsTheNewIdToUnity() {
		// Saved so the finally block can restore standard output even if the service throws.
		PrintStream out = System.out;
		ByteArrayOutputStream unity = new ByteArrayOutputStream();
		// The service's message to the engine bridge is expected on standard output, so it is
		// captured with autoflush on.
		System.setOut(new PrintStream(unity, true));
		try {
			context.startService(new Intent("com.google.android.c2dm.intent.REGISTRATION", null, context, GCMIntentService.class)
					.putExtra("registration_id", "id-1"));
			// Under Robolectric, startService only records the intent; this helper runs the
			// recorded services before the assertion.
			UnityPlayerNativeActivityTest.runStartedServices();
		} finally {
			System.setOut(out);
		}
		assertEquals("UnitySendMessage NativeManager.RegPushServer(id-1)", unity.toString().trim());
	}

	/** The notification that a push with these extras posts, and where its tap goes. */
	private Notification push(String picture, String target) {
		// Every push carries the message "Hello"; only the picture and target differ between
		// cases.
		context.startService(new Intent("com.google.android.c2dm.intent.RECEIVE", null, context, GCMIntentService.class).putExtra("msg", "Hello")
				.putExtra("pictureURL", picture).putExtra("target", target));
		UnityPlayerNativeActivityTest.runStartedServices();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Every push is read back from the same notification id, so each read sees the latest
		// push.
		return shadowOf(manager).getNotification(-65535);
	}

	/**
	 * The saved intent is what a tap on the notification would launch.
	 */
	private static Intent tap(Notification notification) {
		PendingIntent intent = notification.contentIntent;
		return shadowOf(intent).getSavedIntent();
	}

	@Test
	public void aPushPostsANotificationThatOpensItsTarget() throws Exception {
		// Reads the app's own icon file, by a path relative to the directory the tests run in.
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/push_icon_48x.png"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/p.png", exchange -> {
			// Android's URL.getContent gives a stream for every type; the JVM's gives one for this type.
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		server.start();

		// The picture URL has no scheme, and there is no target.
		Notification notification = push("127.0.0.1:" + server.getAddress().getPort() + "/p.png", null);
		assertEquals("Pororo ABC", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.push_icon_48x, notification.getSmallIcon().getResId());
		// A picture gives the big-picture style, and a tap opens the main activity.
		assertEquals(Notification.BigPictureStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
		assertEquals(UnityPlayerNativeActivity.class.getName(), tap(notification).getComponent().getClassName());
		// The badge count is 1 after the first push.
		assertEquals(1, IconBadgeUtils.getBadgeCount(context));

		// With no picture the style is big text, and a package target that is not installed opens
		// a store details URI for that package.
		notification = push(null, "com.norvilix.other");
		assertEquals(Notification.BigTextStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
		assertEquals(Uri.parse("market://details?id=com.norvilix.other"), tap(notification).getData());

		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.norvilix.other";
		// Once the package is installed and has a launcher activity, the same push opens that
		// activity instead.
		shadowOf(context.getPackageManager()).installPackage(installed);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = "com.norvilix.other";
		launcher.activityInfo.name = "com.norvilix.other.Main";
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.norvilix.other"), launcher);
		assertEquals("com.norvilix.other.Main", tap(push(null, "com.norvilix.other")).getComponent().getClassName());

		Intent web = tap(push("", "www.example.com/news"));
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Uri.parse("http://www.example.com/news"), web.getData());
		assertEquals(Uri.parse("https://www.example.com/news"), tap(push("", "https://www.example.com/news")).getData());
		// The badge count is still 1 after four more pushes, so it does not rise with each push.
		assertTrue(IconBadgeUtils.getBadgeCount(context) == 1);
	}
}
