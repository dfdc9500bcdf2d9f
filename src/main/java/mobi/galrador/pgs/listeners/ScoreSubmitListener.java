package mobi.galrador.pgs.listeners;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.leaderboard.Leaderboards;

import mobi.galrador.pgs.GameHelper;
import mobi.galrador.pgs.Utils;
import mobi.galrador.tools.UnityPlayer;

/**
 * Sends Unity the success method with the leaderboard id, or the fail method with the id and the
 * status named; a client the service says must reconnect is reconnected through the helper.
 */
public class ScoreSubmitListener implements ResultCallback<Leaderboards.SubmitScoreResult> {
	private final String successMethod, failMethod, leaderboardId;
	private final GameHelper helper;

	public ScoreSubmitListener(String successMethod, String failMethod, GameHelper helper, String leaderboardId) {
		this.successMethod = successMethod;
		this.failMethod = failMethod;
		this.helper = helper;
		this.leaderboardId = leaderboardId;
	}

	public void onResult(Leaderboards.SubmitScoreResult result) {
		Status status = result.getStatus();
		if (status.isSuccess()) {
			UnityPlayer.unitySendMessage(successMethod, leaderboardId);
		} else {
			if (status.getStatusCode() == GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED)
				helper.reconnectClient();
			UnityPlayer.unitySendMessage(failMethod, leaderboardId + ": " + Utils.gamesStatusErrorCodeToString(status.getStatusCode()));
		}
	}
}
