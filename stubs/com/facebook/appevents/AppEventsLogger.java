// Stand-in for Facebook App Events: logs on one line what each call would report to Facebook.
package com.facebook.appevents;

import android.content.Context;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
	public static void activateApp(Context context) {
		System.out.println("Facebook activateApp " + context.getPackageName());
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
		System.out.println("Facebook purchase " + purchaseAmount.doubleValue() + " " + currency.getCurrencyCode());
	}
}
