// Stand-in for the Unity engine's UnityPlayer: holds the current activity and prints each message
// the game would receive on its own line.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	public static Activity currentActivity;

	/**
	 * Only prints, where Unity calls the named method on that game object.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		System.out.println("UnitySendMessage " + gameObject + "." + method + ": " + message);
	}
}
