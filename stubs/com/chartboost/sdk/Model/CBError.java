// Stand-in for Chartboost's errors: why an impression did not load.
package com.chartboost.sdk.Model;

public class CBError {
	public enum CBImpressionError {
		SESSION_NOT_STARTED, INVALID_LOCATION
	}
}
