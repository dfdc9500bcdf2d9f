// Stand-in for the Chartboost SDK: caches an interstitial for a location once started with a
// non-empty app id and signature, and fails otherwise, calling back later on the main looper; show
// logs what it shows.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
	private static String appId;
	private static ChartboostDelegate delegate;
	private static final Set<String> cached = new HashSet<String>();

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		boolean valid = appId != null && !appId.isEmpty() && appSignature != null && !appSignature.isEmpty();
		Chartboost.appId = valid ? appId : null;
	}

	/**
	 * Ignored in this stub, so nothing is cached again after a show, while Chartboost with
	 * auto-caching on fetches a new interstitial by itself.
	 */
	public static void setAutoCacheAds(boolean autoCacheAds) {
	}

	public static void setLoggingLevel(CBLogging.Level level) {
	}

	public static void setDelegate(ChartboostDelegate delegate) {
		Chartboost.delegate = delegate;
	}

	public static void onCreate(Activity activity) {
	}

	public static void onStart(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static boolean hasInterstitial(String location) {
		return cached.contains(location);
	}

	public static void cacheInterstitial(final String location) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (appId != null)
					cached.add(location);
				if (delegate == null)
					return;
				if (appId != null)
					delegate.didCacheInterstitial(location);
				else
					delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
			}
		});
	}

	public static void showInterstitial(String location) {
		if (cached.remove(location)) {
			Log.i("Chartboost", "Showing interstitial at " + location + " of app " + appId);
			if (delegate != null)
				delegate.didDisplayInterstitial(location);
		}
	}
}
