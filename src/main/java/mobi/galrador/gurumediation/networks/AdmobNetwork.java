/*
 * Wraps the Google Mobile Ads SDK as one mediation network that loads and shows interstitials and
 * smart banners. Each public call first runs the Network base method, which logs and, for display,
 * bumps the impression count. It then posts the SDK work to the UI thread through
 * runSafelyOnUiThread. Load results go back through the listener given to the request, tagged with
 * this network so the caller can tell networks apart. The interstitial, banner view and impression
 * count are static, so all AdmobNetwork instances share one of each.
 */
package mobi.galrador.gurumediation.networks;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import mobi.galrador.gurumediation.BannerRequestListener;
import mobi.galrador.gurumediation.InterstitialRequestListener;

public class AdmobNetwork extends Network 
{
	/**
	 * Shared by every instance; each requestInterstitial replaces it, so displayInterstitial shows
	 * whichever interstitial was requested last.
	 */
	private static InterstitialAd _interstitial;
	private static AdView _adView;
	/**
	 * Counts display calls across all instances; Network.getCalculatedCPM uses it to discount this
	 * network's CPM.
	 */
	private static int _impressions = 0;
	private static InterstitialRequestListener _listener;

	public AdmobNetwork(String[] settings, double cpm)
	{
		super(NetworkType.ADMOB, settings, cpm);
	}
	
	@Override
	public void requestInterstitial(final Activity activity, final InterstitialRequestListener listener)	
	{
		super.requestInterstitial(activity, listener);
		
		this.runSafelyOnUiThread(new Runnable() {
		    public void run() {
				_interstitial = new InterstitialAd(activity);
				// settings[0] is read as the ad unit id; an empty settings array throws here,
				// runSafelyOnUiThread only logs it, and the listener is then never called.
				_interstitial.setAdUnitId(settings[0]);

				// Set an AdListener.
				_interstitial.setAdListener(new AdListener(){
					@Override
					public void onAdLoaded() {
						listener.onAdLoaded(AdmobNetwork.this);
					}
					@Override
					public void onAdFailedToLoad(int error) {
						listener.onAdFailed(AdmobNetwork.this);
					}
					
				});
				AdRequest adRequest = new AdRequest.Builder().build();
				_interstitial.loadAd(adRequest);
		    }
		});
	}
	
	@Override
	public void hideBanner(Activity activity, RelativeLayout bannerLayout) {
		super.hideBanner(activity, bannerLayout);
		
		// Destroy existent ad first - if there was one
		if (_adView != null) 
		{
			// Pause before destroying, and clear the field so getAdHeight reports 0 once the
			// banner is hidden.
			_adView.pause();
			_adView.destroy();
			_adView = null;
		}
	}

	@Override
	public void requestBanner(final Activity activity, final BannerRequestListener listener, final RelativeLayout bannerLayout) {
		super.requestBanner(activity, listener, bannerLayout);
		this.runSafelyOnUiThread(new Runnable() {
		    public void run() {
				// Destroy existent ad first - if there was one
				if (_adView != null) 
				{
					// The previous banner is destroyed before its replacement is created, so
					// _adView only ever holds one AdView.
					_adView.destroy();
				}
				_adView = new AdView(activity);
				_adView.setAdUnitId(settings[0]);
				// SMART_BANNER lets the SDK pick the height for the screen, and getAdHeight later
				// reads that height back.
				_adView.setAdSize(AdSize.SMART_BANNER);
				_adView.setBackgroundColor(Color.TRANSPARENT);
				bannerLayout.setVisibility(View.VISIBLE);
				bannerLayout.addView(_adView);
		
				AdRequest.Builder adRequest = new AdRequest.Builder();
				_adView.loadAd(adRequest.build());
		
				_adView.setAdListener(new AdListener(){
					@Override
					public void onAdLoaded() {
						listener.onAdLoaded(AdmobNetwork.this);
					}
					@Override
					public void onAdFailedToLoad(int error) {
						listener.onAdFailed(AdmobNetwork.this);
					}
					
				});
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
		    	// A call made before onAdLoaded shows nothing, although the base class has already
		    	// counted an impression.
		    	if (_interstitial.isLoaded())
		    	{
		    		_interstitial.show();
		    	}
		    }
		});		
	}

	@Override
	public int getAdHeight() {
		// Returns the declared height of the ad size, or 0 when no banner exists.
		if (_adView != null)
			return _adView.getAdSize().getHeight();
		else return 0;
	}
}
