// Stand-in for Google Play services' Status: a call's status code, success when not positive.
package com.google.android.gms.common.api;

public class Status {
	private final int statusCode;

	public Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public boolean isSuccess() {
		return statusCode <= 0;
	}
}
