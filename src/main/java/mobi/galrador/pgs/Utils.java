/*
 * The quest and milestone JSON both come from one shared map of quest id and milestone fields. A
 * quest's JSON is that map for its current milestone, with the quest's name and state added.
 * Status names cover only the cases in the switch, and any other code is returned as its number.
 */
package mobi.galrador.pgs;

import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.quest.Milestone;
import com.google.android.gms.games.quest.Quest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Turns Play Games objects into the JSON sent to Unity, and status codes into their names.
 */
public class Utils {

	public static String jsonize(Map<String, Object> map) {
		return new JSONObject(map).toString();
	}

	public static Map<String, Object> playerToMap(Player player) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("playerId", player.getPlayerId());
		map.put("name", player.getDisplayName());
		return map;
	}

	public static JSONObject jsonObjectFromQuest(Quest quest) {
		// The current milestone supplies the same fields that jsonObjectFromQuestMilestone gives,
		// so both messages share those keys.
		Map<String, Object> map = questMilestoneMap(quest.getCurrentMilestone(), quest);
		map.put("name", quest.getName());
		// The state is stored as the number Play Games returns, not as a name.
		map.put("state", quest.getState());
		return new JSONObject(map);
	}

	public static JSONObject jsonObjectFromQuestMilestone(Milestone milestone, Quest quest) {
		return new JSONObject(questMilestoneMap(milestone, quest));
	}

	private static Map<String, Object> questMilestoneMap(Milestone milestone, Quest quest) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("questId", quest.getQuestId());
		map.put("milestoneId", milestone.getMilestoneId());
		map.put("milestoneState", milestone.getState());
		map.put("currentProgress", milestone.getCurrentProgress());
		map.put("targetProgress", milestone.getTargetProgress());
		return map;
	}

	public static String gamesStatusErrorCodeToString(int statusCode) {
		// Only these four codes have names; any other code comes back as its decimal digits, so 5
		// gives "5".
		switch (statusCode) {
		case GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED:
			return "STATUS_CLIENT_RECONNECT_REQUIRED";
		case GamesStatusCodes.STATUS_ACHIEVEMENT_UNKNOWN:
			return "STATUS_ACHIEVEMENT_UNKNOWN";
		case GamesStatusCodes.STATUS_MILESTONE_CLAIMED_PREVIOUSLY:
			return "STATUS_MILESTONE_CLAIMED_PREVIOUSLY";
		case GamesStatusCodes.STATUS_MILESTONE_CLAIM_FAILED:
			return "STATUS_MILESTONE_CLAIM_FAILED";
		default:
			return String.valueOf(statusCode);
		}
	}
}
