// Stand-in for Google Play services' ConnectionResult: why a connection failed, and its resolution screen.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;

public class ConnectionResult {
	public static final int SIGN_IN_REQUIRED = 4;

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Real results have a resolution whenever they hold a pending intent.
	 */
	public boolean hasResolution() {
		return errorCode == SIGN_IN_REQUIRED;
	}

	public void startResolutionForResult(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent("com.google.android.gms.common.RESOLVE_CONNECTION").putExtra("errorCode", errorCode), requestCode);
	}
}
