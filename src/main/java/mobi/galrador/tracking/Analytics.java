/*
 * Routes analytics calls from Unity to Google Analytics, Facebook app events and AdWords
 * conversion tracking through static methods that share global state. init builds the Google
 * Analytics tracker that setDimension/submitDimension, logScreen, logEvent and logTransaction send
 * hits through. initFacebook and initAdwordsTracking set the fields that logTransaction checks
 * before also reporting a purchase to those services. getAdvertisingID caches the device
 * advertising ID in shared preferences.
 */
package mobi.galrador.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.ads.conversiontracking.AdWordsRemarketingReporter;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import mobi.galrador.tools.UnityPlayer;

/**
 * Static entry points called from Unity; init must run before any log or submit
 * method, or tracker is null and those calls throw.
 */
public class Analytics {
	public static GoogleAnalytics analytics;
	public static Tracker tracker;
    /**
     * Set only after activateApp returns without throwing; logTransaction reports purchases to
     * Facebook only while this is true.
     */
    public static Boolean facebookEnabled = false;
    /**
     * Keyed by custom dimension index, so setting an index again overwrites its value; entries are
     * never removed, so each submitDimension resends every value set so far.
     */
    public static Hashtable<Integer, String> dimensions = new Hashtable<Integer, String>();
    /**
     * An empty string means AdWords is off and logTransaction skips remarketing;
     * initAdwordsTracking assigns it before reporting, so it stays set even if that reporting
     * throws.
     */
    public static String adwordsConversionID = "";
    public static void initFacebook () {
        try {
            AppEventsLogger.activateApp(UnityPlayer.currentActivity());
            facebookEnabled = true;
        } catch (Exception e) {
            Log.d("Galrador.Analytics", String.valueOf(e.getMessage()));
            Log.d("Galrador.Analytics", e.getStackTrace().toString());
        }
    }
    /**
     * Caches in shared preferences; a stored "error" or empty value triggers a new lookup on the
     * next call.
     */
    public static String getAdvertisingID () {
        SharedPreferences prefs = UnityPlayer.currentActivity().getSharedPreferences("galrador", Context.MODE_PRIVATE);
        String advertisingID = prefs.getString("advertisingID", "");
        // Cached value is reused unless missing or a previous lookup failed
        if (advertisingID.equals("error") || advertisingID.equals("")) {
            // Preset so that a lookup which throws stores and returns "error", which the next call
            // treats as a miss.
            advertisingID = "error";
            try {
                AdvertisingIdClient.Info advertisingInfo =
                        AdvertisingIdClient.getAdvertisingIdInfo(UnityPlayer.currentActivity());
                advertisingID = advertisingInfo.getId();
            } catch (Exception ex) {}
            // commit writes synchronously, so the cached value is on disk before it is returned.
            prefs.edit().putString("advertisingID", advertisingID).commit();
        }
        return advertisingID;
    }
    public static void initAdwordsTracking (String conversionID, String conversionLabel) {
		try {
            adwordsConversionID = conversionID;
			// Sends a single zero-value conversion for this ID and label each time tracking is
			// initialised.
			AdWordsConversionReporter.reportWithConversionId(
                    UnityPlayer.currentActivity(), conversionID, conversionLabel, "0.00", false);
            AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(
                    UnityPlayer.currentActivity().getApplicationContext(), conversionID);
		} catch (Exception e) {
			Log.d("Galrador.Analytics", String.valueOf(e.getMessage()));
			Log.d("Galrador.Analytics", e.getStackTrace().toString());
		}
    }
    public static void init(String trackingID, String packageName, String packageVersion) {
        analytics = GoogleAnalytics.getInstance(UnityPlayer.currentActivity());
        // The period is in seconds; hits queue locally and are sent in batches between dispatches.
        analytics.setLocalDispatchPeriod(1800); // 30 minutes
        tracker = analytics.newTracker(trackingID);
        tracker.setAppName(packageName);
        tracker.setAppVersion(packageVersion);
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        // With automatic activity tracking off, screens are recorded only through logScreen.
        tracker.enableAutoActivityTracking(false);
    }
    public static void setDimension (int dimension, String value){
        dimensions.put(dimension, value);
    }
    public static void submitDimension (){
        // Nothing is sent until at least one dimension is set.
        if (dimensions.size()>=1) {
            // Custom dimensions travel only with a hit, so they ride on this placeholder event.
            HitBuilders.EventBuilder event = new HitBuilders.EventBuilder().setCategory("DIMENSION_SETTING").setAction("SUBMIT");
            Iterator<Map.Entry<Integer, String>> it = dimensions.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, String> pair = it.next();
                event.setCustomDimension(pair.getKey(), pair.getValue());
            }
            tracker.send(event.build());
        }
    }
    public static void logScreen(String screen) {
        // The screen name stays on the tracker and is attached to later hits, including events,
        // until changed.
        tracker.setScreenName(screen);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    public static void logEvent(String category, String action, String label) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    /**
     * Sends a transaction hit and a matching item hit linked by category as the transaction ID,
     * with quantity 1; for price 4.99 and "USD" both revenue and item price are 4.99.
     */
    public static void logTransaction(String category, String storeName, double price, String currency, String item, String sku) {
        try {
            tracker.send(new HitBuilders.TransactionBuilder()
                    .setTransactionId(category)
                    .setAffiliation(storeName)
                    .setRevenue(price)
                    .setTax(0)
                    .setShipping(0)
                    .setCurrencyCode(currency)
                    .build());
            tracker.send(new HitBuilders.ItemBuilder()
                    .setTransactionId(category)
                    .setName(item)
                    .setSku(sku)
                    .setPrice(price)
                    .setQuantity(1)
                    .setCurrencyCode(currency)
                    .build());
            if (facebookEnabled) {
                AppEventsLogger logger = AppEventsLogger.newLogger(UnityPlayer.currentActivity());
                // Currency.getInstance throws for an unknown code; the Google Analytics hits above
                // have already been sent by then.
                logger.logPurchase(new BigDecimal(price), Currency.getInstance(currency));
            }
            if (!adwordsConversionID.equals("")) {
                Map<String, Object> adwordsParams = new HashMap<String, Object>();
                adwordsParams.put("action_type", "purchase");
                adwordsParams.put("product_category", item);
                // The price goes as text, so 4.99 becomes "4.99".
                adwordsParams.put("value", String.valueOf(price));
                adwordsParams.put("product_id", sku);
                AdWordsRemarketingReporter.reportWithConversionId(
                        UnityPlayer.currentActivity().getApplicationContext(), adwordsConversionID, adwordsParams);
            }
        } catch (Exception e) {
            // Any failure stops the reports after it; reports already sent are not undone.
            e.printStackTrace();
        }
    }
}
