/*
 * execute starts a new thread for each request. That thread runs the blocking fetch in get, and
 * any exception in it becomes a null body. The result is then posted to the main thread, where a
 * non-null body goes to onSuccess and a null one to onFailure.
 */
package mobi.galrador.gurumediation;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL's body off the main thread and hands it to the callback on the main thread; a
 * request without connection or with a status other than 2xx fails.
 */
public class HTTPRequest {

	private final HTTPRequestCallback callback;

	public HTTPRequest(HTTPRequestCallback callback) {
		this.callback = callback;
	}

	public void execute(final String url) {
		// Built on the calling thread but bound to the main looper, so callbacks run on the main
		// thread whichever thread calls execute.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				String body = null;
				try {
					body = get(url);
				} catch (Exception e) {
					Log.d("HTTPRequest", "Request failed: " + e);
				}
				// Only null means failure, so any body at all, however short, is reported as
				// success.
				final String response = body;
				handler.post(new Runnable() {
					public void run() {
						if (response != null)
							callback.onSuccess(response);
						else
							callback.onFailure();
					}
				});
			}
		}.start();
	}

	private static String get(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Connecting and reading may each take 10 seconds; a timeout throws and ends in onFailure.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try {
			int status = connection.getResponseCode();
			// For example, a 404 or a 500 throws before the body is read.
			if (status < 200 || status > 299)
				throw new Exception("HTTP status " + status);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;)
				out.write(buffer, 0, n);
			// The body is always decoded as UTF-8, whatever charset the server declares.
			return out.toString("UTF-8");
		} finally {
			// Runs on success and on failure alike, so the connection is released on every path.
			connection.disconnect();
		}
	}
}
