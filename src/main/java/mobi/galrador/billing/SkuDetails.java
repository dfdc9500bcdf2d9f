package mobi.galrador.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store describes it, read from the store's JSON.
 */
public class SkuDetails {

	final JSONObject json;

	public SkuDetails(String json) throws JSONException {
		// Malformed JSON throws JSONException. The getters give an empty string for a missing
		// field.
		this.json = new JSONObject(json);
	}

	public String getSku() {
		return json.optString("productId");
	}

	public String getItemType() {
		return json.optString("type");
	}
}
