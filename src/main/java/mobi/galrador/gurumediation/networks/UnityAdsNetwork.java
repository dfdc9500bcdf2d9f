/*
 * Adapts the Unity Ads SDK for interstitial video. The first request initialises the SDK with
 * settings[0] and leaves the outcome to the delegate. Later requests rebind the SDK to the given
 * activity and a fresh delegate, then answer at once from the stored fetch state.
 * displayInterstitial selects the zone in settings[1] before showing. The started and fetch-failed
 * flags and the impression count are static and shared across instances.
 */
package mobi.galrador.gurumediation.networks;

import android.app.Activity;
import android.util.Log;

import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import mobi.galrador.gurumediation.InterstitialRequestListener;

public class UnityAdsNetwork extends Network
{
	private static InterstitialRequestListener _listener;
	
	private static int _impressions = 0;
	
	private static boolean _isStarted = false;
	
	/**
	 * Set by onFetchFailed and never reset in this class, so once a fetch fails every later
	 * request reports failure immediately.
	 */
	private static boolean _fetchFailed = false;

	public UnityAdsNetwork(String[] settings, double cpm)
	{
		super(NetworkType.UNITYADS, settings, cpm);
	}
	
	@Override
	public void requestInterstitial(final Activity activity, final InterstitialRequestListener listener)	
	{
		super.requestInterstitial(activity, listener);
		this.runSafelyOnUiThread(new Runnable() {
		    public void run() {				
				if (!_isStarted)
				{
					_isStarted = true;
					UnityAds.init(activity, settings[0], new InternalUnityAdsDelegate(listener));
				}
		    	else
				{
					UnityAds.changeActivity(activity);
		    		UnityAds.setListener(new InternalUnityAdsDelegate(listener));
					// Failure takes priority over canShow; if neither holds, no callback is made
					// here and the caller waits on the new delegate.
					if (_fetchFailed)
						listener.onAdFailed(UnityAdsNetwork.this);
					else if (UnityAds.canShow())
						listener.onAdLoaded(UnityAdsNetwork.this);
				}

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
		    	// The zone is set before canShow is checked; a settings array with fewer than two
		    	// entries throws here and is only logged.
		    	UnityAds.setZone(settings[1]);
		    	if (UnityAds.canShow())
		    		UnityAds.show();
		    }
		});		

	}
	
	private class InternalUnityAdsDelegate implements IUnityAdsListener
	{
		
		InterstitialRequestListener listener;
		
		public InternalUnityAdsDelegate(InterstitialRequestListener listener)
		{
			this.listener = listener;
		}

		@Override
		public void onFetchCompleted() 
		{
			// Reports success to the listener given when this delegate was created.
			listener.onAdLoaded(UnityAdsNetwork.this);			
		}

		@Override
		public void onFetchFailed() 
		{
			Log.d("fetch", "failed");
			_fetchFailed = true;
			listener.onAdFailed(UnityAdsNetwork.this);
		}

		@Override
		public void onHide() {
		}

		@Override
		public void onShow() {
		}

		@Override
		public void onVideoCompleted(String arg0, boolean arg1) {
		}

		@Override
		public void onVideoStarted() {
		}
		
		
	};


}
