/*
 * Runs UnityPlayerNativeActivity inside a JUnit run under Robolectric and drives it from text
 * lines read from standard input. Session keeps a stack of Screen records, one per activity the
 * app has started. command acts on a line, and settle then runs the loopers, builds each activity
 * and service the shadows report as started, pops finished screens and hands their results down,
 * and moves virtual time while a started screen is playing. report prints every new toast,
 * broadcast and dialog as settle runs.
 */
package com.norvilix.tomokidsPororoAbc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;

/**
 * The app's start: UnityPlayerNativeActivity under Robolectric, created, started and resumed as
 * Android would. The Unity stand-in then plays the game's scripts from standard input: each line
 * names one of the activity's public methods and its argument, if it takes one, or is `back` or
 * `press <button>`. After each line it prints what the app did.
 */
public class AppStart {
	public static void main(String[] args) {
		Result result = new JUnitCore().run(Session.class);
		// Each failure's trace goes to standard error, and the exit status is 1 after any failure.
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Session {
		/** How long a screen that the app started may play on for one line, in virtual time. */
		private static final long PLAY_LIMIT_MS = 30 * 60 * 1000;

		/**
		 * One activity on the stack, with the intent that started it and the request code its
		 * result goes back under; the first screen has a null intent and -1.
		 */
		private static class Screen {
			final ActivityController<? extends Activity> controller;
			final Intent intent;
			final int requestCode;

			Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
				this.controller = controller;
				this.intent = intent;
				this.requestCode = requestCode;
			}
		}

		/**
		 * The front is the newest screen, where push, peek and pop act, while peekLast gives the
		 * first screen, UnityPlayerNativeActivity.
		 */
		private final Deque<Screen> screens = new ArrayDeque<Screen>();
		/**
		 * Counts of toasts and broadcasts that report has already seen, so each new one is printed
		 * once.
		 */
		private int toasts;
		private int broadcasts;
		private int services;
		private AlertDialog dialog;

		@Test
		public void run() throws Exception {
			// The device's own id, as Android gives each device one.
			Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
					Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
			// Every media source lasts 3000 ms and prepares without delay, so videos play to their
			// end in virtual time.
			ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3000, 0));
			screens.push(new Screen(Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup(), null, -1));
			settle();
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			String line;
			while (!screens.isEmpty() && (line = in.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty())
					continue;
				System.out.println("> " + line);
				// Splits at the first space only: press OK gives press and OK, and an argument
				// keeps any further spaces.
				String[] words = line.split(" ", 2);
				try {
					command(words[0], words.length > 1 ? words[1] : null);
				} catch (Exception e) {
					// A failing line is printed, with a reflected method's own exception unwrapped
					// from its cause, and the session goes on.
					System.out.println("error: " + (e.getCause() != null ? e.getCause() : e));
				}
				settle();
			}
		}

		private void command(String name, String arg) throws Exception {
			if (name.equals("back")) {
				screens.peek().controller.get().onBackPressed();
			} else if (name.equals("press")) {
				for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
					Button button = dialog != null && dialog.isShowing() ? dialog.getButton(which) : null;
					if (button != null && button.getText().toString().equalsIgnoreCase(arg)) {
						button.performClick();
						return;
					}
				}
				System.out.println("no shown dialog has a button " + arg);
			} else {
				// Methods are always called on the first screen, at the bottom of the stack, even
				// while a started screen is on top.
				Activity app = screens.peekLast().controller.get();
				for (Method method : UnityPlayerNativeActivity.class.getMethods()) {
					Class<?>[] types = method.getParameterTypes();
					// A line without an argument matches only no-parameter methods, and a line
					// with one matches only one-parameter methods; an int parameter matches only a
					// whole number such as -3. getMethods has no set order, so of two fitting
					// overloads either may win.
					if (!method.getName().equals(name) || types.length != (arg == null ? 0 : 1)
							|| types.length == 1 && types[0] == int.class && !arg.matches("-?\\d+"))
						continue;
					Object value = types.length == 0 ? method.invoke(app)
							: method.invoke(app, types[0] == int.class ? Integer.valueOf(arg) : arg);
					if (method.getReturnType() != void.class)
						System.out.println(name + " -> " + value);
					return;
				}
				System.out.println("no public method " + name + (arg == null ? "()" : "(arg)"));
			}
		}

		/**
		 * Runs what the app set going: its loopers, the activities and services it started, and a
		 * started activity's play in virtual time until it finishes or waits for the user.
		 */
		private void settle() throws InterruptedException {
			long playUntil = SystemClock.uptimeMillis() + PLAY_LIMIT_MS;
			int quiet = 0;
			while (!screens.isEmpty()) {
				idleLoopers();
				report();
				// Uses | rather than || so all three steps run each round; any work done starts
				// the round again.
				if (startActivities() | startServices() | finishScreens()) {
					quiet = 0;
					continue;
				}
				// The uptime at which the main looper's next task is due, or zero when none is
				// queued.
				Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
				// Time moves only while a started screen is above the first, and never past the
				// limit; the first screen alone never advances the clock.
				if (screens.size() > 1 && !next.isZero() && next.toMillis() < playUntil) {
					// Jumps to that task, by at least 1 ms: with a task due at 5500 and the clock
					// at 5000, it idles 500 ms.
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
							Math.max(1, next.toMillis() - SystemClock.uptimeMillis())));
					quiet = 0;
				} else if (quiet++ < 10) {
					Thread.sleep(50); // background threads: downloads, the push service
				} else {
					return;
				}
			}
		}

		private static void idleLoopers() {
			// Main first, then every other live looper, then main again to run what those posted
			// back.
			shadowOf(Looper.getMainLooper()).idle();
			for (Looper looper : ShadowLooper.getAllLoopers())
				if (looper != Looper.getMainLooper() && looper.getThread().isAlive())
					shadowOf(looper).idle();
			shadowOf(Looper.getMainLooper()).idle();
		}

		private void report() {
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
			for (; broadcasts < sent.size(); broadcasts++)
				System.out.println("broadcast: " + describe(sent.get(broadcasts)));
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			if (latest != null && latest != dialog && latest.isShowing()) {
				dialog = latest;
				StringBuilder text = new StringBuilder("dialog: " + shadowOf(latest).getTitle() + " | "
						+ shadowOf(latest).getMessage() + " |");
				for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
					Button button = latest.getButton(which);
					if (button != null && button.getVisibility() == Button.VISIBLE)
						text.append(" [").append(button.getText()).append("]");
				}
				System.out.println(text);
			}
		}

		private boolean startActivities() {
			// Takes one activity started by the top screen per call.
			ShadowActivity.IntentForResult started = shadowOf(screens.peek().controller.get())
					.getNextStartedActivityForResult();
			if (started == null)
				return false;
			Intent intent = started.intent;
			System.out.println("activity started: " + describe(intent));
			// Intents naming an Activity class on the classpath get a screen; others are only
			// printed.
			Class<?> type = appClass(intent);
			if (type != null && Activity.class.isAssignableFrom(type)) {
				screens.peek().controller.pause();
				@SuppressWarnings("unchecked")
				Class<? extends Activity> activity = (Class<? extends Activity>) type;
				screens.push(new Screen(Robolectric.buildActivity(activity, intent).setup(), intent, started.requestCode));
			}
			return true;
		}

		private boolean startServices() {
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (intent == null)
				return false;
			System.out.println("service started: " + describe(intent));
			Class<?> type = appClass(intent);
			if (type != null && Service.class.isAssignableFrom(type)) {
				@SuppressWarnings("unchecked")
				Class<? extends Service> service = (Class<? extends Service>) type;
				// Builds a new service instance for each start, created and then sent the start
				// with flags 0 and the next start id.
				Robolectric.buildService(service, intent).create().startCommand(0, ++services);
			}
			return true;
		}

		private boolean finishScreens() {
			Screen top = screens.peek();
			Activity activity = top.controller.get();
			if (!activity.isFinishing())
				return false;
			screens.pop();
			int resultCode = shadowOf(activity).getResultCode();
			Intent data = shadowOf(activity).getResultIntent();
			System.out.println(activity.getClass().getSimpleName() + " finished: result " + resultCode
					+ (data == null ? "" : " " + describe(data)));
			top.controller.pause().stop().destroy();
			if (!screens.isEmpty()) {
				// A request code below 0 means the result goes to no one; the screen below is
				// resumed after it gets the result, as Android orders it.
				if (top.requestCode >= 0)
					shadowOf(screens.peek().controller.get()).receiveResult(top.intent, resultCode, data);
				screens.peek().controller.resume();
			}
			return true;
		}

		private static Class<?> appClass(Intent intent) {
			try {
				return intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName());
			} catch (ClassNotFoundException e) {
				return null;
			}
		}

		private static String describe(Intent intent) {
			StringBuilder text = new StringBuilder(intent.getComponent() != null
					? intent.getComponent().getClassName() : intent.getAction() != null ? intent.getAction() : "intent");
			if (intent.getData() != null)
				text.append(' ').append(intent.getData());
			Bundle extras = intent.getExtras();
			if (extras != null) {
				text.append(" {");
				// Keys are sorted so the output stays the same across runs; arrays are spelled out
				// and nested intents described in parentheses.
				for (String key : new TreeSet<String>(extras.keySet())) {
					Object value = extras.get(key);
					text.append(' ').append(key).append('=').append(value instanceof Object[]
							? Arrays.toString((Object[]) value)
							: value instanceof Intent ? "(" + describe((Intent) value) + ")" : String.valueOf(value));
				}
				text.append(" }");
			}
			return text.toString();
		}
	}
}
