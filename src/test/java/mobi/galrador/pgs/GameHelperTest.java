/*
 * Checks GameHelper's sign-in flow and the Games result listeners. GoogleApiClient.failNextConnect
 * makes the next connect fail with a chosen code, and the main looper is idled after each step so
 * posted connection callbacks run. A helper listener appends each success or failure to calls, so
 * tests compare the order of the calls as one string. The listener test captures System.out to
 * read the UnitySendMessage lines the listeners print.
 */
package mobi.galrador.pgs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import mobi.galrador.pgs.listeners.AchievementListener;
import mobi.galrador.pgs.listeners.ScoreSubmitListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class GameHelperTest {
	private Activity activity;
	private GameHelper helper;
	private String calls = "";

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
		helper = new GameHelper(activity, 1);
		// Caps automatic sign-in at one attempt;
		// failedAutomaticSignInKeepsItsErrorAndStopsAtTheLimit relies on this.
		helper.setMaxAutoSignInAttempts(1);
		helper.setup(new GameHelper.GameHelperListener() {
			public void onSignInFailed() {
				calls += "failed ";
			}

			public void onSignInSucceeded() {
				calls += "succeeded ";
			}
		});
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void userInitiatedSignInStartsTheResolutionAndSignsInWhenItIsAccepted() {
		GoogleApiClient.failNextConnect(ConnectionResult.SIGN_IN_REQUIRED);
		helper.beginUserInitiatedSignIn();
		idle();
		// SIGN_IN_REQUIRED on a user-initiated sign-in makes the helper start a resolution
		// activity for a result. Its request code is what onActivityResult must get back.
		IntentForResult resolution = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("", calls);
		// RESULT_OK with no data is enough for the helper to connect again and succeed.
		helper.onActivityResult(resolution.requestCode, Activity.RESULT_OK, null);
		idle();
		assertEquals("succeeded ", calls);
		assertTrue(helper.isSignedIn());
		assertFalse(helper.hasSignInError());
	}

	@Test
	public void failedAutomaticSignInKeepsItsErrorAndStopsAtTheLimit() {
		GoogleApiClient.failNextConnect(ConnectionResult.SIGN_IN_REQUIRED);
		helper.onStart(activity);
		idle();
		// An automatic sign-in starts no resolution, but the failure stays readable, with code 4,
		// the value of ConnectionResult.SIGN_IN_REQUIRED.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(4, helper.getSignInError().getServiceErrorCode());
		helper.onStop();
		helper.onStart(activity);
		idle();
		// The second onStart, past the limit of one attempt, reports failure again without signing
		// in.
		assertEquals("failed failed ", calls);
		assertFalse(helper.isSignedIn());
		// A user-initiated sign-in ignores the automatic limit and connects.
		helper.beginUserInitiatedSignIn();
		idle();
		assertTrue(helper.isSignedIn());
	}

	@Test
	public void signOutStopsAutomaticSignIn() {
		helper.onStart(activity);
		idle();
		helper.signOut();
		helper.onStop();
		helper.onStart(activity);
		idle();
		// signOut after a success keeps the next onStart from signing in automatically; it reports
		// failed instead.
		assertEquals("succeeded failed ", calls);
		assertFalse(helper.isSignedIn());
	}

	@Test
	public void listenersSendSuccessOrTheStatusNamed() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Autoflushed buffer in place of stdout, restored in finally even if a call throws.
		System.setOut(new PrintStream(out, true));
		try {
			helper.beginUserInitiatedSignIn();
			idle();
			Games.Achievements.unlockImmediate(helper.getApiClient(), "a1").setResultCallback(new AchievementListener("unlocked", "notUnlocked", helper, "a1"));
			// An empty achievement id is expected to fail with STATUS_ACHIEVEMENT_UNKNOWN.
			Games.Achievements.unlockImmediate(helper.getApiClient(), "").setResultCallback(new AchievementListener("unlocked", "notUnlocked", helper, ""));
			Games.Leaderboards.submitScoreImmediate(helper.getApiClient(), "b1", 7, "").setResultCallback(new ScoreSubmitListener("submitted", "notSubmitted", helper, "b1"));
			idle();
			helper.disconnect();
			// After disconnect, a score submission is expected to fail with
			// STATUS_CLIENT_RECONNECT_REQUIRED.
			Games.Leaderboards.submitScoreImmediate(helper.getApiClient(), "b1", 7, "").setResultCallback(new ScoreSubmitListener("submitted", "notSubmitted", helper, "b1"));
			idle();
		} finally {
			System.setOut(stdout);
		}
		// Each printed line loses its UnitySendMessage GalradorManager. prefix and ends in a bar.
		// Success lines give the method and id, and failures add the status name.
		assertEquals("unlocked: a1|notUnlocked: : STATUS_ACHIEVEMENT_UNKNOWN|submitted: b1|notSubmitted: b1: STATUS_CLIENT_RECONNECT_REQUIRED|",
				out.toString().replace("UnitySendMessage GalradorManager.", "").replace(System.lineSeparator(), "|"));
		// The test expects isSignedIn to stay true after disconnect.
		assertTrue(helper.isSignedIn());
	}
}
