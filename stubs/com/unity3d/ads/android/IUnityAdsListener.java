// Stand-in for Unity Ads' listener: fetch and video callbacks.
package com.unity3d.ads.android;

public interface IUnityAdsListener {
	void onFetchCompleted();

	void onFetchFailed();

	void onHide();

	void onShow();

	void onVideoCompleted(String rewardItemKey, boolean skipped);

	void onVideoStarted();
}
