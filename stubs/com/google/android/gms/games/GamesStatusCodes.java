// Stand-in for Google Play Games services' status codes: those the stand-in answers.
package com.google.android.gms.games;

public final class GamesStatusCodes {
	public static final int STATUS_OK = 0;
	public static final int STATUS_CLIENT_RECONNECT_REQUIRED = 2;
	public static final int STATUS_ACHIEVEMENT_UNKNOWN = 3001;
	public static final int STATUS_MILESTONE_CLAIMED_PREVIOUSLY = 8000;
	public static final int STATUS_MILESTONE_CLAIM_FAILED = 8001;
}
