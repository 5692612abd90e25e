package com.my.mcsocial;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of a leaderboard's scores, with what getMoreScores needs to load the pages beside it.
 */
public class MCSLeaderboardScoreList {
    private final String mLeaderboardId;
    private final List<MCSLeaderboardScore> mScores;
    final int mTimeSpan;
    final int mCollection;
    /** The position of the page's first score in the whole ranking, from 0. */
    final int mStart;

    /**
     * Reads a page from the service's form: leaderboard_id, start and scores.
     */
    MCSLeaderboardScoreList(JSONObject json, int timeSpan, int collection) throws JSONException {
        mLeaderboardId = json.getString("leaderboard_id");
        mTimeSpan = timeSpan;
        mCollection = collection;
        mStart = json.getInt("start");
        mScores = MCSNetwork.list(json.getJSONArray("scores"), MCSLeaderboardScore::fromJson);
    }

    /**
     * Returns the leaderboard's id.
     */
    public String leaderboardId() {
        return mLeaderboardId;
    }

    /**
     * Returns the page's scores, best first.
     */
    public List<MCSLeaderboardScore> getList() {
        return mScores;
    }
}
