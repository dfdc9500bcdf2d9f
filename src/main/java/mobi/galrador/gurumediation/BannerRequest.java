/*
 * Runs a banner waterfall over a shared network list. It sorts the list, asks one network at a
 * time for a banner in the given layout, and moves to the next network when that network reports
 * failure or stays silent for 15 seconds. Each step starts a fresh timer thread and interrupts the
 * old one, so only the newest timer can advance the index. Callbacks and the timer advance under
 * this object's lock. Once an ad loads, the timer is stopped and no later step runs.
 */
package mobi.galrador.gurumediation;

import android.app.Activity;
import android.util.Log;
import android.widget.RelativeLayout;

import java.util.Collections;

import mobi.galrador.gurumediation.networks.Network;
import mobi.galrador.gurumediation.networks.NetworkList;

public class BannerRequest implements BannerRequestListener {

	/**
	 * The timer for the network now being tried; each step replaces it.
	 */
	private Thread thread;
	private Network loadedNetwork = null;
	/**
	 * Position in the sorted list of the network being tried; it equals the list size once every
	 * network has been tried.
	 */
	private int waterFallIndex = 0;
	private NetworkList networks;
	private RelativeLayout bannerLayout;
	private Activity activity;

	public BannerRequest(NetworkList networks, Activity activity, RelativeLayout bannerLayout) {
		this.networks = networks;
		this.activity = activity;
		this.bannerLayout = bannerLayout;
		// Starting here means that building a request already asks the first network for an ad.
		start();
	}

	public void start() {
		// Sorts the shared list in place into its natural order, which sets the waterfall order
		// for every request built on the same list.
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

								sleep(15000);

								// Advances under the callbacks' lock, and only while this timer
								// is still the current one.
								synchronized (BannerRequest.this) {
									if (loadedNetwork == null && !isInterrupted() && waterFallIndex < networks.size()) {
										Log.d("BannerRequest", networks.get(waterFallIndex).type + " timeout");
										loadNextNetwork();
									}
								}
							} catch (InterruptedException e) {
							}
						}
					};
				};
				// The timer starts before the network is asked, so if requestBanner throws, the
				// exception below is only printed and the timer still moves on after 15 seconds.
				this.thread.start();
				Network network = networks.get(waterFallIndex);
				network.requestBanner(activity, this, bannerLayout);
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
			Log.d("BannerRequest", "No networks left");
	}

	@Override
	public synchronized void onAdLoaded(Network network) {
		Log.d("BannerRequest", "onAdLoaded: " + network.type);
		if (this.thread != null)
			this.thread.interrupt();
		// Keeps the higher CPM, and a tie goes to the newer network: with 2.0 loaded, a new 1.5
		// keeps the first and a new 2.0 replaces it.
		if (this.loadedNetwork == null || !(network.getCalculatedCPM() < this.loadedNetwork.getCalculatedCPM()))
			this.loadedNetwork = network;
	}

	@Override
	public synchronized void onAdFailed(Network network) {
		Log.d("BannerRequest", "onAdFailed: " + network.type);
		// Only a failure from the network now being tried advances, so a late failure from one
		// that already timed out is ignored. With three networks, a failure at index 0 moves to 1,
		// 15 silent seconds there move to 2, and a failure at 2 leaves the index at 3.
		if (this.loadedNetwork == null && this.waterFallIndex < this.networks.size() && network.type.equals(this.networks.get(this.waterFallIndex).type))
			loadNextNetwork();
	}

	public void destroy() {
		if (this.thread != null)
			this.thread.interrupt();
		// Clears the views first, then lets each network release its own banner.
		bannerLayout.removeAllViews();
		for (int i = 0; i < networks.size(); i++) {
			Network network = networks.get(i);
			network.hideBanner(activity, bannerLayout);
		}
	}

	public boolean isAdLoaded() {
		return this.loadedNetwork != null;
	}

	public Network getLoadedNetwork() {
		return this.loadedNetwork;
	}

	public int getAdHeight() {
		// 0 when no network has loaded.
		return isAdLoaded() ? loadedNetwork.getAdHeight() : 0;
	}

}
