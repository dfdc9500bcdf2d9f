// Stand-in for a Google Analytics tracker and the server behind it: send logs each hit on one line.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
	private final String trackingId;
	private String appName;
	private String appVersion;
	private String screenName;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	/**
	 * Ignored here; the real tracker then reports uncaught exceptions.
	 */
	public void enableExceptionReporting(boolean enabled) {
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
	}

	public void enableAutoActivityTracking(boolean enabled) {
	}

	public void send(Map<String, String> hit) {
		System.out.println("Analytics " + trackingId + " " + hit + " screen=" + screenName + " app=" + appName + " " + appVersion);
	}
}
