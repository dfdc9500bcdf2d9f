// Stand-in for Google Mobile Ads' banner view: loads for a non-empty ad unit id and fails for an
// empty one, calling back later on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	private String adUnitId = "";
	private AdSize adSize;
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public AdSize getAdSize() {
		return adSize;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * An unset or empty ad unit id gives onAdFailedToLoad here, where Google Mobile Ads throws
	 * IllegalStateException; a missing ad size is not checked at all.
	 */
	public void loadAd(AdRequest request) {
		final boolean valid = adUnitId != null && !adUnitId.isEmpty();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (adListener == null)
					return;
				if (valid) {
					Log.i("AdMob", "Showing banner of ad unit " + adUnitId);
					adListener.onAdLoaded();
				} else
					adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), adSize == null ? 0 : (int) (adSize.getHeight() * density));
	}

	public void pause() {
	}

	public void destroy() {
		adListener = null;
	}
}
