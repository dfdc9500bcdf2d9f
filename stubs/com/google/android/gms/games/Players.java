// Stand-in for Google Play Games services' Players: the one local player, while connected.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players {
	private final Player localPlayer = new Player("g00000000000000000001", "Local Player");

	public String getCurrentPlayerId(GoogleApiClient client) {
		return getCurrentPlayer(client).getPlayerId();
	}

	public Player getCurrentPlayer(GoogleApiClient client) {
		if (!client.isConnected())
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		return localPlayer;
	}
}
