/*
 * Robolectric tests drive UnityPlayerNativeActivity through its lifecycle and through the methods
 * the game calls, and they check the views, intents, dialogs, toasts and broadcasts that result.
 * What the activity sends to Unity is read back as text ("UnitySendMessage
 * NativeManager.Method(arg)") from standard output, which setUp redirects into a buffer and
 * tearDown restores. Each test starts from a freshly launched activity with ANDROID_ID "dev123"
 * and a badge count of 5. Activities the app starts for a result are built by hand, and their
 * result is fed back with receiveResult, so each test sees the reply the activity makes to it.
 */
package com.norvilix.tomokidsPororoAbc;

import static com.norvilix.angelplayer.Play.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.vending.billing.InAppBillingService;
import com.norvilix.angelplayer.AngelPlayerAct;
import com.norvilix.angelplayer.Play;
import com.norvilix.tomokidsPororoKor.config.AppAgent;
import com.norvilix.tomokidsPororoKor.util.ContentsPlayer;
import com.norvilix.tomokidsPororoKor.util.IconBadgeUtils;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.welrirex.viewer.Player4UxActivity;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerNativeActivityTest {
	/**
	 * Gives each test a new directory for the movie and book folders handed to playContents; JUnit
	 * deletes it after the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Captures System.out, where messages to Unity appear; sent() reads it and then empties it.
	 */
	private final ByteArrayOutputStream unity = new ByteArrayOutputStream();
	/**
	 * The real System.out, kept so tearDown can put it back for later tests.
	 */
	private PrintStream out;
	private ActivityController<UnityPlayerNativeActivity> screen;
	private UnityPlayerNativeActivity app;

	@Before
	public void setUp() {
		// A fixed ANDROID_ID lets DeviceId, getDeviceID and the mail body be compared with
		// "dev123".
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev123");
		// Seeds a count of 5 before launch, so the launch test can show that the activity resets
		// it to 0.
		IconBadgeUtils.updateIconBadgeCount(RuntimeEnvironment.getApplication(), 5);
		out = System.out;
		// Redirected before setup() so that messages sent during launch are captured too;
		// autoflush makes each println land at once.
		System.setOut(new PrintStream(unity, true));
		// setup() runs create, start, postCreate, resume and visible, so every test begins with a
		// resumed activity.
		screen = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
		app = screen.get();
	}

	@After
	public void tearDown() {
		System.setOut(out);
		// Ends contents playback after every test, so a player started by playContents does not
		// carry into the next one.
		ContentsPlayer.endPlay();
	}

	/** What the app sent to Unity since the last call. */
	private String sent() {
		// Runs posted work first, such as dialog clicks and delivered results, so the messages
		// they send are in the buffer.
		shadowOf(Looper.getMainLooper()).idle();
		// trim drops the line break, so a single message compares equal to its plain text and no
		// messages gives "".
		String text = unity.toString().trim();
		unity.reset();
		return text;
	}

	/** Runs the push service that the app started, as GCM would. */
	static void runStartedServices() {
		// Drains every service start the app requested and runs GCMIntentService with each intent,
		// calling create and then onStartCommand with flags 0 and startId 1.
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
		// IntentService handles its intent on its own worker looper, so all loopers are idled to
		// let onHandleIntent and anything it posts finish.
		for (Looper looper : ShadowLooper.getAllLoopers())
			shadowOf(looper).idle();
	}

	@Test
	public void launchShowsUnityAndHandsItTheActivityEvents() {
		FrameLayout frame = (FrameLayout) app.findViewById(R.id.fl_unity_act);
		// Unity's view must be the first child of the frame in the layout.
		assertSame(app.mUnityPlayer.getView(), frame.getChildAt(0));
		int flags = app.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// The AppAgent fields are filled at launch from ANDROID_ID and from the version name and
		// locale of the test environment.
		assertEquals("dev123", AppAgent.DeviceId);
		assertEquals("1.0", AppAgent.Version);
		assertEquals("en_US", AppAgent.Locale);
		// The 5 seeded in setUp is back to 0 after launch.
		assertEquals(0, IconBadgeUtils.getBadgeCount(app));

		final List<String> calls = new ArrayList<String>();
		// Swaps in a recording player, so the order in which the activity forwards lifecycle and
		// input events can be checked against one list.
		app.mUnityPlayer = new UnityPlayer(app) {
			@Override public void pause() { calls.add("pause"); }
			@Override public void resume() { calls.add("resume"); }
			@Override public void quit() { calls.add("quit"); }
			@Override public void configurationChanged(Configuration c) { calls.add("configuration"); }
			@Override public void windowFocusChanged(boolean focus) { calls.add("focus " + focus); }
			@Override public boolean onKeyMultiple(int key, int count, KeyEvent event) {
				calls.add("keys " + event.getCharacters());
				return true;
			}
		};
		screen.pause().resume();
		app.onWindowFocusChanged(true);
		app.onConfigurationChanged(new Configuration());
		// This KeyEvent constructor builds an ACTION_MULTIPLE event carrying "abc"; the activity
		// must pass it to onKeyMultiple and return that call's true.
		assertTrue(app.dispatchKeyEvent(new KeyEvent(0, "abc", 0, 0)));
		screen.pause().stop().destroy();
		// stop forwards nothing to the player, and destroy forwards quit.
		assertEquals(Arrays.asList("pause", "resume", "focus true", "configuration", "keys abc", "pause", "quit"), calls);
	}

	@Test
	public void deviceFactsForTheGame() {
		// Each getter is passed a string by the game; with "" they return the launch facts, the
		// market code "G" and logging off.
		assertEquals("dev123", app.getDeviceID(""));
		assertEquals("G", app.getMarket(""));
		assertEquals("1.0", app.getVersion(""));
		assertEquals("en_US", app.getLocale(""));
		assertFalse(app.useLog(""));
	}

	@Test
	public void playContentsHandsTheFolderToAPlayerAndTellsUnityTheEnd() throws Exception {
		Play.mediaOf(1000);
		// A folder holding an .mpu file must start the player for a result with request code 1009.
		File movie = folder.newFolder("movie");
		new File(movie, "a.mpu").createNewFile();
		app.playContents(movie.getPath());
		IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(1009, started.requestCode);
		AngelPlayerAct player = Play.startedPlayer(app);
		Play.untilFinished(player);
		// The player's own result code and data are passed back; the activity answers by sending
		// ContinueContentsPlay.
		shadowOf(app).receiveResult(started.intent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
		assertEquals("UnitySendMessage NativeManager.ContinueContentsPlay()", sent());

		// A path that does not exist starts nothing, even after posted work has run.
		app.playContents(new File(folder.getRoot(), "missing").getPath());
		idle(0);
		assertNull(shadowOf(app).getNextStartedActivityForResult());

		File book = folder.newFolder("book");
		app.playContents(book.getPath());
		// The status-bar hide broadcast is checked before idle(0), so it is sent at once, while
		// the viewer is started from posted work.
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("com.thinkware.intent.action.STATUS_BAR.HIDE", broadcasts.get(broadcasts.size() - 1).getAction());
		idle(0);
		started = shadowOf(app).getNextStartedActivityForResult();
		// A folder with no .mpu goes to Player4UxActivity with request code 1008, and its path
		// travels in the contents_path extra.
		assertEquals(1008, started.requestCode);
		assertEquals(Player4UxActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(book.getPath(), started.intent.getStringExtra("contents_path"));
		Activity viewer = Robolectric.buildActivity(Player4UxActivity.class, started.intent).setup().get();
		// Backing out of the viewer yields a result that ends playback, so the activity sends
		// EndContentsPlay.
		viewer.onBackPressed();
		shadowOf(app).receiveResult(started.intent, shadowOf(viewer).getResultCode(), null);
		assertEquals("UnitySendMessage NativeManager.EndContentsPlay()", sent());

		app.playContents(book.getPath());
		idle(0);
		started = shadowOf(app).getNextStartedActivityForResult();
		// Result code 1004 maps to ContinueContentsPlay, while RESULT_OK further down maps to
		// EndContentsPlay.
		shadowOf(app).receiveResult(started.intent, 1004, null);
		assertEquals("UnitySendMessage NativeManager.ContinueContentsPlay()", sent());
		app.playContents(book.getPath());
		idle(0);
		shadowOf(app).receiveResult(shadowOf(app).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertEquals("UnitySendMessage NativeManager.EndContentsPlay()", sent());
	}

	@Test
	public void toasts() {
		app.showToastMessage("hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		// The resource-id overload resolves the string first; in the test resources popup_info
		// reads "Notice".
		app.showToastMessage(R.string.popup_info);
		assertEquals("Notice", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sendEmailOffersAMailToTheContactAddress() {
		// The mail is a SEND intent wrapped in a chooser; its body must hold the device id and end
		// with the package-name line.
		app.sendEmail("");
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "help@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(app.getString(R.string.send_email_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body.contains("dev123"));
		assertTrue(body.endsWith("PackageName:com.norvilix.tomokidsPororoAbc"));
	}

	/**
	 * Takes the next started activity, requires it to be a VIEW intent and returns its Uri.
	 */
	private Uri viewed() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getData();
	}

	@Test
	public void otherAppsAndTheStore() {
		app.openApp("market://details?id=com.other%com.other");
		assertEquals(Uri.parse("market://details?id=com.other"), viewed());
		assertFalse(app.IsInstalledApp("com.other"));

		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = "com.other";
		launcher.activityInfo.name = "com.other.Main";
		// Robolectric needs both the installed package and a resolve info for its MAIN/LAUNCHER
		// intent before IsInstalledApp is true and openApp can launch com.other.Main.
		shadowOf(app.getPackageManager()).installPackage(new android.content.pm.PackageInfo() {
			{
				packageName = "com.other";
			}
		});
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.other"), launcher);
		assertTrue(app.IsInstalledApp("com.other"));
		app.openApp("market://details?id=com.other%com.other");
		assertEquals(new ComponentName("com.other", "com.other.Main"), shadowOf(app).getNextStartedActivity().getComponent());

		app.openPororoTV("");
		assertEquals(Uri.parse("market://details?id=kr.co.iconix.pororotv"), viewed());
		// An empty argument opens the app's own store page, a bare package opens that package's
		// store page, and "url%x" opens only the url part.
		app.goMarketLink("");
		assertEquals(Uri.parse("market://details?id=com.norvilix.tomokidsPororoAbc"), viewed());
		app.goMarketLink("com.norvilix.other");
		assertEquals(Uri.parse("market://details?id=com.norvilix.other"), viewed());
		app.goMarketLink("http://example.com/app%com.x");
		assertEquals(Uri.parse("http://example.com/app"), viewed());
	}

	@Test
	public void backOnceWarnsAndTheWarningLastsFiveSeconds() throws Exception {
		// The first back press shows the exit warning and sets the static isfinish. After
		// idle(4900) the flag still holds; after a further idle(200) it is cleared.
		app.escapeKeyDown("");
		assertEquals(app.getString(R.string.msg_back_on_exit), ShadowToast.getTextOfLatestToast());
		assertTrue(UnityPlayerNativeActivity.isfinish);
		idle(4900);
		assertTrue(UnityPlayerNativeActivity.isfinish);
		idle(200);
		assertFalse(UnityPlayerNativeActivity.isfinish);
	}

	/**
	 * Runs posted work and then checks that the latest dialog is showing with this title, message
	 * and positive text; a null negative means no visible negative button.
	 */
	private AlertDialog shownDialog(String title, String message, String positive, String negative) throws Exception {
		idle(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(title, shadowOf(dialog).getTitle());
		assertEquals(message, shadowOf(dialog).getMessage());
		assertEquals(positive, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		View no = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		// A button only counts as present when it exists and is VISIBLE, since a dialog with no
		// negative button may still hold a hidden button.
		assertEquals(negative != null, no != null && no.getVisibility() == View.VISIBLE);
		return dialog;
	}

	@Test
	public void dialogs() throws Exception {
		// The argument is split on '%'. Three parts give Yes and No, and Yes sends DialogYes; two
		// parts give a title and OK; a single part is the message, shown under the title "Notice".
		app.showMessage("Title%Text%x");
		shownDialog("Title", "Text", "Yes", "No").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("UnitySendMessage NativeManager.DialogYes()", sent());
		app.showMessage("Title%Text");
		shownDialog("Title", "Text", "OK", null);
		app.showMessage("Just text");
		shownDialog("Notice", "Just text", "OK", null);
	}

	@Test
	public void appUpdateForcedOffersYesOnly() throws Exception {
		// "Y%text" is a forced update that offers Yes only; "N%text" also offers No, which sends
		// ContinueApp.
		app.appUpdate("Y%Please update");
		shownDialog("Update", "Please update", "Yes", null);
		app.appUpdate("N%A new version");
		shownDialog("Update", "A new version", "Yes", "No").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("UnitySendMessage NativeManager.ContinueApp()", sent());
	}

	/**
	 * purchase must start the billing screen with request code 10001. Building that screen runs
	 * its onCreate, which sets the result that is then fed back.
	 */
	private void buy(String product) {
		app.purchase(product);
		IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(10001, started.requestCode);
		Activity store = Robolectric.buildActivity(InAppBillingService.BuyActivity.class, started.intent).setup().get();
		shadowOf(app).receiveResult(started.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
	}

	@Test
	public void purchasesAreUnpaidUntilTheStoreTakesThePayment() {
		// purchaseData is static, so it is cleared first to stop earlier tests from leaking into
		// this one.
		AppAgent.purchaseData = "";
		buy("item1");
		app.restore("");
		// An unpaid buy sends nothing, and a restore with nothing owned sends nothing and leaves
		// purchaseData empty.
		assertEquals("", sent());
		assertEquals("", AppAgent.purchaseData);

		InAppBillingService.markBought("item1");
		buy("item1");
		// Once the store takes the payment, the buy sends PurchaseSuccess and stores the purchase
		// JSON and its signature; a restore then reports PurchaseRestore(item1).
		assertEquals("UnitySendMessage NativeManager.PurchaseSuccess(item1)", sent());
		assertTrue(AppAgent.purchaseData.contains("\"productId\":\"item1\""));
		assertEquals("unsigned", AppAgent.dataSignature);
		app.restore("");
		assertEquals("UnitySendMessage NativeManager.PurchaseRestore(item1)", sent());
	}

	@Test
	public void registerGCMSendsTheStoredIdOrRegistersFirst() {
		// With no stored id, registerGCM starts registration; the delivered id comes back as
		// RegPushServer with an id starting APA91b-.
		app.registerGCM("");
		runStartedServices();
		String first = sent();
		assertTrue(first.startsWith("UnitySendMessage NativeManager.RegPushServer(APA91b-"));
		// Once an id is stored, no service is started and the same id is sent again.
		app.registerGCM("");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertEquals(first, sent());
		// Unregistering clears the stored id, so the next registration gets a new random id.
		app.unregisterGCM();
		runStartedServices();
		app.registerGCM("");
		runStartedServices();
		String second = sent();
		assertTrue(second.startsWith("UnitySendMessage NativeManager.RegPushServer(APA91b-"));
		assertFalse(second.equals(first));
	}
}
