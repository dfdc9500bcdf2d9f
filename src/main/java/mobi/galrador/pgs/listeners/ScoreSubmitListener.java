package mobi.galrador.pgs.listeners;

import com.google.android.gms.games.leaderboard.Leaderboards;

import mobi.galrador.pgs.GameHelper;

/**
 * Answers Unity for a submitted score, by the leaderboard's id.
 */
public class ScoreSubmitListener extends StatusListener<Leaderboards.SubmitScoreResult> {
	/**
	 * The leaderboard id goes back to Unity unchanged, in both the success and the fail message.
	 */
	public ScoreSubmitListener(String successMethod, String failMethod, GameHelper helper, String leaderboardId) {
		super(successMethod, failMethod, helper, leaderboardId);
	}
}
