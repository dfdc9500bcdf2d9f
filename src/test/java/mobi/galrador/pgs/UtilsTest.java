/*
 * Checks the JSON that Utils builds for a player and for a quest by parsing it back and reading
 * fields by key.
 */
package mobi.galrador.pgs;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.games.Player;
import com.google.android.gms.games.quest.Quest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	@Test
	public void playerJson() throws Exception {
		JSONObject json = new JSONObject(Utils.jsonize(Utils.playerToMap(new Player("p1", "Ann"))));
		assertEquals("p1", json.getString("playerId"));
		assertEquals("Ann", json.getString("name"));
	}

	@Test
	public void questJson() throws Exception {
		JSONObject json = Utils.jsonObjectFromQuest(new Quest("q1", "Slayer", "e1", 5));
		// The fields are joined so one assertion shows all of them. Quest q1 with target 5 is
		// expected to give state 3, milestone q1_milestone with state 2, and progress 0.
		assertEquals("q1 Slayer 3 q1_milestone 2 0 5", json.getString("questId") + " " + json.getString("name") + " " + json.getInt("state") + " "
				+ json.getString("milestoneId") + " " + json.getInt("milestoneState") + " " + json.getLong("currentProgress") + " " + json.getLong("targetProgress"));
	}
}
