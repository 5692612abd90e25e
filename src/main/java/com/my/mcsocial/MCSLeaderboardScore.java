package com.my.mcsocial;

import java.text.NumberFormat;

import org.json.JSONObject;

/**
 * A player's best score on a leaderboard, with its rank.
 */
public class MCSLeaderboardScore {
    private final String mPlayerId;
    private final String mPlayerName;
    private final long mRank;
    private final long mScore;

    private MCSLeaderboardScore(String playerId, String playerName, long rank, long score) {
        mPlayerId = playerId;
        mPlayerName = playerName;
        mRank = rank;
        mScore = score;
    }

    /**
     * Reads a score from the service's form: player_id, player_name, rank and score.
     */
    static MCSLeaderboardScore fromJson(JSONObject json) {
        return new MCSLeaderboardScore(json.optString("player_id"), json.optString("player_name"),
                json.optLong("rank"), json.optLong("score"));
    }

    /**
     * Returns the player's id.
     */
    public String getPlayerId() {
        return mPlayerId;
    }

    /**
     * Returns the player's name.
     */
    public String getPlayerName() {
        return mPlayerName;
    }

    /**
     * Returns the rank, 1 for the best.
     */
    public long getRank() {
        return mRank;
    }

    /**
     * Returns the rank formatted for the user's locale.
     */
    public String displayRank() {
        return NumberFormat.getIntegerInstance().format(mRank);
    }

    /**
     * Returns the score.
     */
    public long getScore() {
        return mScore;
    }
}
