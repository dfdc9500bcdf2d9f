// Stand-in for Google Play Games services' Quest: an accepted quest with one milestone, completed
// when the milestone's event count is reached.
package com.google.android.gms.games.quest;

import android.os.Parcel;
import android.os.Parcelable;

public class Quest implements Parcelable {
	public static final int STATE_ACCEPTED = 3;
	public static final int STATE_COMPLETED = 4;

	private final String questId, name;
	private final Milestone milestone;

	public Quest(String questId, String name, String eventId, int count) {
		this.questId = questId;
		this.name = name;
		milestone = new Milestone(questId + "_milestone", eventId, count);
	}

	public String getQuestId() {
		return questId;
	}

	public String getName() {
		return name;
	}

	/**
	 * Only accepted or completed here, never Play Games' upcoming, open, expired or failed quest
	 * states.
	 */
	public int getState() {
		return milestone.currentProgress < milestone.targetProgress ? STATE_ACCEPTED : STATE_COMPLETED;
	}

	public Milestone getCurrentMilestone() {
		return milestone;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(questId);
		out.writeString(name);
		out.writeString(milestone.eventId);
		out.writeInt(milestone.targetProgress);
		out.writeInt(milestone.currentProgress);
		out.writeInt(milestone.claimed ? 1 : 0);
	}

	public static final Creator<Quest> CREATOR = new Creator<Quest>() {
		public Quest createFromParcel(Parcel in) {
			Quest quest = new Quest(in.readString(), in.readString(), in.readString(), in.readInt());
			quest.milestone.currentProgress = in.readInt();
			quest.milestone.claimed = in.readInt() == 1;
			return quest;
		}

		public Quest[] newArray(int size) {
			return new Quest[size];
		}
	};
}
