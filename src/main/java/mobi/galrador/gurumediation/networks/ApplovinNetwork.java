/*
 * Adapts the AppLovin SDK to the Network interface for interstitials only. Banner calls fall
 * through to the base class, which only logs. requestInterstitial asks the SDK's ad service for
 * the next interstitial and keeps the ad it returns. displayInterstitial then renders that stored
 * ad in an interstitial dialog. Both steps run on the UI thread through runSafelyOnUiThread.
 */
package mobi.galrador.gurumediation.networks;

import android.app.Activity;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

import mobi.galrador.gurumediation.InterstitialRequestListener;

public class ApplovinNetwork extends Network
{
	/**
	 * Per instance, unlike the static impression count; it is set only in adReceived, so after a
	 * failed request it still holds the last ad that loaded.
	 */
	private AppLovinAd _interstitial;
	private static int _impressions = 0;
	
	public ApplovinNetwork(String[] settings, double cpm) 
	{
		super(NetworkType.APPLOVIN, settings, cpm);
	}
	
	@Override
	public void requestInterstitial(final Activity activity, final InterstitialRequestListener listener)	
	{
		super.requestInterstitial(activity, listener);
		
		this.runSafelyOnUiThread(new Runnable() {
			public void run() {
				
		        // The SDK instance is looked up from the activity each time; loadNextAd reports
		        // back asynchronously to the listener below.
		        final AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
				
				// Load an interstitial
				sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
				    @Override
				    public void adReceived(AppLovinAd ad) 
				    {
				        // Advertisement has successfully been loaded and can now be shown 
				    	_interstitial = ad;
						listener.onAdLoaded(ApplovinNetwork.this);
				    }
				 
				    @Override
				    public void failedToReceiveAd(int errorCode) 
				    {
				    	listener.onAdFailed(ApplovinNetwork.this);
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
		    	// Nothing is shown until a load has succeeded and a listener is supplied; the
		    	// listener is not used beyond this check.
		    	if (_interstitial != null && listener != null)
		    	{
		    		final AppLovinInterstitialAdDialog dialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(activity), activity);
			    	// The display and click callbacks do nothing; they only fill the dialog's
			    	// hooks.
			    	dialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
						
						@Override
						public void adHidden(AppLovinAd ad) {
						}
						
						@Override
						public void adDisplayed(AppLovinAd ad) {
						}
					});
					dialog.setAdClickListener(new AppLovinAdClickListener(){
						@Override
						public void adClicked(AppLovinAd arg0) {
						}
					});		                
		            dialog.showAndRender( _interstitial );
		    	}
		    }
		});		
	}
}
