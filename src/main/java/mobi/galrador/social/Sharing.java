package mobi.galrador.social;

import mobi.galrador.tools.UnityPlayer;

import android.content.Intent;

/**
 * Sharing from the game; a share's screen answers through the activity's onActivityResult.
 */
public class Sharing {
	/**
	 * Must differ from the activity's other request codes, since only the code marks a result as a
	 * share's.
	 */
	public static final int REQUEST_CODE_FOR_SHARE = 20005;

	/**
	 * The result of a share started with this class's request code goes to Unity as
	 * "sharingFinished" with the result code; results of other requests are left alone.
	 */
	public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// data is ignored. Only the result code is passed on, as text.
		if (requestCode == REQUEST_CODE_FOR_SHARE)
			UnityPlayer.unitySendMessage("sharingFinished", String.valueOf(resultCode));
	}
}
