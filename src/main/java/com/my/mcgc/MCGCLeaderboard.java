package com.my.mcgc;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A leaderboard of the game.
 */
public class MCGCLeaderboard {
    /**
     * The callback for {@link #load(LoadCallback)}, invoked on the main thread.
     */
    public interface LoadCallback {
        /**
         * leaderboards is null when error is not.
         */
        void onLoaded(List<MCGCLeaderboard> leaderboards, MCGCException error);
    }

    /**
     * The callback for {@link #loadScores(LoadScoresCallback)}, invoked on the main thread.
     */
    public interface LoadScoresCallback {
        /**
         * scores, best first, is null when error is not.
         */
        void onLoaded(List<MCGCLeaderboardScore> scores, MCGCException error);
    }

    private String mLeaderboardId;
    private MCGCLeaderboardType mType;

    private MCGCLeaderboard() {
    }

    /**
     * Loads the game's leaderboards from the server.
     *
     * @param callback callback to be invoked on the main thread.
     */
    public static void load(final LoadCallback callback) {
        MCGCSession.currentSession().performRequestOnMainThread(new MCGCRequest("leaderboard_list"), (response, error) -> {
            List<MCGCLeaderboard> list = null;
            JSONArray array = error == null ? response.dataAsArray() : null;
            if (array != null) {
                list = new ArrayList<>(array.length());
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject json = array.optJSONObject(i);
                    MCGCLeaderboard leaderboard = new MCGCLeaderboard();
                    leaderboard.mLeaderboardId = json.optString("code");
                    leaderboard.mType = MCGCLeaderboardType.fromServerType(json.optString("type", null));
                    list.add(leaderboard);
                }
            }
            callback.onLoaded(list, error);
        });
    }

    /**
     * Loads the scores of this leaderboard for its type, each player's best, ranked from 1.
     *
     * @param callback callback to be invoked on the main thread.
     */
    public void loadScores(final LoadScoresCallback callback) {
        MCGCRequest request = new MCGCRequest("leaderboard_scores")
                .addParameter("code", mLeaderboardId)
                .addParameter("type", mType.toServerType());
        MCGCSession.currentSession().performRequestOnMainThread(request, (response, error) -> {
            List<MCGCLeaderboardScore> list = null;
            JSONArray array = error == null ? response.dataAsArray() : null;
            if (array != null) {
                list = new ArrayList<>(array.length());
                for (int i = 0; i < array.length(); ++i) {
                    list.add(MCGCLeaderboardScore.fromJsonObject(mLeaderboardId, array.optJSONObject(i)));
                }
            }
            callback.onLoaded(list, error);
        });
    }

    /**
     * Returns the leaderboard's id.
     *
     * @return leaderboard id.
     */
    public String leaderboardId() {
        return mLeaderboardId;
    }

    /**
     * Returns the period whose scores the leaderboard ranks.
     *
     * @return leaderboard type.
     */
    public MCGCLeaderboardType type() {
        return mType;
    }
}
