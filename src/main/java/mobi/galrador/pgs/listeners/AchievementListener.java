package mobi.galrador.pgs.listeners;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievements;

import mobi.galrador.pgs.GameHelper;
import mobi.galrador.pgs.Utils;
import mobi.galrador.tools.UnityPlayer;

/**
 * Sends Unity the success method with the achievement id, or the fail method with the id and the
 * status named; a client the service says must reconnect is reconnected through the helper.
 */
public class AchievementListener implements ResultCallback<Achievements.UpdateAchievementResult> {
	private final String successMethod, failMethod, achievementId;
	private final GameHelper helper;

	public AchievementListener(String successMethod, String failMethod, GameHelper helper, String achievementId) {
		this.successMethod = successMethod;
		this.failMethod = failMethod;
		this.helper = helper;
		this.achievementId = achievementId;
	}

	public void onResult(Achievements.UpdateAchievementResult result) {
		Status status = result.getStatus();
		if (status.isSuccess()) {
			UnityPlayer.unitySendMessage(successMethod, achievementId);
		} else {
			if (status.getStatusCode() == GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED)
				helper.reconnectClient();
			UnityPlayer.unitySendMessage(failMethod, achievementId + ": " + Utils.gamesStatusErrorCodeToString(status.getStatusCode()));
		}
	}
}
