// Stand-in for the Unity Ads SDK: init fetches ads for a non-empty game id and fails for an empty
// one, calling back later on the main looper; show logs what it shows.
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UnityAds {
	private static String gameId;
	private static String zone;
	private static boolean fetched;
	private static IUnityAdsListener listener;

	public static void init(Activity activity, final String gameId, IUnityAdsListener listener) {
		UnityAds.gameId = gameId;
		UnityAds.listener = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				fetched = gameId != null && !gameId.isEmpty();
				if (UnityAds.listener == null)
					return;
				if (fetched)
					UnityAds.listener.onFetchCompleted();
				else
					UnityAds.listener.onFetchFailed();
			}
		});
	}

	/**
	 * Does nothing here, unlike the Unity Ads SDK, which switches the activity its ads are shown
	 * over.
	 */
	public static void changeActivity(Activity activity) {
	}

	public static void setListener(IUnityAdsListener listener) {
		UnityAds.listener = listener;
	}

	public static void setZone(String zone) {
		UnityAds.zone = zone;
	}

	public static boolean canShow() {
		return fetched;
	}

	public static void show() {
		Log.i("UnityAds", "Showing video of game " + gameId + " in zone " + zone);
		if (listener != null) {
			listener.onShow();
			listener.onVideoStarted();
		}
	}
}
