package mobi.galrador.gurumediation;

/**
 * Outcome of an HTTPRequest, delivered on the main thread.
 */
public interface HTTPRequestCallback {
	public void onSuccess(String response);
	/**
	 * Gives no reason. Exactly one of the two methods runs for each request.
	 */
	public void onFailure();
}
