package mobi.galrador.pgs.listeners;

import com.google.android.gms.games.achievement.Achievements;

import mobi.galrador.pgs.GameHelper;

/**
 * Answers Unity for an achievement update, by the achievement's id.
 */
public class AchievementListener extends StatusListener<Achievements.UpdateAchievementResult> {
	/**
	 * The achievement id goes back to Unity unchanged, in both the success and the fail message.
	 */
	public AchievementListener(String successMethod, String failMethod, GameHelper helper, String achievementId) {
		super(successMethod, failMethod, helper, achievementId);
	}
}
