/*
 * Bridges a Unity game to Google Play Games Services and in-app billing through one activity that
 * game code reaches via the static instance(). Public methods start sign-in, achievement,
 * leaderboard, quest, event and purchase requests. Most of them post work through
 * runSafelyOnUiThread, and their results come back in listener callbacks that forward an event
 * name plus a string or JSON payload through unitySendMessage. onCreate must run first: it sets
 * the instance and creates gameHelper and iabHelper, which most methods use without a null check.
 * Purchases and SKU details are cached in fields that inventory queries, purchases and consumes
 * keep updating, and lifecycle events and activity results are forwarded to gameHelper, iabHelper,
 * Sharing and the proxy helper.
 */
package mobi.galrador;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestUpdateListener;
import com.google.android.gms.games.quest.Quests;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.galrador.billing.IabHelper;
import mobi.galrador.billing.IabResult;
import mobi.galrador.billing.Inventory;
import mobi.galrador.billing.Purchase;
import mobi.galrador.billing.SkuDetails;
import mobi.galrador.pgs.GameHelper;
import mobi.galrador.pgs.Utils;
import mobi.galrador.pgs.listeners.AchievementListener;
import mobi.galrador.pgs.listeners.ScoreSubmitListener;
import mobi.galrador.social.Sharing;
import mobi.galrador.tools.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements every callback interface itself, so the same instance is handed to
 * GameHelper.setup, quest registration and each billing call.
 */
