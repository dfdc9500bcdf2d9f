// Stand-in for Facebook Audience Network's AdListener: the callbacks of an ad load.
package com.facebook.ads;

public interface AdListener {
	void onAdClicked(Ad ad);

	void onAdLoaded(Ad ad);

	void onError(Ad ad, AdError error);
}
