// Stand-in for Google Play Games services' Events: an increment advances the quests that count
// that event.
package com.google.android.gms.games.event;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

public class Events {
	public void increment(GoogleApiClient client, String eventId, int numSteps) {
		if (!client.isConnected())
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		Games.Quests.advance(eventId, numSteps);
	}
}
