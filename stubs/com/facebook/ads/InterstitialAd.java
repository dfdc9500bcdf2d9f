// Stand-in for Facebook Audience Network's interstitial: loads for a non-empty placement id and
// fails for an empty one, calling back later on the main looper; show logs what it shows.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {
	private final String placementId;
	private InterstitialAdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context, String placementId) {
		this.placementId = placementId;
	}

	public void setAdListener(InterstitialAdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				loaded = placementId != null && !placementId.isEmpty();
				if (adListener == null)
					return;
				if (loaded)
					adListener.onAdLoaded(InterstitialAd.this);
				else
					adListener.onError(InterstitialAd.this, new AdError("Empty placement id"));
			}
		});
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	public void show() {
		Log.i("FacebookAds", "Showing interstitial of placement " + placementId);
		loaded = false;
		if (adListener != null)
			adListener.onInterstitialDisplayed(this);
	}
}
