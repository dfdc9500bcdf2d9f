// Stand-in for Google Mobile Ads' interstitial: loads for a non-empty ad unit id and fails for an
// empty one, calling back later on the main looper; show logs what it shows.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
	private String adUnitId = "";
	private AdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// Google's InterstitialAd throws for an unset id; here the listener hears of it.
				loaded = adUnitId != null && !adUnitId.isEmpty();
				if (adListener == null)
					return;
				if (loaded)
					adListener.onAdLoaded();
				else
					adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		Log.i("AdMob", "Showing interstitial of ad unit " + adUnitId);
		loaded = false;
	}
}
