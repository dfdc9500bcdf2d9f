// Stand-in for AdWords conversion tracking: logs the conversion it would report.
package com.google.ads.conversiontracking;

import android.content.Context;

public class AdWordsConversionReporter {
	public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean isRepeatable) {
		System.out.println("AdWords conversion " + conversionId + " label=" + label + " value=" + value + " repeatable=" + isRepeatable);
	}
}
