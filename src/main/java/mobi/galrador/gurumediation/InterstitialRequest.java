/*
 * Runs an interstitial waterfall with a 6 second timeout per network and no layout. The shared
 * list is sorted and its networks are asked in order, and a failure callback from the current
 * network or an expired timer moves to the next one. Only the newest timer thread can advance, and
 * it does so under this object's lock. Once a network loads, the timer is stopped and display
 * shows that network's interstitial.
 */
package mobi.galrador.gurumediation;

import android.app.Activity;
import android.util.Log;

import java.util.Collections;

import mobi.galrador.gurumediation.networks.Network;
import mobi.galrador.gurumediation.networks.NetworkList;

public class InterstitialRequest implements InterstitialRequestListener {

	private Thread thread;
	private Network loadedNetwork = null;
	/**
	 * Index of the network being asked; reaching the list size means every network has been tried.
	 */
	private int waterFallIndex = 0;
	private NetworkList networks;
	private Activity activity;

	public InterstitialRequest(NetworkList networks, Activity activity) {
		this.networks = networks;
		this.activity = activity;
		start();
	}

	public void start() {
		// Sorting in place reorders the list that Mediator shares with any later request.
		Collections.sort(networks);
		requestNetworkWithTimeout();
	}

	private void requestNetworkWithTimeout() {
		try {
			if (this.waterFallIndex < this.networks.size()) {
				if (this.thread != null)
					this.thread.interrupt();
				this.thread = new Thread() {
					public void run() {
						if (loadedNetwork == null && !thread.isInterrupted()) {

							try {

								sleep(6000);

								// Advances under the callbacks' lock, and only while this timer
								// is still the current one.
								synchronized (InterstitialRequest.this) {
									if (loadedNetwork == null && !isInterrupted() && waterFallIndex < networks.size()) {
										Log.d("IntersitialRequest", networks.get(waterFallIndex).type + " timeout");
										loadNextNetwork();
									}
								}
							} catch (InterruptedException e) { }
						}
					};
				};
				// Started before the request, so a network whose requestInterstitial throws is
				// still skipped after 6 seconds.
				this.thread.start();
				Network network = networks.get(waterFallIndex);
				network.requestInterstitial(activity, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadNextNetwork() {
		this.waterFallIndex++;
		if (this.waterFallIndex < this.networks.size())
			requestNetworkWithTimeout();
		else
			Log.d("IntersitialRequest", "No networks left");
	}

	@Override
	public synchronized void onAdLoaded(Network network) {
		Log.d("IntersitialRequest", "onAdLoaded: " + network.type);
		if (this.thread != null)
			this.thread.interrupt();
		// Higher CPM wins, and a tie goes to the network that reported last: with 3.0 loaded,
		// another 3.0 replaces it and 1.0 does not.
		if (this.loadedNetwork == null || !(network.getCalculatedCPM() < this.loadedNetwork.getCalculatedCPM()))
			this.loadedNetwork = network;
	}

	@Override
	public synchronized void onAdFailed(Network network) {
		Log.d("IntersitialRequest", "onAdFailed: " + network.type);
		// The type check ignores late failures from networks whose turn already passed by timeout.
		if (this.loadedNetwork == null && this.waterFallIndex < this.networks.size() && network.type.equals(this.networks.get(this.waterFallIndex).type))
			loadNextNetwork();
	}

	/**
	 * Only stops the timer; the loaded network and the index stay as they are.
	 */
	public void destroy() {
		// An empty list never started a timer thread.
		if (this.thread != null)
			this.thread.interrupt();
	}

	public boolean isAdLoaded() {
		return this.loadedNetwork != null;
	}

	public Network getLoadedNetwork() {
		return this.loadedNetwork;
	}

	public void display() {
		// Does nothing when no ad is loaded; the request itself is passed on to the network.
		if (isAdLoaded())	
			loadedNetwork.displayInterstitial(activity, this);
	}

}
