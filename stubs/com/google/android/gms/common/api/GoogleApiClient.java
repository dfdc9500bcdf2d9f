// Stand-in for Google Play services' GoogleApiClient: connects the one local player, calling back on
// the main looper; only failNextConnect (a test's call) makes a connection fail.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
	private static int nextConnectError;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ConnectionCallbacks callbacks;
	private final OnConnectionFailedListener failedListener;
	private boolean connecting, connected;

	public static void failNextConnect(int errorCode) {
		nextConnectError = errorCode;
	}

	private GoogleApiClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		this.callbacks = callbacks;
		this.failedListener = failedListener;
	}

	public void connect() {
		if (connecting || connected)
			return;
		connecting = true;
		final int error = nextConnectError;
		nextConnectError = 0;
		handler.post(() -> {
			connecting = false;
			connected = error == 0;
			if (connected)
				callbacks.onConnected(null);
			else
				failedListener.onConnectionFailed(new ConnectionResult(error));
		});
	}

	public void disconnect() {
		handler.removeCallbacksAndMessages(null);
		connecting = connected = false;
	}

	public void reconnect() {
		disconnect();
		connect();
	}

	public boolean isConnected() {
		return connected;
	}

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final ConnectionCallbacks callbacks;
		private final OnConnectionFailedListener failedListener;

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			this.callbacks = callbacks;
			this.failedListener = failedListener;
		}

		/**
		 * The api is ignored, so build succeeds with none, where Google Play services rejects a
		 * client built without any addApi call.
		 */
		public Builder addApi(Api api) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(callbacks, failedListener);
		}
	}
}
