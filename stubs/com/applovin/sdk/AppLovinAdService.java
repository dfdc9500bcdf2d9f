// Stand-in for AppLovin's ad service: an ad is received when the SDK has a non-empty key and fails
// otherwise, calling back later on the main looper.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAdService {
	public static final int NO_SDK_KEY = -300;

	private final String sdkKey;

	AppLovinAdService(String sdkKey) {
		this.sdkKey = sdkKey;
	}

	public void loadNextAd(final AppLovinAdSize size, final AppLovinAdLoadListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// Any non-empty key always fills, unlike AppLovin.
				if (sdkKey == null || sdkKey.isEmpty())
					listener.failedToReceiveAd(NO_SDK_KEY);
				else
					listener.adReceived(new AppLovinAd() {
						public AppLovinAdSize getSize() {
							return size;
						}
					});
			}
		});
	}
}
