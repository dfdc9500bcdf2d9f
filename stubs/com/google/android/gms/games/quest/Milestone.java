// Stand-in for Google Play Games services' Milestone: a quest's event count to reach, and its claim.
package com.google.android.gms.games.quest;

public class Milestone {
	public static final int STATE_NOT_COMPLETED = 2;
	public static final int STATE_COMPLETED_NOT_CLAIMED = 3;
	public static final int STATE_CLAIMED = 4;

	final String milestoneId, eventId;
	final int targetProgress;
	int currentProgress;
	boolean claimed;

	Milestone(String milestoneId, String eventId, int targetProgress) {
		this.milestoneId = milestoneId;
		this.eventId = eventId;
		this.targetProgress = targetProgress;
	}

	public String getMilestoneId() {
		return milestoneId;
	}

	public long getCurrentProgress() {
		return currentProgress;
	}

	public long getTargetProgress() {
		return targetProgress;
	}

	/**
	 * Never gives Play Games' not-started state; progress here counts from creation.
	 */
	public int getState() {
		return claimed ? STATE_CLAIMED : currentProgress < targetProgress ? STATE_NOT_COMPLETED : STATE_COMPLETED_NOT_CLAIMED;
	}
}
