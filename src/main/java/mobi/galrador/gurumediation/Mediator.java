/*
 * Static entry point for ad mediation. init downloads a JSON settings document, retries failed
 * downloads after 5 seconds, and on the third failure falls back to the saved copy or a built-in
 * default. Parsing fills the static interstitial and banner network lists, then saves the document
 * and starts an interstitial request when it yields interstitial networks. Interstitial calls
 * share one request, which is kept while loaded and dropped after display. Banner calls run on the
 * current activity's UI thread, build one full-screen overlay on first use and replace any earlier
 * banner request.
 */
package mobi.galrador.gurumediation;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;

import mobi.galrador.gurumediation.networks.Network;
import mobi.galrador.gurumediation.networks.NetworkList;
import mobi.galrador.tools.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mediator {

	/**
	 * Overlay that holds banners; prepareBannerLayout creates it once and then reuses it.
	 */
	static private RelativeLayout _bannerLayout;
	static private InterstitialRequest _interstitialRequest;
	static private BannerRequest _bannerRequest;
	/**
	 * Filled by parseSettings and handed by reference to every request, which sorts it in place.
	 */
	private static NetworkList interstitialNetworks = new NetworkList();
	private static NetworkList bannerNetworks = new NetworkList();
	/**
	 * Starts as a float widened to double and is overwritten by the settings' multiplier.
	 */
	public static double impressionCPMMultiplier = 0.9f;

	public static void init(Activity activity, String settingsURL) {
		downloadSettings(activity, settingsURL);
	}

	public static void init(String settingsURL) {
		Mediator.init(UnityPlayer.currentActivity(), settingsURL);
	}

	private static void downloadSettings(final Activity activity, final String settingsURL) {
		new HTTPRequest(new HTTPRequestCallback() {

			@Override
			public void onSuccess(String response) {
				parseSettings(activity, response);
			}

			@Override
			public void onFailure() {
				// The first and second failures schedule a retry 5 seconds later on the main
				// looper, and the third parses the saved settings instead.
				errorCount++;
				if (errorCount < 3) {
					Handler handler = new Handler(Looper.getMainLooper());
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							downloadSettings(activity, settingsURL);
						}
					}, 5000);
				} else {
					Mediator.parseSettings(activity, Mediator.loadSettings(activity));
				}
			}

		}).execute(settingsURL);
	}

	/**
	 * Static and only ever incremented here, so the retry limit spans every init call in the
	 * process.
	 */
	private static int errorCount = 0;

	private static void parseSettings(Activity activity, String responseString) {
		try {
			// Settings contain network credentials, so their content is not logged
			Log.d("Mediator", "Parsing settings");
			JSONObject response = new JSONObject(responseString);
			// optDouble gives NaN when the key is missing.
			impressionCPMMultiplier = response.optDouble("multiplier");
			
			JSONArray jInterstitialNetworks = response.optJSONArray("interstitialNetworks");
			// A missing array (optJSONArray gives null) counts as an empty one.
			for (int i = 0; jInterstitialNetworks != null && i < jInterstitialNetworks.length(); i++) {
				String networkName = jInterstitialNetworks.optJSONObject(i).optString("network");
				// optDouble reads a cpm stored as a number or as a numeric string, and the
				// built-in default uses both forms.
				double cpm = jInterstitialNetworks.optJSONObject(i).optDouble("cpm");
				JSONArray networkSettings = jInterstitialNetworks.optJSONObject(i).optJSONArray("settings");
				String[] networkSettingsArr = new String[networkSettings.length()];
				for (int y = 0; y < networkSettings.length(); y++) {
					networkSettingsArr[y] = networkSettings.optString(y);
				}
				Network network = Network.networkWithNameAndSettings(networkName, networkSettingsArr, cpm);
				// A network this build does not know is skipped.
				if (network != null)
					interstitialNetworks.add(network);
			}
			JSONArray jBannerNetworks = response.optJSONArray("bannerNetworks");
			for (int i = 0; jBannerNetworks != null && i < jBannerNetworks.length(); i++) {
				String networkName = jBannerNetworks.optJSONObject(i).optString("network");
				double cpm = jBannerNetworks.optJSONObject(i).optDouble("cpm");
				JSONArray networkSettings = jBannerNetworks.optJSONObject(i).optJSONArray("settings");
				String[] networkSettingsArr = new String[networkSettings.length()];
				for (int y = 0; y < networkSettings.length(); y++) {
					networkSettingsArr[y] = networkSettings.optString(y);
				}
				Network network = Network.networkWithNameAndSettings(networkName, networkSettingsArr, cpm);
				if (network != null)
					bannerNetworks.add(network);
			}
			// Only settings that yield at least one interstitial network are saved and start a
			// request; banner-only settings are parsed but neither saved nor requested here.
			if (Mediator.interstitialNetworks.size() > 0) {
				Mediator.saveSettings(activity, responseString);
				Mediator.requestInterstitial(activity);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// A body that is not JSON, such as an error page, falls back to the saved or built-in
			// settings, which did parse before.
			Mediator.parseSettings(activity, Mediator.loadSettings(activity));
		}
	}

	/**
	 * Returns the last saved settings, or the built-in default when nothing has been saved yet;
	 * the default sets multiplier 0.9, five interstitial networks and two banner networks.
	 */
	public static String loadSettings(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences("mediator", Activity.MODE_PRIVATE);
		String lastPush = prefs.getString("settings", "{\"multiplier\":0.9,\"interstitialNetworks\":[{\"network\":\"Admob\",\"cpm\":\"2.12\",\"settings\":[\"ADMOB_INTERSTITIAL_UNIT_ID\"]},{\"network\":\"Facebook\",\"cpm\":\"3.51\",\"settings\":[\"FACEBOOK_INTERSTITIAL_PLACEMENT_ID\"]},{\"network\":\"Chartboost\",\"cpm\":\"2.46161\",\"settings\":[\"CHARTBOOST_APP_ID\",\"CHARTBOOST_APP_SIGNATURE\"]},{\"network\":\"UnityAds\",\"cpm\":\"1.03585\",\"settings\":[\"UNITY_ADS_GAME_ID\",\"defaultZone\"]},{\"network\":\"Applovin\",\"cpm\":\"1.19\",\"settings\":[]}],\"bannerNetworks\":[{\"network\":\"Admob\",\"cpm\":1,\"settings\":[\"ADMOB_BANNER_UNIT_ID\"]},{\"network\":\"Facebook\",\"cpm\":2,\"settings\":[\"FACEBOOK_BANNER_PLACEMENT_ID\"]}]}");
		return lastPush;
	}

	public static void saveSettings(Activity activity, String settings) {
		SharedPreferences prefs = activity.getSharedPreferences("mediator", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("settings", settings);
		// commit writes to storage synchronously on the calling thread.
		editor.commit();
	}

	public static void requestInterstitial(Activity activity) {
		if (Mediator.interstitialNetworks.size() < 1)
			Log.d("Mediator", "Networks Empty");
		else {
			// A loaded ad is kept for display; an unfinished request is stopped and replaced by a
			// fresh waterfall from the top of the list.
			if (Mediator._interstitialRequest != null) {
				if (Mediator._interstitialRequest.isAdLoaded())
					return;
				Mediator._interstitialRequest.destroy();
			}
			Mediator._interstitialRequest = new InterstitialRequest(Mediator.interstitialNetworks, activity);
		}
	}

	public static void requestInterstitial() {
		requestInterstitial(UnityPlayer.currentActivity());
	}

	public static void displayInterstitial() {
		if (Mediator.interstitialLoaded()) {
			// Shown before destroy, then cleared so the next requestInterstitial builds a new
			// request instead of returning early on the one just shown.
			Mediator._interstitialRequest.display();
			Mediator._interstitialRequest.destroy();
			Mediator._interstitialRequest = null;
		}
	}

	public static boolean interstitialLoaded() {
		return Mediator._interstitialRequest != null && Mediator._interstitialRequest.isAdLoaded();
	}

	public static String loadedNetwork() {
		// Empty string when nothing is loaded.
		return Mediator._interstitialRequest != null && Mediator._interstitialRequest.isAdLoaded() ? Mediator._interstitialRequest.getLoadedNetwork().type.toString() : "";
	}

	/**
	 * Maps alignment 0 to 6 onto top, middle and bottom positions, for example 5 gives bottom
	 * center; any other value leaves gravity at 0.
	 */
	private static void prepareBannerLayout(Activity activity, int aligment) {
		int gravity = 0;
		switch (aligment) {
			case 0: {
				// Top Left
				gravity = Gravity.TOP | Gravity.LEFT;
				break;
			}
			case 1: {
				// Top Center
				gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				break;
			}
			case 2: {
				// Top Right
				gravity = Gravity.TOP | Gravity.RIGHT;
				break;
			}
			case 3: {
				// Middle Center
				gravity = Gravity.CENTER;
				break;
			}
			case 4: {
				// Bottom Left
				gravity = Gravity.BOTTOM | Gravity.LEFT;
				break;
			}
			case 5: {
				// Bottom Center
				gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				break;
			}
			case 6: {
				// Bottom Right
				gravity = Gravity.BOTTOM | Gravity.RIGHT;
				break;
			}
		}

		// Added to the activity's content only once; later calls reuse it even when a different
		// activity is passed.
		if (Mediator._bannerLayout == null) {
			Mediator._bannerLayout = new RelativeLayout(activity);
			activity.addContentView(Mediator._bannerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		// Removes old banner views and makes the layout visible again, undoing the GONE set by
		// hideBanner.
		Mediator._bannerLayout.removeAllViews();
		Mediator._bannerLayout.setVisibility(View.VISIBLE);
		Mediator._bannerLayout.setGravity(gravity);
	}

	public static int getBannerHeight() {
		// 0 when nothing has loaded or no banner has been requested.
		return Mediator._bannerRequest != null && Mediator._bannerRequest.isAdLoaded() ? Mediator._bannerRequest.getAdHeight() : 0;
	}

	public static void displayBanner(int aligment) {
		displayBanner(UnityPlayer.currentActivity(), aligment);
	}

	/**
	 * Posts to the UI thread of the current activity and logs the message of any exception instead
	 * of letting it escape the posted runnable.
	 */
	private static void runSafelyOnUiThread(final Runnable r) {
		UnityPlayer.currentActivity().runOnUiThread(
				new Runnable() {
					public void run() {
						try {
							r.run();
						} catch (Exception e) {
							Log.e("Mediation", "Exception running command on UI thread: " + e.getMessage());
						}
					}
				});
	}

	public static void displayBanner(final Activity activity, final int aligment) {
		runSafelyOnUiThread(new Runnable() {
			@Override
			public void run() {

				// The layout is prepared even when there are no banner networks, so the overlay is
				// then shown empty.
				Mediator.prepareBannerLayout(activity, aligment);

				if (Mediator.bannerNetworks.size() < 1)
					Log.d("Mediator", "Networks Empty");
				else {
					// The earlier request is destroyed before the new one gets the same layout,
					// because destroy clears that layout and would otherwise remove the new
					// banner.
					if (Mediator._bannerRequest != null) {
						Mediator._bannerRequest.destroy();
					}
					Mediator._bannerRequest = new BannerRequest(Mediator.bannerNetworks, activity, Mediator._bannerLayout);
				}

			}
		});
	}

	public static void hideBanner() {
		hideBanner(UnityPlayer.currentActivity());
	}

	public static void hideBanner(Activity activity) {
		runSafelyOnUiThread(new Runnable() {
			@Override
			public void run() {
				// _bannerLayout stays null until the first displayBanner, and the exception that
				// follows is caught and logged by runSafelyOnUiThread.
				Mediator._bannerLayout.setVisibility(View.GONE);
				if (Mediator._bannerRequest != null) {
					Mediator._bannerRequest.destroy();
				}
			}
		});

	}

}
