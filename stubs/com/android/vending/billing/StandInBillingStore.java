// Stand-in for the Play Store's billing service: sells nothing (unpaid); only grant() makes it report a purchase.
package com.android.vending.billing;

import android.os.Bundle;
import android.util.Base64;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInBillingStore extends IInAppBillingService.Stub {
	private final JSONArray catalogue;
	private final Map<String, String[]> purchases = new LinkedHashMap<String, String[]>();

	public StandInBillingStore() throws Exception {
		catalogue = new JSONArray(new String(getClass().getResourceAsStream("catalogue.json").readAllBytes(), "UTF-8"));
	}

	private JSONObject item(String sku, String type) {
		for (int i = 0; i < catalogue.length(); i++) {
			JSONObject item = catalogue.optJSONObject(i);
			if (item.optString("productId").equals(sku) && (type == null || item.optString("type").equals(type)))
				return item;
		}
		return null;
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}

	public synchronized void grant(String sku, PrivateKey key) throws Exception {
		String token = UUID.randomUUID().toString();
		String json = new JSONObject().put("productId", sku).put("purchaseToken", token).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0).toString();
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(key);
		signature.update(json.getBytes("UTF-8"));
		purchases.put(token, new String[] { item(sku, null).getString("type"), json, Base64.encodeToString(signature.sign(), Base64.NO_WRAP) });
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion == 3 && (type.equals("inapp") || type.equals("subs")) ? 0 : 3;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			JSONObject item = item(sku, type);
			if (item != null)
				details.add(item.toString());
		}
		Bundle bundle = response(0);
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		// An item that is listed gives 1 (user canceled) and no BUY_INTENT, where the Play Store
		// returns 0 with a purchase intent.
		return response(item(sku, type) == null ? 4 : 1);
	}

	/**
	 * continuationToken is ignored, and no INAPP_PURCHASE_ITEM_LIST is returned, unlike the Play
	 * Store.
	 */
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> data = new ArrayList<String>(), signatures = new ArrayList<String>();
		for (String[] purchase : purchases.values()) {
			if (purchase[0].equals(type)) {
				data.add(purchase[1]);
				signatures.add(purchase[2]);
			}
		}
		Bundle bundle = response(0);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return purchases.remove(purchaseToken) == null ? 8 : 0;
	}
}
