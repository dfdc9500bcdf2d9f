// Stand-in for AppLovin's interstitial factory: the dialog logs the ad it shows.
package com.applovin.adview;

import android.app.Activity;
import android.util.Log;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
	public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Activity activity) {
		return new AppLovinInterstitialAdDialog() {
			private AppLovinAdDisplayListener displayListener;

			public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
				displayListener = listener;
			}

			public void setAdClickListener(AppLovinAdClickListener listener) {
			}

			// Only logs and calls adDisplayed; AppLovin shows the ad and later calls adHidden.
			public void showAndRender(AppLovinAd ad) {
				Log.i("AppLovin", "Showing " + ad.getSize() + " ad");
				if (displayListener != null)
					displayListener.adDisplayed(ad);
			}
		};
	}
}
