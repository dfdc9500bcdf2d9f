package mobi.galrador.billing;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The products and the verified purchases one inventory query found.
 */
public class Inventory {

	/**
	 * Only the query fills these lists. The getters return these same lists, not copies.
	 */
	final ArrayList<SkuDetails> skus = new ArrayList<SkuDetails>();
	final ArrayList<Purchase> purchases = new ArrayList<Purchase>();

	public ArrayList<Purchase> getAllPurchases() {
		return purchases;
	}

	public ArrayList<SkuDetails> getAllSkuDetails() {
		return skus;
	}

	/**
	 * {"skus": [the store's product JSON...], "purchases": [each purchase's toJson()...]}
	 */
	public String getAllSkusAndPurchasesAsJson() {
		JSONArray skuArray = new JSONArray(), purchaseArray = new JSONArray();
		for (SkuDetails s : skus)
			skuArray.put(s.json);
		for (Purchase p : purchases)
			purchaseArray.put(p.data);
		try {
			return new JSONObject().put("skus", skuArray).put("purchases", purchaseArray).toString();
		} catch (JSONException e) {
			// The keys are fixed non-null strings, so this fallback is not expected to be reached.
			return "{}";
		}
	}
}
