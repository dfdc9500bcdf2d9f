/*
 * Adapts the Chartboost SDK for interstitials at the fixed "Default" location. init starts the SDK
 * once per process. On every request it then installs a fresh delegate bound to the current
 * listener and replays the SDK's create, start and resume callbacks for the activity.
 * requestInterstitial reports an already cached ad at once or asks the SDK to cache one, and the
 * delegate reports that outcome; displayInterstitial shows the cached ad if present. The activity,
 * started flag and impression count are static and shared by all instances.
 */
package mobi.galrador.gurumediation.networks;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import mobi.galrador.gurumediation.InterstitialRequestListener;

public class ChartboostNetwork extends Network 
{
	private static Activity activity;
	
	private static InterstitialRequestListener _listener;
	
	private static int _impressions = 0;
	
	/**
	 * Set before the settings check, so with a wrong settings count the message is logged once and
	 * the SDK is not started again in this process.
	 */
	private static boolean isStarted = false;

	public ChartboostNetwork(String[] settings, double cpm)
	{
		super(NetworkType.CHARTBOOST, settings, cpm);
	}
	

	private void init(Activity activity_, InterstitialRequestListener listener)
	{
		activity = activity_;
		if (!isStarted) {
			isStarted = true;
			// settings[0] and settings[1] go to startWithAppId in that order, so exactly two
			// entries are required.
			if (settings.length != 2)
			{
				Log.d("ChartboostNetwork", "Invalid settings count");
				return;
			}
			Chartboost.startWithAppId(activity, settings[0], settings[1]);
			// Auto caching is off, so an interstitial is cached only when requestInterstitial
			// calls cacheInterstitial.
			Chartboost.setAutoCacheAds(false);
			Chartboost.setLoggingLevel(CBLogging.Level.ALL);
		}

		// Replaced on every request so SDK callbacks reach the newest listener; earlier listeners
		// stop hearing from the SDK.
		Chartboost.setDelegate(new InternalChartboostDelegate(listener));
		Chartboost.onCreate(activity);
		Chartboost.onStart(activity);
		Chartboost.onResume(activity);
	}

	
	@Override
	public void requestInterstitial(final Activity activity, final InterstitialRequestListener listener)	
	{
		super.requestInterstitial(activity, listener);
		this.runSafelyOnUiThread(new Runnable() {
			public void run() {
				init(activity, listener);
				
				// With an ad already cached no cache call is made, so the listener is told here
				// instead of by didCacheInterstitial.
				if (Chartboost.hasInterstitial("Default"))
				{
					Log.d("CBAdapter", "Interstitial already cached");
					listener.onAdLoaded(ChartboostNetwork.this);
				}
				else
					Chartboost.cacheInterstitial("Default");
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
		    	// Shows only an ad that a previous request cached; otherwise it just logs, after
		    	// the base class has already counted the impression.
		    	if (Chartboost.hasInterstitial("Default"))
		    	{
		    		Chartboost.showInterstitial("Default");
		    	}
		    	else
					Log.d("CBAdapter", "Interstitial should have been cached");

		    }
		});		

	}
	
	private class InternalChartboostDelegate extends ChartboostDelegate
	{

		InterstitialRequestListener listener;
		
		public InternalChartboostDelegate(InterstitialRequestListener listener)
		{
			this.listener = listener;
		}
		
		@Override
		public void didCacheInterstitial(String location) {
			// Answers the cacheInterstitial call made in requestInterstitial; the location
			// argument is not checked.
			listener.onAdLoaded(ChartboostNetwork.this);
			super.didCacheInterstitial(location);
		}

		@Override
		public void didClickInterstitial(String location) {
			super.didClickInterstitial(location);
		}

		@Override
		public void didCloseInterstitial(String location) {
			super.didCloseInterstitial(location);
		}

		@Override
		public void didDismissInterstitial(String location) {
			super.didDismissInterstitial(location);
		}

		@Override
		public void didDisplayInterstitial(String location) {
			super.didDisplayInterstitial(location);
		}

		@Override
		public void didFailToLoadInterstitial(String location,
				CBError.CBImpressionError error) {
				// The failure goes to whichever listener was bound when this delegate was
				// installed.
				listener.onAdFailed(ChartboostNetwork.this);
			super.didFailToLoadInterstitial(location, error);
		}
		
		
	};

	
}
