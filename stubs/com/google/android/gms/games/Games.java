// Stand-in for Google Play Games services' entry point: its API and the services it offers.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.event.Events;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.quest.Quests;

public final class Games {
	public static final Api API = new Api();
	public static final Players Players = new Players();
	public static final Achievements Achievements = new Achievements();
	public static final Leaderboards Leaderboards = new Leaderboards();
	public static final Events Events = new Events();
	public static final Quests Quests = new Quests();

	/**
	 * Only disconnects and returns nothing; Play Games' signOut returns a PendingResult<Status>.
	 */
	public static void signOut(GoogleApiClient client) {
		client.disconnect();
	}
}
