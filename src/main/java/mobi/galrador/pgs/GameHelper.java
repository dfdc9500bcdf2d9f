/*
 * setup builds the client with this object as its connection callbacks, and it must run before any
 * other method. onStart and onStop then connect and disconnect as the activity starts and stops.
 * The client answers through onConnected or onConnectionFailed. A resolution screen answers
 * through onActivityResult, which the activity must forward. The flags userInitiated,
 * expectingResolution and connectOnStart carry each attempt's state between these callbacks.
 */
package mobi.galrador.pgs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Signs the player in to Google Play Games. onStart signs in by itself unless the player signed
 * out or the automatic attempts that failed in a row (kept across launches) reached the maximum.
 * A failure that the player can resolve starts the resolution screen only during a sign-in the
 * player began; any other failure is kept as the sign-in error and the listener told.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	public static class SignInFailureReason {
		private final int serviceErrorCode;

		SignInFailureReason(int serviceErrorCode) {
			this.serviceErrorCode = serviceErrorCode;
		}

		public int getServiceErrorCode() {
			return serviceErrorCode;
		}
	}

	/**
	 * A bit in the clients mask: only this bit adds an API, the Games API.
	 */
	private static final int CLIENT_GAMES = 1;
	private static final int RC_RESOLVE = 9001;
	/**
	 * Preference key for the count of automatic sign-ins that failed in a row; it survives
	 * restarts.
	 */
	private static final String FAILED_AUTO_SIGN_INS = "failedAutoSignIns";

	private Activity activity;
	private final int clients;
	private boolean debugLog, showErrorDialogs;
	private int maxAutoSignInAttempts = 3;
	private GameHelperListener listener;
	private GoogleApiClient client;
	/**
	 * connectOnStart is kept only in this object, so a new helper begins willing to sign in
	 * automatically.
	 */
	private boolean connectOnStart = true, userInitiated, expectingResolution;
	private ConnectionResult resolving;
	private SignInFailureReason signInError;

	public GameHelper(Activity activity, int clients) {
		this.activity = activity;
		this.clients = clients;
	}

	public void enableDebugLog(boolean enabled) {
		debugLog = enabled;
	}

	public void setShowErrorDialogs(boolean show) {
		showErrorDialogs = show;
	}

	public void setMaxAutoSignInAttempts(int max) {
		maxAutoSignInAttempts = max;
	}

	public void setup(GameHelperListener listener) {
		this.listener = listener;
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity, this, this);
		if ((clients & CLIENT_GAMES) != 0)
			builder.addApi(Games.API);
		client = builder.build();
	}

	public GoogleApiClient getApiClient() {
		return client;
	}

	public boolean isSignedIn() {
		return client.isConnected();
	}

	public boolean hasSignInError() {
		return signInError != null;
	}

	public SignInFailureReason getSignInError() {
		return signInError;
	}

	public void beginUserInitiatedSignIn() {
		debugLog("user-initiated sign-in");
		// A sign-in the player starts turns automatic sign-in back on after a sign-out.
		connectOnStart = true;
		userInitiated = true;
		signInError = null;
		client.connect();
	}

	public void signOut() {
		debugLog("sign-out");
		// Cleared even when the client is not connected, so the next onStart does not sign in.
		connectOnStart = false;
		if (client.isConnected()) {
			Games.signOut(client);
			client.disconnect();
		}
	}

	/**
	 * Reconnects a client that the service said must reconnect, unless the player signed out.
	 */
	public void reconnectClient() {
		if (connectOnStart)
			client.reconnect();
	}

	public void onStart(Activity activity) {
		// Kept up to date so that preferences, dialogs and resolution screens use the running
		// activity.
		this.activity = activity;
		// With the default maximum of 3, after three failed automatic attempts the count is 3,
		// which is not below 3, so onStart only reports a failure.
		if (connectOnStart && prefs().getInt(FAILED_AUTO_SIGN_INS, 0) < maxAutoSignInAttempts) {
			debugLog("automatic sign-in");
			client.connect();
		} else {
			debugLog("no automatic sign-in");
			listener.onSignInFailed();
		}
	}

	public void onStop() {
		disconnect();
	}

	public void disconnect() {
		client.disconnect();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores results for other request codes, and results that arrive when no resolution was
		// started.
		if (requestCode != RC_RESOLVE || !expectingResolution)
			return;
		expectingResolution = false;
		if (resultCode == Activity.RESULT_OK) {
			client.connect();
		} else {
			// the player turned the resolution down: no automatic sign-in until asked again
			connectOnStart = false;
			// resolving still holds the failure whose resolution was started, so its code is the
			// one reported.
			fail(resolving.getErrorCode());
		}
	}

	public void onConnected(Bundle connectionHint) {
		debugLog("signed in");
		userInitiated = false;
		signInError = null;
		// A successful sign-in resets the failure count, allowing automatic attempts again.
		prefs().edit().putInt(FAILED_AUTO_SIGN_INS, 0).apply();
		listener.onSignInSucceeded();
	}

	public void onConnectionFailed(ConnectionResult result) {
		// A resolvable failure during an automatic sign-in opens no screen; it is counted and
		// reported below.
		if (userInitiated && result.hasResolution()) {
			debugLog("starting the resolution of error " + result.getErrorCode());
			resolving = result;
			expectingResolution = true;
			result.startResolutionForResult(activity, RC_RESOLVE);
			return;
		}
		// Only automatic attempts count toward the limit; a failed sign-in the player began leaves
		// the count unchanged.
		if (!userInitiated)
			prefs().edit().putInt(FAILED_AUTO_SIGN_INS, prefs().getInt(FAILED_AUTO_SIGN_INS, 0) + 1).apply();
		fail(result.getErrorCode());
	}

	private void fail(int errorCode) {
		debugLog("sign-in failed with error " + errorCode);
		// Cleared so that the next failure counts as automatic unless the player starts another
		// sign-in.
		userInitiated = false;
		signInError = new SignInFailureReason(errorCode);
		if (showErrorDialogs)
			new AlertDialog.Builder(activity).setMessage("Sign-in failed (error " + errorCode + ")").setPositiveButton(android.R.string.ok, null).show();
		listener.onSignInFailed();
	}

	private SharedPreferences prefs() {
		return activity.getSharedPreferences("GameHelper", Context.MODE_PRIVATE);
	}

	private void debugLog(String message) {
		if (debugLog)
			Log.d("GameHelper", message);
	}
}
