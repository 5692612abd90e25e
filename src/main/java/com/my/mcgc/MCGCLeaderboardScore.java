package com.my.mcgc;

import org.json.JSONObject;

/**
 * Represents a score instance, submitted by a player to the leaderboard.
 */
@SuppressWarnings("unused")
public class MCGCLeaderboardScore {

    // Do not create instances of this class directly.
    // Use static methods instead.
    private MCGCLeaderboardScore() {
    }

    /**
     * Creates new score object for the leaderboard.
     *
     * @param leaderboard Leaderboard of interest.
     */
    public static MCGCLeaderboardScore createForLeaderboard(MCGCLeaderboard leaderboard) {
        return createForLeaderboard(leaderboard.leaderboardId());
    }

    /**
     * This method is similar to {@link #createForLeaderboard(MCGCLeaderboard)} method, but takes
     * leaderboard id instead of leaderboard.
     *
     * @param leaderboardCode Leaderboard id of interest.
     */
    public static MCGCLeaderboardScore createForLeaderboard(String leaderboardCode) {
        MCGCSession session = MCGCSession.currentSession();
        MCGCLeaderboardScore ls = new MCGCLeaderboardScore();
        ls.mLeaderboardId = leaderboardCode;
        // Without a valid session the score carries player id -1.
        ls.mPlayerId = session.isValid() ? session.getCurrentPlayerId() : -1;
        return ls;
    }

    /**
     * A null data object gives an empty score with a null leaderboard id; missing fields read as
     * 0.
     */
    static MCGCLeaderboardScore fromJsonObject(String leaderboardId, JSONObject data) {
        MCGCLeaderboardScore ls = new MCGCLeaderboardScore();
        if (data != null) {
            ls.mLeaderboardId = leaderboardId;
            ls.mPlayerId = data.optLong("id");
            ls.mValue = data.optLong("value");
            ls.mRank = data.optLong("place");
            ls.mReceiveTime = data.optLong("stime");
        }
        return ls;
    }

    private String mLeaderboardId;
    private long mPlayerId;
    private long mValue;
    private long mRank;
    private long mReceiveTime;

    /**
     * API id of the leaderboards this score belongs to.
     */
    public String leaderboardId() {
        return mLeaderboardId;
    }

    /**
     * Unique identifier of the player, which has submitted this score.
     */
    public long playerId() {
        return mPlayerId;
    }

    /**
     * Player's rank in the leaderboard.
     */
    public long rank() {
        return mRank;
    }

    /**
     * When the player has submitted this score.
     *
     * @return Unix timestamp in seconds.
     */
    public long receivedTime() {
        return mReceiveTime;
    }

    /**
     * This method allows to report new value for this score.
     * If the current session is valid, the value is stored in the local
     * database for later sending to the server.
     *
     * @return Whether the score has been stored.
     */
    public boolean submit(long value) {
        if (MCGC.isReadOnly()) {
            MCGCLog.error("Leaderboard score submitting requires write permissions");
            return false;
        }
        // The value is kept on this object even when nothing is stored; only a valid session
        // writes it to the local history for later sending. Without write permission the value is
        // left unchanged.
        this.mValue = value;
        boolean savedLocally = MCGCSession.currentSession().isValid();
        if (savedLocally)
            MCGCDatabase.writeReportedScore(this);
        return savedLocally;
    }

    /**
     * Returns numeric value of the score.
     */
    public long value() {
        return mValue;
    }
}
