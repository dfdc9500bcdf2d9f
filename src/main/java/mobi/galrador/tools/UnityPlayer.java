package mobi.galrador.tools;

import android.app.Activity;

/**
 * Reaches the Unity engine: the activity it runs in, and messages to the game object that listens
 * for this plug-in's results.
 */
public class UnityPlayer {
	/**
	 * Every message goes to this one object, so the scene's object must carry exactly this name.
	 */
	public static final String GAME_OBJECT = "GalradorManager";

	public static Activity currentActivity() {
		return com.unity3d.player.UnityPlayer.currentActivity;
	}

	public static void unitySendMessage(String method, String message) {
		com.unity3d.player.UnityPlayer.UnitySendMessage(GAME_OBJECT, method, message);
	}
}
