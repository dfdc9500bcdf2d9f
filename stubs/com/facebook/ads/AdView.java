// Stand-in for Facebook Audience Network's banner view: loads for a non-empty placement id and
// fails for an empty one, calling back later on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class AdView extends View implements Ad {
	private final String placementId;
	private final AdSize adSize;
	private AdListener adListener;

	public AdView(Context context, String placementId, AdSize adSize) {
		super(context);
		this.placementId = placementId;
		this.adSize = adSize;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (adListener == null)
					return;
				if (placementId != null && !placementId.isEmpty()) {
					Log.i("FacebookAds", "Showing banner of placement " + placementId);
					adListener.onAdLoaded(AdView.this);
				} else
					adListener.onError(AdView.this, new AdError("Empty placement id"));
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), (int) (adSize.height * density));
	}

	public void destroy() {
		adListener = null;
	}
}