public class UnityPlayerNativeActivity extends com.unity3d.player.UnityPlayerNativeActivity implements GameHelper.GameHelperListener, QuestUpdateListener, IabHelper.QueryInventoryFinishedListener,
		IabHelper.OnIabPurchaseFinishedListener, IabHelper.OnConsumeFinishedListener, IabHelper.OnConsumeMultiFinishedListener {

	protected GameHelper gameHelper;
	/**
	 * Passed to the GameHelper constructor, but only when getGameHelper first creates the helper,
	 * so changing it afterwards has no effect.
	 */
	protected int mRequestedClients = 3;

	public static final int CLIENT_GAMES = 1;
	public static final int CLIENT_PLUS = 2;
	public static final int CLIENT_ALL = 11;

	protected IabHelper iabHelper;
	/**
	 * Set true by the first successful inventory query and never reset; consumeProduct only warns
	 * when it is false.
	 */
	private boolean _hasQueriedInventory = false;
	private boolean _billingSupported = false;
	/**
	 * Stays null until a successful inventory query, which then replaces the whole list;
	 * purchaseProduct reads it to find a SKU's item type.
	 */
	private ArrayList<SkuDetails> _skus;
	/**
	 * Replaced by each successful inventory query, appended to by successful purchases and shrunk
	 * by successful consumes; lookups match SKUs case-insensitively.
	 */
	private ArrayList<Purchase> _purchases = new ArrayList<Purchase>();
	/**
	 * Created in onCreate; the lifecycle overrides forward their events to it, mostly by method
	 * name.
	 */
	private ActivityProxyObjectHelper _proxyHelper;

	/**
	 * Creates the helper lazily on first call, with debug logging and error dialogs off and at
	 * most 3 automatic sign-in attempts, and registers this activity as its listener; later calls
	 * return the same object.
	 */
	public GameHelper getGameHelper() {
		if (gameHelper == null) {
			gameHelper = new GameHelper(this, mRequestedClients);
			gameHelper.enableDebugLog(false);
			gameHelper.setShowErrorDialogs(false);
			gameHelper.setMaxAutoSignInAttempts(3);
			gameHelper.setup(this);
		}
		return gameHelper;
	}

	/**
	 * Assigned at the start of each onCreate, so it holds the most recently created activity.
	 */
	private static UnityPlayerNativeActivity _instance;

	public static UnityPlayerNativeActivity instance() {
		return _instance;
	}

	/**
	 * A connected client is disconnected first, so the user-initiated sign-in always starts from a
	 * disconnected state.
	 */
	public void signIn() {
		runSafelyOnUiThread(new Runnable() {

			public void run() {
				if (gameHelper.getApiClient().isConnected()) {
					Log.i(TAG, "Google API Client is connected. Force disconnecting it now before attempting authentication");
					gameHelper.getApiClient().disconnect();
				}
				gameHelper.beginUserInitiatedSignIn();
			}
		});
	}

	public void signOut() {
		runSafelyOnUiThread(new Runnable() {

			public void run() {
				gameHelper.signOut();
			}
		});
	}

	/**
	 * The helper's flag alone is not taken as proof: the current player is probed on the calling
	 * thread. A SecurityException makes the result false and posts a signOut to the UI thread,
	 * which completes after this method has returned.
	 */
	public boolean isSignedIn() {
		boolean isSignedIn = false;
		if (gameHelper.isSignedIn()) {
			try {
				Games.Players.getCurrentPlayerId(gameHelper.getApiClient());
				Games.Players.getCurrentPlayer(gameHelper.getApiClient());
				isSignedIn = true;
			} catch (SecurityException ex) {
				Log.i(TAG,
						"SecurityException thrown which indicates we actually arent signed in. performing signOut now to reset all flags");
				runSafelyOnUiThread(new Runnable() {

					public void run() {
						gameHelper.signOut();
					}
				});
			}
		}
		return isSignedIn;
	}

	/**
	 * Returns "{}" when any exception is thrown, for example when no player can be read from the
	 * client.
	 */
	public String getLocalPlayerInfo() {
		String json = "{}";

		try {
			Player p = Games.Players.getCurrentPlayer(gameHelper.getApiClient());
			json = Utils.jsonize(Utils.playerToMap(p));
		} catch (Exception e) {
			Log.i("Prime31", "Exception getting local player info: " + e);
		}

		return json;
	}

	public void showAchievements() {
		runSafelyOnUiThread(new Runnable() {
			public void run() {
				startActivityForResult(Games.Achievements.getAchievementsIntent(gameHelper.getApiClient()), REQUEST_CODE_FOR_ACHIEVEMENTS);
			}
		});
	}

	/**
	 * Each achievement call uses the Immediate variant and reports through an AchievementListener
	 * built from the success and failure event names, the helper and the achievement id.
	 */
	public void revealAchievement(final String achievementId) {
		runSafelyOnUiThread(new Runnable() {
			public void run() {
				Games.Achievements.revealImmediate(gameHelper.getApiClient(), achievementId)
						.setResultCallback(new AchievementListener("revealAchievementSucceeded", "revealAchievementFailed", gameHelper, achievementId));
			}
		});
	}

	public void unlockAchievement(final String achievementId, final boolean showsCompletionNotification) {
		runSafelyOnUiThread(new Runnable() {
			public void run() {
				Games.Achievements.unlockImmediate(gameHelper.getApiClient(), achievementId)
						.setResultCallback(new AchievementListener("unlockAchievementSucceeded", "unlockAchievementFailed", gameHelper, achievementId));
			}
		});
	}

	public void incrementAchievement(final String achievementId, final int numSteps) {
		runSafelyOnUiThread(new Runnable() {
			public void run() {
				Games.Achievements.incrementImmediate(gameHelper.getApiClient(), achievementId, numSteps).setResultCallback(
						new AchievementListener("incrementAchievementSucceeded", "incrementAchievementFailed", gameHelper, achievementId));
			}
		});
	}

	public void showLeaderboard(final String leaderboardId) {
		runSafelyOnUiThread(new Runnable() {
			public void run() {
				startActivityForResult(Games.Leaderboards.getLeaderboardIntent(gameHelper.getApiClient(), leaderboardId), REQUEST_CODE_FOR_LEADERBOARDS);
			}
		});
	}

	public void showLeaderboards() {
		runSafelyOnUiThread(new Runnable() {
			public void run() {
				startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(gameHelper.getApiClient()), REQUEST_CODE_FOR_LEADERBOARDS);
			}
		});
	}

	/**
	 * A null scoreTag is sent as an empty string; the outcome is reported through
	 * ScoreSubmitListener with the submitScore event names.
	 */
	public void submitScore(final String leaderboardId, final long score, final String scoreTag) {
		runSafelyOnUiThread(new Runnable() {
			public void run() {
				Games.Leaderboards.submitScoreImmediate(gameHelper.getApiClient(), leaderboardId, score, scoreTag != null ? scoreTag : "")
						.setResultCallback(
								new ScoreSubmitListener("submitScoreSucceeded", "submitScoreFailed", gameHelper,
										leaderboardId));
			}
		});
	}

	/**
	 * Runs on the calling thread with no result callback and no exception wrapping, unlike the
	 * other Games calls here.
	 */
	public void incrementEvent(final String eventId, final int steps) {
		Games.Events.increment(gameHelper.getApiClient(), eventId, steps);
	}

	// QuestUpdateListener
	public void onQuestCompleted(Quest quest) {
		// Reached through the listener registered in onSignInSucceeded, and also called directly
		// from onActivityResult when a completed quest is picked in the quest list.
		UnityPlayer.unitySendMessage("questCompleted", Utils.jsonObjectFromQuest(quest).toString());
	}

	/**
	 * On success the current milestone of the quest returned in the result is reported; on failure
	 * the status is only logged and no event is sent.
	 */
	public void claimQuestMilestone(final String questId, final String questMilestoneId) {
		runSafelyOnUiThread(new Runnable() {
			public void run() {
				Games.Quests.claim(gameHelper.getApiClient(), questId, questMilestoneId).setResultCallback(new ResultCallback<Quests.ClaimMilestoneResult>() {
					public void onResult(Quests.ClaimMilestoneResult result) {
						if (result.getStatus().isSuccess()) {
							UnityPlayer.unitySendMessage("questListLauncherClaimedRewardsForQuestMilestone", Utils
									.jsonObjectFromQuestMilestone(result.getQuest().getCurrentMilestone(), result.getQuest()).toString());
						} else {
							Log.i(TAG, "Games.Quests.claim failed with error: " + Utils.gamesStatusErrorCodeToString(result.getStatus().getStatusCode()));
						}
					}
				});
			}
		});
	}

	public void showQuestList() {
		runSafelyOnUiThread(new Runnable() {
			public void run() {
				// The list's result returns to onActivityResult under
				// REQUEST_CODE_FOR_SHOW_QUEST_LIST.
				Intent questsIntent = Games.Quests.getQuestsIntent(gameHelper.getApiClient(), Quests.SELECT_ALL_QUESTS);
				startActivityForResult(questsIntent, REQUEST_CODE_FOR_SHOW_QUEST_LIST);
			}
		});
	}

	public void showStateChangedPopup(final String questId) {
		runSafelyOnUiThread(new Runnable() {
			public void run() {
				Games.Quests.showStateChangedPopup(gameHelper.getApiClient(), questId);
			}
		});
	}

	protected void runSafelyOnUiThread(final Runnable r) {
		// Passes no event name, so exceptions are only logged.
		runSafelyOnUiThread(r, null);
	}

	/**
	 * Catches only exceptions thrown while r itself runs on the UI thread. If methodName is given,
	 * the exception message is also sent as that event. Failures reported later through
	 * asynchronous callbacks do not pass through here.
	 */
	protected void runSafelyOnUiThread(final Runnable r, final String methodName) {
		runOnUiThread(new Runnable() {

			public void run() {
				try {
					r.run();
				} catch (Exception e) {
					if (methodName != null) {
						UnityPlayer.unitySendMessage(methodName, e.getMessage());
					}
					Log.e(TAG, "Exception running command on UI thread: " + e.getMessage());
				}
			}
		});
	}

	/**
	 * Reads the manifest meta-data entry "iab_key"; returns "" when the entry is absent, is not a
	 * String, or any exception occurs, such as metaData being null.
	 */
	private String getPublicKey() {
		String publicKey = "";
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			Object value = ai.metaData.get("iab_key");
			if (value instanceof String) {
				publicKey = (String) value;
			}
		} catch (Exception ignored) {
		}

		return publicKey;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so instance() is already non-null while the superclass
		// initialises.
		_instance = this;
		super.onCreate(savedInstanceState);
		// load the AsyncTask class from the main thread
		try {
			Class.forName("android.os.AsyncTask");
		} catch (Throwable e) {
		}

		if (gameHelper == null) {
			getGameHelper();
		}

		// setup iab
		iabHelper = new IabHelper(this, getPublicKey());
		iabHelper.enableDebugLogging(false);
		// Records the outcome of billing setup; the billing methods below check only whether
		// iabHelper is null, not this flag.
		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					_billingSupported = true;
				} else {
					_billingSupported = false;
				}
			}
		});

		// A failure to build the proxy helper is only logged, and startup continues.
		try {
			_proxyHelper = new ActivityProxyObjectHelper(this);
			_proxyHelper.onCreate(savedInstanceState);
		} catch (Exception e) {
			Log.i("GalradorTools", "Failed to create proxyHelper: " + e.getMessage());

		}
	}

	/**
	 * Results arrive in onQueryInventoryFinished. A null skus array makes Arrays.asList throw
	 * inside the runnable, which is reported as queryInventoryFailed.
	 */
	public void queryInventory(final String[] skus) {
		if (iabHelper == null) {
			Log.i(TAG, "BILLING NOT RUNNNING");
		} else {
			runSafelyOnUiThread(new Runnable() {
				public void run() {
					iabHelper.queryInventoryAsync(true, Arrays.asList(skus), UnityPlayerNativeActivity.this);
				}
			}, "queryInventoryFailed");
		}
	}

	public void purchaseProduct(final String sku, final String developerPayload) {
		if (iabHelper == null) {
			Log.i(TAG, "BILLING NOT RUNNNING");
		} else {
			// Buying a SKU already in the cache is only logged and is not blocked.
			for (Purchase p : _purchases) {
				if (p.getSku().equalsIgnoreCase(sku)) {
					Log.i(TAG, "Attempting to purchase an item that has already been purchased. That is probably not a good idea: " + sku);
				}
			}

			// The item type comes from the cached SKU details, matched case-insensitively. If
			// nothing was queried, the list is empty or no entry matches, it falls back to
			// "inapp". For example, "Gold_Pack" with a cached "gold_pack" of type "subs" is bought
			// as "subs".
			String type = null;
			if (!_hasQueriedInventory || _skus == null || _skus.size() == 0) {
				Log.w(TAG, "CANNOT fetch sku type due to either inventory not being queried or it returned no valid skus.");
			} else {
				for (SkuDetails s : _skus) {
					if (s.getSku().equalsIgnoreCase(sku)) {
						type = s.getItemType();
						break;
					}
				}
			}

			if (type == null) {
				Log.i(TAG,
						sku
								+ ": you have attempted to purchase a sku that was not returned when querying the inventory. We will still let the product go through but it will be defaulted to an inapp type and may not work.");
				type = "inapp";
			}

			final String finalItemType = type;
			runSafelyOnUiThread(new Runnable() {
				public void run() {
					// The flow finishes in onIabPurchaseFinished once onActivityResult hands the
					// REQUEST_CODE_FOR_IAP result to iabHelper.handleActivityResult.
					iabHelper.launchPurchaseFlow(UnityPlayerNativeActivity.this, sku, finalItemType, REQUEST_CODE_FOR_IAP, UnityPlayerNativeActivity.this,
							developerPayload);
				}
			}, "purchaseFailed");
		}
	}

	public void consumeProduct(final String sku) {
		if (iabHelper == null) {
			Log.i(TAG, "BILLING NOT RUNNING");
		} else {
			if (!_hasQueriedInventory) {
				Log.w(TAG, "You have not queried your inventory yet so the plugin does not have the required information to protect you from coding errors.");
			}

			// Only purchases held in the cache can be consumed; an unknown SKU fails at once with
			// a consumePurchaseFailed event and no billing call.
			final Purchase p = getPurchasedProductForSku(sku);
			if (p == null) {
				Log.i(TAG, "Attempting to consume an item that has not been purchased. Aborting to avoid exception. sku: " + sku);
				UnityPlayer
						.unitySendMessage("consumePurchaseFailed",
								sku
										+ ": you cannot consume a project that has not been purchased or if you have not first queried your inventory to retreive the purchases.");
			} else {
				runSafelyOnUiThread(new Runnable() {
					public void run() {
						iabHelper.consumeAsync(p, UnityPlayerNativeActivity.this);
					}
				}, "consumePurchaseFailed");
			}
		}
	}

	/**
	 * All or nothing: every SKU must map to a cached purchase. For example, with 3 SKUs of which 2
	 * are found, the call is only logged and aborted, and no event is sent. A repeated SKU adds
	 * the same Purchase twice, so the counts still match.
	 */
	public void consumeProducts(String[] skus) {
		if (iabHelper == null) {
			Log.i(TAG, "BILLING NOT RUNNING");
		} else {
			// An empty cache is only logged and sends no event.
			if (_purchases == null || _purchases.size() == 0) {
				Log.e(TAG, "there are no purchases available to consume");
			} else {
				final List<Purchase> confirmedPurchases = new ArrayList<Purchase>();
				for (String sku : skus) {
					Purchase p = getPurchasedProductForSku(sku);
					if (p != null) {
						confirmedPurchases.add(p);
					}
				}

				if (confirmedPurchases.size() != skus.length) {
					Log.i(TAG, "Attempting to consume " + skus.length + " item(s) but only " + confirmedPurchases.size()
							+ " item(s) were found to be purchased. Aborting.");
				} else {
					runSafelyOnUiThread(new Runnable() {
						public void run() {
							iabHelper.consumeAsync(confirmedPurchases, UnityPlayerNativeActivity.this);
						}
					}, "consumePurchaseFailed");
				}
			}
		}
	}

	/**
	 * Returns the first cached purchase whose SKU matches case-insensitively, or null if none
	 * does.
	 */
	private Purchase getPurchasedProductForSku(String sku) {
		for (Purchase p : _purchases) {
			if (p.getSku().equalsIgnoreCase(sku)) {
				return p;
			}
		}

		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Both helpers share one try block, so an exception from gameHelper skips iabHelper's
		// handling of the same result.
		try {
			gameHelper.onActivityResult(requestCode, resultCode, intent);
			iabHelper.handleActivityResult(requestCode, resultCode, intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Sharing.handleActivityResult(requestCode, resultCode, intent);

		// the leaderboard and achievement screens report a sign out made from within them
		if ((requestCode == REQUEST_CODE_FOR_LEADERBOARDS || requestCode == REQUEST_CODE_FOR_ACHIEVEMENTS) && (resultCode == GamesActivityResultCodes.RESULT_SIGN_OUT)) {
			Log.i(TAG, "Activity done. User potentially signed out");
			if (!gameHelper.getApiClient().isConnected()) {
				Log.i(TAG, "detected a disconnected Google API client. checking actual property. isSignedIn: " + isSignedIn());
			} else {
				Log.i(TAG, "detected a connected Google API client. disconnecting it now");
				gameHelper.disconnect();
			}

			UnityPlayer.unitySendMessage("userSignedOut", "");
		} else if (requestCode == REQUEST_CODE_FOR_SHOW_QUEST_LIST) {
			Log.i(TAG, "quest list complete");

			// Any quest picked from the list is reported as accepted. A quest in the completed
			// state is first claimed at its current milestone and reported as completed.
			if (resultCode == RESULT_OK) {
				Log.i(TAG, "quest list OK response. searching for selected quest...");
				Quest quest = intent.getParcelableExtra("quest");
				if (quest.getState() == Quest.STATE_COMPLETED) {
					Log.i(TAG, "user chose quest in completed state. claiming now...");
					claimQuestMilestone(quest.getQuestId(), quest.getCurrentMilestone().getMilestoneId());
					onQuestCompleted(quest);
				}
				UnityPlayer.unitySendMessage("questListLauncherAcceptedQuest", Utils.jsonObjectFromQuest(quest).toString());
			}
		}
		_proxyHelper.onActivityResult(requestCode, resultCode, intent);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls return the newest one.
		setIntent(intent);
		_proxyHelper.onNewIntent(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with gameHelper.onStop in onStop.
		gameHelper.onStart(this);
		_proxyHelper.invokeZeroParameterMethod("onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		gameHelper.onStop();
		_proxyHelper.invokeZeroParameterMethod("onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the billing helper after super.onDestroy.
		iabHelper.dispose();
		_proxyHelper.invokeZeroParameterMethod("onDestroy");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		_proxyHelper.invokeZeroParameterMethod("onRestart");
	}

	@Override
	public void onPause() {
		super.onPause();
		_proxyHelper.invokeZeroParameterMethod("onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		_proxyHelper.invokeZeroParameterMethod("onResume");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		_proxyHelper.invokeZeroParameterMethod("onBackPressed");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The proxy writes into outState before super saves it.
		_proxyHelper.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		_proxyHelper.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		_proxyHelper.onConfigurationChanged(config);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	// GameHelperListener
	public void onSignInFailed() {
		// Reports "0" when the helper has no sign-in error, otherwise the service error code as a
		// string.
		String error_code = "0";
		if (gameHelper.hasSignInError()) {
			error_code = String.valueOf(gameHelper.getSignInError().getServiceErrorCode());
		}
		UnityPlayer.unitySendMessage("authenticationFailed", error_code);
	}

	public void onSignInSucceeded() {
		// Sends the current player id, then registers for quest updates, so onQuestCompleted
		// callbacks start only after a successful sign-in.
		UnityPlayer.unitySendMessage("authenticationSucceeded", Games.Players.getCurrentPlayerId(gameHelper.getApiClient()));

		// register for quest updates to catch completions
		Games.Quests.registerQuestUpdateListener(gameHelper.getApiClient(), this);
	}

	/**
	 * On success the purchase and SKU caches are replaced with the inventory's contents and the
	 * combined SKU and purchase JSON is sent. On failure the existing caches are kept.
	 */
	public void onQueryInventoryFinished(IabResult result, Inventory inv) {
		if (result.isSuccess()) {
			_hasQueriedInventory = true;
			_purchases = inv.getAllPurchases();
			if (_skus == null) {
				_skus = new ArrayList<SkuDetails>();
			}

			_skus = inv.getAllSkuDetails();
			UnityPlayer.unitySendMessage("queryInventorySucceeded", inv.getAllSkusAndPurchasesAsJson());
		} else {
			UnityPlayer.unitySendMessage("queryInventoryFailed", result.getMessage());
		}
	}

	/**
	 * A successful purchase is added to the cache unless an equal Purchase is already there. A
	 * failure is sent as JSON holding the result message and response code.
	 */
	public void onIabPurchaseFinished(IabResult result, Purchase info) {
		if (result.isSuccess()) {
			if (!_purchases.contains(info)) {
				_purchases.add(info);
			}
			UnityPlayer.unitySendMessage("purchaseSucceeded", info.toJson());
		} else {
			try {
				JSONObject json = new JSONObject();
				json.put("result", result.getMessage());
				json.put("response", result.getResponse());
				UnityPlayer.unitySendMessage("purchaseFailed", json.toString());
			} catch (JSONException e) {
				Log.i(TAG, "failed to create JSON packet: " + e.getMessage());
			}
		}
	}

	public void onConsumeFinished(Purchase purchase, IabResult result) {
		if (result.isSuccess()) {
			// Dropping the consumed purchase keeps consumeProduct from finding it again.
			if (_purchases.contains(purchase)) {
				_purchases.remove(purchase);
			}
			UnityPlayer.unitySendMessage("consumePurchaseSucceeded", purchase.toJson());
		} else {
			String res = purchase.getSku() + ": " + result.getMessage();
			UnityPlayer.unitySendMessage("consumePurchaseFailed", res);
		}
	}

	/**
	 * Purchases and results are paired by index, and the loop runs over results.size(), so
	 * purchases needs at least as many entries. Each pair is reported separately as a success or a
	 * failure.
	 */
	public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
		for (int i = 0; i < results.size(); i++) {
			IabResult result = results.get(i);
			Purchase purchase = purchases.get(i);
			if (result.isSuccess()) {
				if (_purchases.contains(purchase)) {
					_purchases.remove(purchase);
				}
				UnityPlayer.unitySendMessage("consumePurchaseSucceeded", purchase.toJson());
			} else {
				String res = purchase.getSku() + ": " + result.getMessage();
				UnityPlayer.unitySendMessage("consumePurchaseFailed", res);
			}
		}
	}

	private static final String TAG = "UnityPlayerNativeAct";
	/**
	 * The request codes are distinct so onActivityResult can tell the achievement, leaderboard,
	 * quest-list and purchase screens apart.
	 */
	private static final int REQUEST_CODE_FOR_ACHIEVEMENTS = 20000 + 1;
	private static final int REQUEST_CODE_FOR_LEADERBOARDS = 20000 + 2;
	private static final int REQUEST_CODE_FOR_SHOW_QUEST_LIST = 20000 + 3;
	private static final int REQUEST_CODE_FOR_IAP = 20004;
}
