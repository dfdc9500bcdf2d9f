/*
 * startSetup binds the service, then asks on the worker thread which item types the store
 * supports. The service is published only when the main thread receives a successful setup result,
 * and every later operation takes it through setUp. Each operation is a Call: call() talks to the
 * service on the worker and stores an IabResult, and answer() runs on the main thread with that
 * result. A purchase spans two steps. launchPurchaseFlow opens the store's screen and remembers
 * the request code and listener. handleActivityResult, which the activity must call with its
 * results, checks the returned purchase and answers that listener.
 */
package mobi.galrador.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * Talks to the Play Store's in-app billing service (version 3). Setup binds to it; queries,
 * purchases and consumptions then run one at a time off the main thread, and every listener is
 * answered on the main thread. A purchase the store reports counts only if its signature verifies
 * against the public key (SHA1withRSA over the purchase JSON); with an empty key none does. A call
 * before setup has succeeded throws IllegalStateException with a message.
 */
public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	/** The helper's own response codes: the service failed, a signature did not verify, a purchase screen answered nonsense. */
	public static final int ERROR_SERVICE = -1001;
	public static final int ERROR_VERIFICATION = -1002;
	public static final int ERROR_BAD_RESULT = -1003;

	private static final String TAG = "IabHelper";
	/**
	 * The billing API version passed with every service call.
	 */
	private static final int API = 3;

	private final Context context;
	private final String publicKey;
	private final Handler main = new Handler(Looper.getMainLooper());
	/**
	 * Core size 0, maximum 1 and an unbounded queue give at most one thread, so operations run one
	 * after another in the order they were submitted; an idle thread ends after one second.
	 */
	private final Executor worker = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	private boolean debug;
	/**
	 * Volatile because setup's answer and dispose write it on the main thread, while setUp may
	 * read it from any thread.
	 */
	private volatile IInAppBillingService service;
	/**
	 * Written on the worker during setup and read on the worker by query, so queries see the types
	 * found at setup.
	 */
	private volatile String[] types;
	/**
	 * This field and purchaseListener are set and cleared on the main thread and tie an activity
	 * result to the pending purchase.
	 */
	private int purchaseRequestCode;
	private OnIabPurchaseFinishedListener purchaseListener;
	private ServiceConnection connection;

	public IabHelper(Context context, String base64PublicKey) {
		this.context = context.getApplicationContext();
		this.publicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		debug = enable;
	}

	/** Work done on the worker thread, whose result is then handed over on the main thread. */
	private abstract class Call implements Runnable {
		IabResult result;

		abstract void call() throws Exception;

		abstract void answer();

		/**
		 * An exception from call() replaces any result it had stored with ERROR_SERVICE. answer()
		 * is therefore always posted, and each listener hears back once per operation.
		 */
		public void run() {
			try {
				call();
			} catch (Exception e) {
				result = new IabResult(ERROR_SERVICE, "Billing service failed: " + e);
			}
			if (debug && result != null)
				Log.d(TAG, result.getMessage());
			main.post(new Runnable() {
				public void run() {
					answer();
				}
			});
		}
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		final String pkg = context.getPackageName();
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ServiceConnection connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				final IInAppBillingService s = IInAppBillingService.Stub.asInterface(binder);
				worker.execute(new Call() {
					void call() throws Exception {
						// A binder that yields no interface is answered as response 3, which
						// IabResult names "Billing unavailable".
						int response = s == null ? 3 : s.isBillingSupported(API, pkg, "inapp");
						// The && keeps the subscription check from running unless in-app billing
						// returned 0, so it is never asked of a null interface.
						boolean subs = response == 0 && s.isBillingSupported(API, pkg, "subs") == 0;
						types = subs ? new String[] { "inapp", "subs" } : new String[] { "inapp" };
						result = new IabResult(response, "Setting up in-app billing v3");
					}

					void answer() {
						// Until this success reaches the main thread, setUp keeps throwing
						// IllegalStateException.
						if (result.isSuccess())
							service = s;
						listener.onIabSetupFinished(result);
					}
				});
			}

			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		};
		// When nothing can be bound, the failure is still posted rather than delivered
		// immediately, so the listener always runs after startSetup has returned.
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			main.post(new Runnable() {
				public void run() {
					listener.onIabSetupFinished(new IabResult(3, "Setting up in-app billing v3: no billing service on this device"));
				}
			});
		} else
			this.connection = connection;
	}

	/** Unbinds the billing service that startSetup bound; the helper cannot be used afterwards. */
	public void dispose() {
		// Only a connection that bindService accepted is kept, so this unbinds only what was
		// really bound.
		if (connection != null)
			context.unbindService(connection);
		connection = null;
		service = null;
	}

	/**
	 * Reads the volatile field once, so the interface returned cannot turn null between the check
	 * and its use.
	 */
	private IInAppBillingService setUp(String operation) {
		IInAppBillingService s = service;
		if (s == null)
			throw new IllegalStateException("In-app billing is not set up, cannot " + operation);
		return s;
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> skus, final QueryInventoryFinishedListener listener) {
		final IInAppBillingService s = setUp("query the inventory");
		worker.execute(new Call() {
			// Filled on the worker and read on the main thread only after the post in run.
			final Inventory inventory = new Inventory();

			void call() throws Exception {
				result = query(s, querySkuDetails, skus, inventory);
			}

			void answer() {
				// A failed query passes null even when some purchases were already added.
				listener.onQueryInventoryFinished(result, result.isSuccess() ? inventory : null);
			}
		});
	}

	private IabResult query(IInAppBillingService s, boolean querySkuDetails, List<String> skus, Inventory inventory) throws Exception {
		String pkg = context.getPackageName();
		// Types run in setup order, "inapp" before "subs". The first failure returns at once, so
		// any later type is not queried.
		for (String type : types) {
			String token = null;
			// Purchases come in pages; the loop asks again with each continuation token until the
			// store returns none.
			do {
				Bundle owned = s.getPurchases(API, pkg, type, token);
				if (response(owned) != 0)
					return new IabResult(response(owned), "Querying purchases");
				ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				for (int i = 0; i < data.size(); i++) {
					Purchase purchase = new Purchase(data.get(i), signatures.get(i));
					// One purchase whose signature does not verify fails the whole query with
					// ERROR_VERIFICATION.
					if (!verify(data.get(i), signatures.get(i)))
						return new IabResult(ERROR_VERIFICATION, "Signature verification failed for the purchase of " + purchase.getSku());
					inventory.purchases.add(purchase);
				}
				token = owned.getString("INAPP_CONTINUATION_TOKEN");
			} while (token != null);
			if (querySkuDetails) {
				Bundle request = new Bundle();
				// The same SKU list is sent for every type, and the store's reply decides which
				// products come back.
				request.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
				Bundle details = s.getSkuDetails(API, pkg, type, request);
				if (response(details) != 0)
					return new IabResult(response(details), "Querying product details");
				for (String json : details.getStringArrayList("DETAILS_LIST"))
					inventory.skus.add(new SkuDetails(json));
			}
		}
		return new IabResult(0, "Querying the inventory");
	}

	public void launchPurchaseFlow(final Activity activity, final String sku, final String itemType, final int requestCode,
			final OnIabPurchaseFinishedListener listener, final String developerPayload) {
		final IInAppBillingService s = setUp("buy " + sku);
		worker.execute(new Call() {
			Bundle buy;

			void call() throws Exception {
				buy = s.getBuyIntent(API, context.getPackageName(), sku, itemType, developerPayload);
				result = new IabResult(response(buy), "Buying " + sku);
			}

			void answer() {
				if (result.isSuccess()) {
					try {
						// Stored before the screen opens, so the activity result can be matched to
						// this purchase.
						purchaseRequestCode = requestCode;
						purchaseListener = listener;
						PendingIntent screen = buy.getParcelable("BUY_INTENT");
						activity.startIntentSenderForResult(screen.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
						return;
					} catch (Exception e) {
						// Cleared so that a later result with this request code is not taken as
						// the purchase's.
						purchaseListener = null;
						result = new IabResult(ERROR_SERVICE, "Buying " + sku + ": cannot open the purchase screen: " + e);
					}
				}
				listener.onIabPurchaseFinished(result, null);
			}
		});
	}

	/**
	 * Finishes the purchase flow with the purchase screen's result. Returns false for a result
	 * that is not the purchase flow's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		OnIabPurchaseFinishedListener listener = purchaseListener;
		// The listener is cleared before it is answered, so a second result with the same code
		// returns false.
		if (listener == null || requestCode != purchaseRequestCode)
			return false;
		purchaseListener = null;
		// With data, the code comes from its extras, and a missing code counts as 0. Without data,
		// RESULT_OK becomes ERROR_BAD_RESULT and any other result code becomes 1. For example, a
		// cancelled screen that returns no data yields 1, "User canceled".
		int response = data != null ? response(data.getExtras()) : resultCode == Activity.RESULT_OK ? ERROR_BAD_RESULT : 1;
		// A success code counts only together with RESULT_OK; otherwise it is turned into 1.
		if (response == 0 && resultCode != Activity.RESULT_OK)
			response = 1;
		IabResult result = new IabResult(response, "Buying");
		Purchase purchase = null;
		if (response == 0) {
			String json = data.getStringExtra("INAPP_PURCHASE_DATA"), signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			if (!verify(json, signature)) {
				result = new IabResult(ERROR_VERIFICATION, "Buying: signature verification failed");
			} else {
				try {
					purchase = new Purchase(json, signature);
				} catch (JSONException e) {
					result = new IabResult(ERROR_BAD_RESULT, "Buying: bad purchase data: " + e);
				}
			}
		}
		if (debug)
			Log.d(TAG, result.getMessage());
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		consume(Collections.singletonList(purchase), listener, null);
	}

	public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
		consume(purchases, null, listener);
	}

	/**
	 * Exactly one of the two listeners is non-null, and it decides which callback answer() uses.
	 */
	private void consume(final List<Purchase> purchases, final OnConsumeFinishedListener single, final OnConsumeMultiFinishedListener multi) {
		final IInAppBillingService s = setUp("consume");
		worker.execute(new Call() {
			final List<IabResult> results = new ArrayList<IabResult>();

			void call() throws Exception {
				for (Purchase p : purchases) {
					try {
						// Each purchase is consumed on its own, and a failing one is recorded
						// while the loop goes on. The result field ends up holding the last
						// purchase's result, which is the one run's debug log shows.
						result = new IabResult(s.consumePurchase(API, context.getPackageName(), p.data.optString("purchaseToken")), "Consuming " + p.getSku());
					} catch (Exception e) {
						result = new IabResult(ERROR_SERVICE, "Consuming " + p.getSku() + ": billing service failed: " + e);
					}
					results.add(result);
				}
			}

			void answer() {
				// The single-purchase overload passes a one-element list, so entry 0 is that
				// purchase and its result.
				if (single != null)
					single.onConsumeFinished(purchases.get(0), results.get(0));
				else
					multi.onConsumeMultiFinished(purchases, results);
			}
		});
	}

	private static int response(Bundle bundle) {
		Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
		// A bundle or code that is missing counts as success. Reading the code through Number
		// accepts either Integer or Long.
		return code == null ? 0 : ((Number) code).intValue();
	}

	private boolean verify(String json, String signature) {
		try {
			Signature check = Signature.getInstance("SHA1withRSA");
			// The key is decoded on every call. Any failure here, in the key, the Base64 or the
			// signature, makes the purchase count as unverified.
			check.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
			check.update(json.getBytes("UTF-8"));
			return check.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}
