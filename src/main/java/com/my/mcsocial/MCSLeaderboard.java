package com.my.mcsocial;

/**
 * A Play Games leaderboard.
 */
public class MCSLeaderboard {
    private final String mId;
    private final String mName;

    MCSLeaderboard(String id, String name) {
        mId = id;
        mName = name;
    }

    /**
     * Returns the leaderboard's id.
     */
    public String getId() {
        return mId;
    }

    /**
     * Returns the name.
     */
    public String getName() {
        return mName;
    }
}
