package com.my.mcgc;

/**
 * A leaderboard of the game.
 */
public class MCGCLeaderboard {
    private String mLeaderboardId;

    /**
     * Returns the leaderboard's id.
     *
     * @return leaderboard id.
     */
    public String leaderboardId() {
        return mLeaderboardId;
    }
}
