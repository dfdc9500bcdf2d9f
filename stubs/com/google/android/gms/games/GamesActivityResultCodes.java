// Stand-in for Google Play Games services' result codes of its screens.
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
	public static final int RESULT_SIGN_OUT = 10001;
}
