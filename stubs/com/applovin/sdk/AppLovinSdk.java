// Stand-in for the AppLovin SDK: its key comes from the manifest's "applovin.sdk.key" meta-data.
package com.applovin.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppLovinSdk {
	private static AppLovinSdk instance;

	private final AppLovinAdService adService;

	private AppLovinSdk(String sdkKey) {
		adService = new AppLovinAdService(sdkKey);
	}

	public static synchronized AppLovinSdk getInstance(Context context) {
		if (instance == null) {
			String sdkKey = null;
			try {
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				sdkKey = ai.metaData == null ? null : ai.metaData.getString("applovin.sdk.key");
			} catch (PackageManager.NameNotFoundException e) {
			}
			instance = new AppLovinSdk(sdkKey);
		}
		return instance;
	}

	public AppLovinAdService getAdService() {
		return adService;
	}
}
