package mobi.galrador.billing;

/**
 * The outcome of a billing call: the store's response code (0 is success; the helper's own errors
 * are negative) and a message naming the call and, for a store code, what it means.
 */
public class IabResult {

	/**
	 * Indexed by the store's response codes 0 to 8. Codes outside that range, such as the helper's
	 * negative ones, get no description.
	 */
	private static final String[] RESPONSES = { "OK", "User canceled", "Service unavailable", "Billing unavailable", "Item unavailable",
			"Developer error", "Error", "Item already owned", "Item not owned" };

	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		// Example: IabResult(1, "Buying") gives the message "Buying (response 1: User canceled)".
		this.message = response >= 0 && response < RESPONSES.length ? message + " (response " + response + ": " + RESPONSES[response] + ")" : message;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public String getMessage() {
		return message;
	}

	public int getResponse() {
		return response;
	}
}
