// Stand-in for AdWords automated usage reporting: logs that it is switched on.
package com.google.ads.conversiontracking;

import android.content.Context;

public class AdWordsAutomatedUsageReporter {
	public static void enableAutomatedUsageReporting(Context context, String conversionId) {
		System.out.println("AdWords automated usage reporting " + conversionId);
	}
}
