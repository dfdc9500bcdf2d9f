// Stand-in for Google Play Games services' Leaderboards: keeps each leaderboard's best score in
// memory; the leaderboard screens are intents carrying those scores.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashMap;

public class Leaderboards {
	private final HashMap<String, Long> bestScores = new HashMap<>();

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
		return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId).putExtra("score",
				bestScores.get(leaderboardId));
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS").putExtra("scores", bestScores);
	}

	public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score, String scoreTag) {
		int code = client.isConnected() ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED;
		// Keeps the higher score only, where Play Games follows each leaderboard's order, in which
		// lower may be better, and keeps bests per time span.
		if (code == GamesStatusCodes.STATUS_OK)
			bestScores.merge(leaderboardId, score, Math::max);
		return new PendingResult<>(new SubmitScoreResult(new Status(code)));
	}

	public static class SubmitScoreResult implements Result {
		private final Status status;

		SubmitScoreResult(Status status) {
			this.status = status;
		}

		public Status getStatus() {
			return status;
		}
	}
}
