package mobi.galrador.pgs.listeners;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import mobi.galrador.pgs.GameHelper;
import mobi.galrador.pgs.Utils;
import mobi.galrador.tools.UnityPlayer;

/**
 * Sends Unity the success method with the id, or the fail method with the id and the status
 * named; a client the service says must reconnect is reconnected through the helper.
 */
abstract class StatusListener<R extends Result> implements ResultCallback<R> {
	private final String successMethod, failMethod, id;
	private final GameHelper helper;

	StatusListener(String successMethod, String failMethod, GameHelper helper, String id) {
		this.successMethod = successMethod;
		this.failMethod = failMethod;
		this.helper = helper;
		this.id = id;
	}

	public void onResult(R result) {
		Status status = result.getStatus();
		if (status.isSuccess()) {
			UnityPlayer.unitySendMessage(successMethod, id);
		} else {
			// This only starts a reconnect, and none after a sign-out. The call itself is still
			// reported as failed.
			if (status.getStatusCode() == GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED)
				helper.reconnectClient();
			// Example message: "secret: STATUS_CLIENT_RECONNECT_REQUIRED".
			UnityPlayer.unitySendMessage(failMethod, id + ": " + Utils.gamesStatusErrorCodeToString(status.getStatusCode()));
		}
	}
}
