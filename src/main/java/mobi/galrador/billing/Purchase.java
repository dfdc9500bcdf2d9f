package mobi.galrador.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: its JSON and the store's signature over that JSON.
 */
public class Purchase {

	final String json;
	final String signature;
	final JSONObject data;

	public Purchase(String json, String signature) throws JSONException {
		this.json = json;
		this.signature = signature;
		this.data = new JSONObject(json).put("signature", signature);
	}

	public String getSku() {
		return data.optString("productId");
	}

	/**
	 * The store's purchase fields with the signature added, so the game can have it checked again.
	 */
	public String toJson() {
		return data.toString();
	}
}
