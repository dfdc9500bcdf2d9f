/*
 * Launches the activity under Robolectric, with the billing bind intent resolved to a local
 * service, and waits for the sign-in message. Unity messages are captured from standard output as
 * lines beginning "UnitySendMessage GalradorManager.method: ". Each test drives the activity's
 * public methods and reads the replies with await. The shared offset seen makes each await take
 * messages in the order they were sent.
 */
package mobi.galrador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.StandInBillingStore;
import com.google.android.gms.games.GamesActivityResultCodes;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import mobi.galrador.billing.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerNativeActivityTest {
	private final PrintStream stdout = System.out;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private ActivityController<UnityPlayerNativeActivity> controller;
	private UnityPlayerNativeActivity activity;
	private int seen;

	@Before
	public void launch() throws Exception {
		// Output is redirected before launch, so messages sent during startup, such as the
		// sign-in, are captured; auto-flush puts each line in the buffer at once.
		System.setOut(new PrintStream(out, true));
		// Binding this exact intent connects to the given service object, so IabHelper's setup
		// receives a binder.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", StandInBillingStore.class.getName()), new StandInBillingStore());
		controller = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
		activity = UnityPlayerNativeActivity.instance();
		await("authenticationSucceeded");
	}

	@After
	public void restoreOut() {
		System.setOut(stdout);
	}

	/** Runs the main looper until Unity has been sent the method's message, and returns it. */
	private String await(String method) throws InterruptedException {
		String prefix = "UnitySendMessage GalradorManager." + method + ": ";
		// Up to 250 rounds of 20 ms, about five seconds. The sleep lets background threads, such
		// as the billing worker, finish and post to the main looper.
		for (int i = 0; i < 250; i++) {
			ShadowLooper.idleMainLooper();
			String text = out.toString();
			int at = text.indexOf(prefix, seen);
			if (at >= 0) {
				// seen moves to the end of the matched line. The next search starts there, so an
				// earlier message is never matched twice.
				seen = text.indexOf('\n', at);
				return text.substring(at + prefix.length(), seen);
			}
			Thread.sleep(20);
		}
		// The error shows only the output not yet consumed, which is what the wait was searching.
		throw new AssertionError("no " + method + " in " + out.toString().substring(seen));
	}

	/** Answers the screen the activity started, with the screen's extras as its result. */
	private void answer(int resultCode) {
		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		// The result carries the started intent's extras as its data, so the activity gets back
		// whatever the screen was given.
		shadowOf(activity).receiveResult(screen.intent, resultCode, new Intent().putExtras(screen.intent));
	}

	@Test
	public void forwardsTheLifecycleToTheManifestsProxy() {
		controller.pause().stop().destroy();
		// After destroy, no service connection may remain bound.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LoggingActivityProxy"))
			calls.add(item.msg);
		// The proxy logs each call under its tag, so the list shows which lifecycle calls were
		// forwarded and in what order.
		assertEquals(List.of("onCreate", "onStart", "onResume", "onPause", "onStop", "onDestroy"), calls);
	}

	@Test
	public void signsOutAndInAndReportsThePlayer() throws Exception {
		assertTrue(activity.isSignedIn());
		assertTrue(activity.getLocalPlayerInfo().contains("\"playerId\":\"g00000000000000000001\""));
		activity.signOut();
		// Lets the work that sign-out posted run before the state is checked.
		ShadowLooper.idleMainLooper();
		assertFalse(activity.isSignedIn());
		assertEquals("{}", activity.getLocalPlayerInfo());
		activity.signIn();
		assertEquals("g00000000000000000001", await("authenticationSucceeded"));
	}

	@Test
	public void reportsAchievementsAndScores() throws Exception {
		activity.unlockAchievement("first_win", true);
		assertEquals("first_win", await("unlockAchievementSucceeded"));
		activity.incrementAchievement("veteran", 2);
		assertEquals("veteran", await("incrementAchievementSucceeded"));
		activity.submitScore("high_scores", 1200, null);
		assertEquals("high_scores", await("submitScoreSucceeded"));
		activity.signOut();
		activity.revealAchievement("secret");
		// With the client signed out, the failure reaches Unity as the id, a colon and the status
		// name, the format StatusListener uses.
		assertEquals("secret: STATUS_CLIENT_RECONNECT_REQUIRED", await("revealAchievementFailed"));
	}

	@Test
	public void routesScreenResults() throws Exception {
		activity.incrementEvent("event_enemy_defeated", 10);
		assertTrue(await("questCompleted").contains("\"questId\":\"quest_slayer\""));
		activity.showQuestList();
		ShadowLooper.idleMainLooper();
		answer(Activity.RESULT_OK);
		assertTrue(await("questListLauncherAcceptedQuest").contains("\"state\":4"));
		assertTrue(await("questListLauncherClaimedRewardsForQuestMilestone").contains("\"milestoneState\":4"));

		List<Integer> handled = new ArrayList<Integer>();
		// Replaces the activity's billing helper with one that records request codes, so the test
		// can see that onActivityResult hands this result to it.
		activity.iabHelper = new IabHelper(activity, "") {
			@Override
			public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
				return handled.add(requestCode);
			}
		};
		activity.onActivityResult(20004, Activity.RESULT_OK, new Intent());
		assertEquals(List.of(20004), handled);

		activity.showLeaderboards();
		ShadowLooper.idleMainLooper();
		// Answering the leaderboard screen with the sign-out result code must produce
		// userSignedOut and leave the player signed out.
		answer(GamesActivityResultCodes.RESULT_SIGN_OUT);
		await("userSignedOut");
		assertFalse(activity.isSignedIn());
	}

	@Test
	public void queriesBuysAndConsumesProducts() throws Exception {
		activity.queryInventory(new String[] { "coins_500", "unknown_sku" });
		String inventory = await("queryInventorySucceeded");
		// Only known products appear in the inventory message; the unknown SKU is left out.
		assertTrue(inventory, inventory.contains("\"productId\":\"coins_500\"") && !inventory.contains("unknown_sku"));
		activity.purchaseProduct("coins_500", "payload");
		// Response 1 is the code IabResult names "User canceled".
		assertTrue(await("purchaseFailed").contains("\"response\":1"));
		activity.consumeProduct("coins_500");
		// A consumption failure message starts with the SKU and a colon.
		assertTrue(await("consumePurchaseFailed").startsWith("coins_500: "));
	}
}
