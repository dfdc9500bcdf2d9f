// Stand-in for Google Play Games services' Quests: the quests of quests.json, advanced by events;
// the quest-list screen is an intent carrying, as "quest", the quest the player would pick.
package com.google.android.gms.games.quest;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the quests read from quests.json in one list, which the constructor fills and advance,
 * claim and the popup then read and change. The one listener set by registerQuestUpdateListener is
 * posted to on the main looper from advance.
 */
public class Quests {
	public static final int[] SELECT_ALL_QUESTS = { Quest.STATE_ACCEPTED, Quest.STATE_COMPLETED };

	private final List<Quest> quests = new ArrayList<>();
	private QuestUpdateListener listener;

	public Quests() {
		try (InputStream in = Quests.class.getResourceAsStream("quests.json")) {
			JSONArray array = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			for (int i = 0; i < array.length(); i++) {
				JSONObject q = array.getJSONObject(i);
				quests.add(new Quest(q.getString("id"), q.getString("name"), q.getString("event"), q.getInt("count")));
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read quests.json", e);
		}
	}

	public Intent getQuestsIntent(GoogleApiClient client, int[] questSelectors) {
		Quest picked = null;
		for (Quest quest : quests) {
			for (int state : questSelectors) {
				if (quest.getState() == state && (picked == null || state == Quest.STATE_COMPLETED && picked.getState() != state))
					picked = quest;
			}
		}
		return new Intent("com.google.android.gms.games.SHOW_QUESTS").putExtra("quest", picked);
	}

	public void registerQuestUpdateListener(GoogleApiClient client, QuestUpdateListener listener) {
		this.listener = listener;
	}

	/**
	 * Only logs the quest and its state, where the real service shows a popup to the player.
	 */
	public void showStateChangedPopup(GoogleApiClient client, String questId) {
		Quest quest = find(questId);
		Log.i("Quests", "popup: " + (quest == null ? "no quest " + questId : quest.getName() + ", state " + quest.getState()));
	}

	public PendingResult<ClaimMilestoneResult> claim(GoogleApiClient client, String questId, String milestoneId) {
		Quest quest = find(questId);
		int code = !client.isConnected() ? GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED
				: quest == null || quest.getState() != Quest.STATE_COMPLETED || !quest.getCurrentMilestone().getMilestoneId().equals(milestoneId)
						? GamesStatusCodes.STATUS_MILESTONE_CLAIM_FAILED
						: quest.getCurrentMilestone().claimed ? GamesStatusCodes.STATUS_MILESTONE_CLAIMED_PREVIOUSLY : GamesStatusCodes.STATUS_OK;
		if (code == GamesStatusCodes.STATUS_OK)
			quest.getCurrentMilestone().claimed = true;
		return new PendingResult<>(new ClaimMilestoneResult(quest, new Status(code)));
	}

	public void advance(String eventId, int numSteps) {
		for (final Quest quest : quests) {
			Milestone m = quest.getCurrentMilestone();
			if (m.eventId.equals(eventId) && quest.getState() != Quest.STATE_COMPLETED) {
				m.currentProgress = Math.min(m.targetProgress, m.currentProgress + numSteps);
				if (quest.getState() == Quest.STATE_COMPLETED && listener != null)
					new Handler(Looper.getMainLooper()).post(() -> listener.onQuestCompleted(quest));
			}
		}
	}

	private Quest find(String questId) {
		for (Quest quest : quests) {
			if (quest.getQuestId().equals(questId))
				return quest;
		}
		return null;
	}

	public static class ClaimMilestoneResult implements Result {
		private final Quest quest;
		private final Status status;

		ClaimMilestoneResult(Quest quest, Status status) {
			this.quest = quest;
			this.status = status;
		}

		public Quest getQuest() {
			return quest;
		}

		public Status getStatus() {
			return status;
		}
	}
}
