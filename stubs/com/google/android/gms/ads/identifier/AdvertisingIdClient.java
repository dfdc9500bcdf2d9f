// Stand-in for Google Play services' advertising id: one random id for the device per run.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {
	private static final String DEVICE_ID = UUID.randomUUID().toString();

	/**
	 * Works on any thread here, while the Play services call throws on the main thread.
	 */
	public static Info getAdvertisingIdInfo(Context context) {
		return new Info(DEVICE_ID);
	}

	public static class Info {
		private final String id;

		Info(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
}
