/*
 * Adapts the Facebook Audience Network SDK for 320x50 banners and for interstitials, both built
 * from the placement id in settings[0]. Requests run on the UI thread through runSafelyOnUiThread
 * and report back through the caller's listener, tagged with this network. The banner view,
 * interstitial and impression count are static, so all instances share them. hideBanner and
 * getAdHeight act on whichever banner was created last.
 */
package mobi.galrador.gurumediation.networks;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import mobi.galrador.gurumediation.BannerRequestListener;
import mobi.galrador.gurumediation.InterstitialRequestListener;

public class FacebookNetwork extends Network
{
	private static InterstitialAd _interstitial;
	private static AdView _adView;
	private static int _impressions = 0;
	private static InterstitialRequestListener _listener;

	public FacebookNetwork(String[] settings, double cpm)
	{
		super(NetworkType.FACEBOOK, settings, cpm);
	}

	@Override
	public void hideBanner(Activity activity, RelativeLayout bannerLayout) {
		super.hideBanner(activity, bannerLayout);
		
		// Clearing the field makes getAdHeight return 0 and turns a second hide into a no-op.
		if (_adView != null)
		{
			_adView.destroy();
			_adView = null;
		}
	}

	@Override
	public void requestBanner(final Activity activity, final BannerRequestListener listener, final RelativeLayout bannerLayout) {
		super.requestBanner(activity, listener, bannerLayout);
		this.runSafelyOnUiThread(new Runnable() {
			public void run() {
				// Any earlier banner is destroyed first so that only one is held in _adView.
				if (_adView != null) 
				{
					_adView.destroy();
				}
		    	// Fixed 320x50 size, unlike the smart banner used by the AdMob adapter.
		    	_adView = new AdView(activity, settings[0], AdSize.BANNER_320_50);
		    	_adView.setBackgroundColor(Color.TRANSPARENT);
		    	bannerLayout.setVisibility(View.VISIBLE);
		    	bannerLayout.addView(_adView);
		    	_adView.loadAd();
		    	// Only load success and errors reach the caller; clicks are ignored.
		    	_adView.setAdListener(new AdListener(){
					@Override
					public void onAdClicked(Ad arg0) {
					}

					@Override
					public void onAdLoaded(Ad arg0) {
						listener.onAdLoaded(FacebookNetwork.this);
						
					}

					@Override
					public void onError(Ad arg0, AdError arg1) {
						listener.onAdFailed(FacebookNetwork.this);
					}		    		
		    	});
			}
		});
	}

	@Override
	public void requestInterstitial(final Activity activity, final InterstitialRequestListener listener)	
	{
		super.requestInterstitial(activity, listener);
		this.runSafelyOnUiThread(new Runnable() {
		    public void run() {
				// Each request builds a new interstitial and replaces the shared one.
				_interstitial = new InterstitialAd(activity, settings[0]);
				_interstitial.setAdListener(new InterstitialAdListener(){
					@Override
					public void onAdClicked(Ad arg0) {
					}

					@Override
					public void onAdLoaded(Ad arg0) {
						listener.onAdLoaded(FacebookNetwork.this);
						
					}

					@Override
					public void onError(Ad arg0, AdError arg1) {
						listener.onAdFailed(FacebookNetwork.this);
					}

					// The displayed and dismissed callbacks do nothing.
					@Override
					public void onInterstitialDisplayed(Ad arg0) {
					}

					@Override
					public void onInterstitialDismissed(Ad arg0) {
					}
					
				});
				_interstitial.loadAd();
		    }
		});			
	}
	
	@Override
	public int getImpressions() {
		return _impressions;
	}
	
	@Override
	public void incrementImpressions() {
		_impressions++;		
	}

	@Override
	public void displayInterstitial(final Activity activity, final InterstitialRequestListener listener)
	{
		super.displayInterstitial(activity, listener);
		this.runSafelyOnUiThread(new Runnable() {
		    public void run() {
		    	// The null and isAdLoaded checks mean a display before any request, or before
		    	// loading ends, shows nothing, though the base class has already counted an
		    	// impression.
		    	if (_interstitial != null && _interstitial.isAdLoaded())
		    		_interstitial.show();
		    }
		});		
	}

	@Override
	public int getAdHeight() {
		// Uses the view's laid-out pixel height, which Android reports as 0 until the view has
		// been measured, rather than the declared ad size.
		if (_adView != null)
			return _adView.getHeight();
		else return 0;
	}
}
