// Stand-in for Google Play Games services' Achievements: keeps each id's state in memory; the
// achievements screen is an intent carrying that state.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.HashMap;

public class Achievements {
	private final ArrayList<String> revealed = new ArrayList<>(), unlocked = new ArrayList<>();
	private final HashMap<String, Integer> steps = new HashMap<>();

	public Intent getAchievementsIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS").putStringArrayListExtra("revealed", revealed)
				.putStringArrayListExtra("unlocked", unlocked).putExtra("steps", steps);
	}

	public PendingResult<UpdateAchievementResult> revealImmediate(GoogleApiClient client, String id) {
		return update(client, id, revealed, 0);
	}

	public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
		return update(client, id, unlocked, 0);
	}

	public PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id, int numSteps) {
		return update(client, id, null, numSteps);
	}

	private PendingResult<UpdateAchievementResult> update(GoogleApiClient client, String id, ArrayList<String> set, int numSteps) {
		int code = !client.isConnected() ? GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED
				: id.isEmpty() ? GamesStatusCodes.STATUS_ACHIEVEMENT_UNKNOWN : GamesStatusCodes.STATUS_OK;
		if (code == GamesStatusCodes.STATUS_OK) {
			// Steps are summed with no total here, so an increment never caps or unlocks the
			// achievement, unlike Play Games, which unlocks it once its total steps are reached.
			if (set == null)
				steps.merge(id, numSteps, Integer::sum);
			else if (!set.contains(id))
				set.add(id);
		}
		return new PendingResult<>(new UpdateAchievementResult(new Status(code)));
	}

	public static class UpdateAchievementResult implements Result {
		private final Status status;

		UpdateAchievementResult(Status status) {
			this.status = status;
		}

		public Status getStatus() {
			return status;
		}
	}
}
