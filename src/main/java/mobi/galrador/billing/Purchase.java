package mobi.galrador.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: its JSON, with the store's signature over that JSON added.
 */
public class Purchase {

	final JSONObject data;

	public Purchase(String json, String signature) throws JSONException {
		// Malformed JSON throws JSONException. The added signature replaces any "signature" the
		// store's JSON had.
		data = new JSONObject(json).put("signature", signature);
	}

	public String getSku() {
		// An empty string, not null, when productId is missing.
		return data.optString("productId");
	}

	/**
	 * The store's purchase fields and "signature", so the game can have the purchase checked again.
	 */
	public String toJson() {
		return data.toString();
	}
}
