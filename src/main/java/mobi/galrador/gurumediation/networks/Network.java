/*
 * Base class for every ad network adapter: it holds the network's type, its configured CPM and its
 * settings, and it supplies default request methods that only log. networkWithNameAndSettings
 * builds adapters by name through reflection. Adapters are ordered by getCalculatedCPM, which
 * scales the CPM once for each impression shown. runSafelyOnUiThread posts adapter work to the
 * Unity activity's UI thread and logs any exception instead of letting it propagate.
 */
package mobi.galrador.gurumediation.networks;

import android.app.Activity;
import android.util.Log;
import android.widget.RelativeLayout;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import mobi.galrador.gurumediation.BannerRequestListener;
import mobi.galrador.gurumediation.InterstitialRequestListener;
import mobi.galrador.gurumediation.Mediator;
import mobi.galrador.tools.UnityPlayer;

public abstract class Network implements Comparable<Network>
{
	public NetworkType type;
	public double cpm; 
	public boolean isInitialized;
	/**
	 * Adapter-specific strings; each subclass reads its own positions, such as an ad unit id in
	 * settings[0].
	 */
	public String[] settings;
	
	public Network(NetworkType type, String[] settings, double cpm)
	{
		this.type = type;
		this.settings = settings;
		this.cpm = cpm;
	}
	
	public void requestInterstitial(final Activity activity, final InterstitialRequestListener listener)	
	{
		Log.d("Network", "requestInterstitial: "+type);	
	}
	
	public void requestBanner(final Activity activity, final BannerRequestListener listener, final RelativeLayout bannerLayout)	
	{
		Log.d("Network", "requestBanner: "+type);	

	}
	
	public void hideBanner(final Activity activity, final RelativeLayout bannerLayout)	
	{
		Log.d("Network", "hideBanner: "+type);	

	}
	
	protected void runSafelyOnUiThread(final Runnable r) 
	{
		// Uses the current Unity activity rather than any activity passed in; the work is queued,
		// so this method returns before it runs.
		UnityPlayer.currentActivity().runOnUiThread(new Runnable()
		{
			public void run() {
				try 
				{
					r.run();
				}
				catch (Exception e)
				{
					// Only the message is logged; the stack trace is dropped, and a listener
					// waiting on the failed work is never called.
					Log.e("Mediation", "Exception running command on UI thread: "+e.getMessage());
				}
			}
		});			
	}

	public abstract int getImpressions();
	
	public abstract void incrementImpressions();
	
	public void displayInterstitial(final Activity activity, final InterstitialRequestListener listener)
	{
		Log.d("Network", "displayInterstitial: "+type);	
		// Counted on every display request, before the subclass checks whether an ad is ready.
		incrementImpressions();		
	}
	
	private static String getClassNameForNetwork(String networkName)
	{
		// Example: "Admob" resolves to mobi.galrador.gurumediation.networks.AdmobNetwork; the name
		// must match the class prefix exactly.
		return "mobi.galrador.gurumediation.networks."+networkName+"Network";
	}
	
	public static Network networkWithNameAndSettings(String networkname, String[] settings, double cpm)
	{
		try 
		{
			Class<?> c = Class.forName(getClassNameForNetwork(networkname));
			// Each adapter needs a public (String[], double) constructor for this lookup to
			// succeed.
			Constructor<?> ctor = c.getConstructor(String[].class, double.class);
			return (Network) ctor.newInstance(settings, cpm);
			
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// Any reflection failure is printed and null is returned, so callers must check for null.
		return null;


	}	

	public double getCalculatedCPM()
	{
		// With cpm 2.0, a multiplier of 0.9 and 2 impressions this gives 2.0 * 0.81 = 1.62; a
		// multiplier below 1 lowers the value with each impression.
		return cpm * Math.pow(Mediator.impressionCPMMultiplier, this.getImpressions());
	}
	
	
	@Override
	public int compareTo(Network another) 
	{
		// A higher calculated CPM sorts first, so an ascending sort runs from the best network to
		// the worst.
		if (this.getCalculatedCPM() > another.getCalculatedCPM())
				return -1;
		else if (this.getCalculatedCPM() < another.getCalculatedCPM())
			return 1;
		else return 0;
	}


	
	public int getAdHeight() 
	{
		// Default for networks that show no banner.
		return 0;
	}

}
