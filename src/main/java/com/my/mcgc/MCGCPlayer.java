package com.my.mcgc;

/**
 * A player of the game center.
 */
public class MCGCPlayer {
    private final long mPlayerId;
    private final String mName;

    MCGCPlayer(long playerId, String name) {
        mPlayerId = playerId;
        mName = name;
    }

    /**
     * Returns the player's id.
     *
     * @return player id.
     */
    public long playerId() {
        return mPlayerId;
    }

    /**
     * Returns the player's name.
     *
     * @return player name.
     */
    public String name() {
        return mName;
    }
}
