// Stand-in for AdWords remarketing: logs the report with its parameters in name order.
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

public class AdWordsRemarketingReporter {
	public static void reportWithConversionId(Context context, String conversionId, Map<String, Object> customParameters) {
		System.out.println("AdWords remarketing " + conversionId + " " + new TreeMap<String, Object>(customParameters));
	}
}
