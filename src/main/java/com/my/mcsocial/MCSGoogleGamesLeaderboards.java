package com.my.mcsocial;

import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Play Games' leaderboards: each player's best score per time span, among all players or among
 * the player's friends, ranked. Every call answers on the main thread.
 */
public class MCSGoogleGamesLeaderboards {
    /** Time spans, as Play Games numbers them. */
    public static final int TIME_SPAN_DAILY = 0;
    public static final int TIME_SPAN_WEEKLY = 1;
    public static final int TIME_SPAN_ALL_TIME = 2;
    /** Collections: all players, or the player and the player's friends. */
    public static final int COLLECTION_PUBLIC = 0;
    public static final int COLLECTION_SOCIAL = 1;
    /** Directions of getMoreScores. */
    public static final int PAGE_NEXT = 0;
    public static final int PAGE_PREV = 1;

    static final String ACTION_VIEW_LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";
    static final String ACTION_VIEW_LEADERBOARD_SCORES = "com.google.android.gms.games.VIEW_LEADERBOARD_SCORES";
    static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

    /**
     * Takes the list of leaderboards.
     */
    public interface LeaderboardListCallback {
        void onSuccess(List<MCSLeaderboard> leaderboards);

        void onError(MCSocialException ex);
    }

    /**
     * Takes one score.
     */
    public interface GetScoreCallback {
        void onSuccess(MCSLeaderboardScore score);

        void onError(String leaderboardId, MCSocialException ex);
    }

    /**
     * Takes a page of scores.
     */
    public interface GetScoreListCallback {
        void onSuccess(MCSLeaderboardScoreList scoreList);

        void onError(String leaderboardId, MCSocialException ex);
    }

    /**
     * Takes the outcome of submitting a score.
     */
    public interface SubmitScoreCallback {
        void onSuccess(String leaderboardId, long score);

        void onError(String leaderboardId, MCSocialException ex);
    }

    /**
     * Takes the reason a leaderboard screen could not be shown.
     */
    public interface ShowLeaderboardCallback {
        void onError(String leaderboardId, MCSocialException ex);
    }

    private final MCSGoogleGames mGames;
    private List<MCSLeaderboard> mList;
    /** Pages of scores loaded before, by leaderboard and request. */
    private final Map<String, MCSLeaderboardScoreList> mPages = new HashMap<>();

    MCSGoogleGamesLeaderboards(MCSGoogleGames games) {
        mGames = games;
    }

    /**
     * Answers the leaderboards: the list loaded before, unless forceLoad or none was loaded yet.
     */
    public void getList(boolean forceLoad, LeaderboardListCallback callback) {
        List<MCSLeaderboard> loaded = mList;
        if (!forceLoad && loaded != null) {
            MCSNetwork.onMainThread(() -> callback.onSuccess(loaded));
            return;
        }
        mGames.call(MCSNetwork.GET, "leaderboards", MCSNetwork.params(), json -> {
            mList = MCSNetwork.list(json.getJSONArray("leaderboards"),
                    leaderboard -> new MCSLeaderboard(leaderboard.getString("id"), leaderboard.optString("name")));
            callback.onSuccess(mList);
        }, callback::onError);
    }

    /**
     * Answers the signed in player's best score and rank, or an error when the player has none.
     */
    public void getCurrentPlayerScore(String leaderboardId, int timeSpan, int collection, GetScoreCallback callback) {
        mGames.call(MCSNetwork.GET, "leaderboards/" + Uri.encode(leaderboardId),
                MCSNetwork.params("time_span", String.valueOf(timeSpan), "collection", String.valueOf(collection),
                        "player", "me"),
                json -> callback.onSuccess(MCSLeaderboardScore.fromJson(json)), e -> callback.onError(leaderboardId, e));
    }

    /**
     * Answers the best maxResults scores.
     */
    public void getTopScores(String leaderboardId, int timeSpan, int collection, int maxResults, boolean forceLoad,
            GetScoreListCallback callback) {
        loadPage(leaderboardId, timeSpan, collection, "start", "0", maxResults, forceLoad, callback);
    }

    /**
     * Answers maxResults scores around the signed in player's, or the best ones when the player has
     * no score.
     */
    public void getPlayerCenteredScores(String leaderboardId, int timeSpan, int collection, int maxResults,
            boolean forceLoad, GetScoreListCallback callback) {
        loadPage(leaderboardId, timeSpan, collection, "around", "me", maxResults, forceLoad, callback);
    }

    /**
     * Answers up to maxResults scores after (PAGE_NEXT) or before (PAGE_PREV) the page scoreList,
     * of the same leaderboard, time span and collection; past either end the page is empty.
     */
    public void getMoreScores(MCSLeaderboardScoreList scoreList, int maxResults, int direction,
            GetScoreListCallback callback) {
        int start = direction == PAGE_PREV ? Math.max(0, scoreList.mStart - maxResults)
                : scoreList.mStart + scoreList.getList().size();
        int count = direction == PAGE_PREV ? scoreList.mStart - start : maxResults;
        loadPage(scoreList.leaderboardId(), scoreList.mTimeSpan, scoreList.mCollection, "start", String.valueOf(start),
                count, true, callback);
    }

    private void loadPage(String leaderboardId, int timeSpan, int collection, String from, String fromValue,
            int maxResults, boolean forceLoad, GetScoreListCallback callback) {
        Map<String, String> params = MCSNetwork.params("time_span", String.valueOf(timeSpan),
                "collection", String.valueOf(collection), from, fromValue, "max_results", String.valueOf(maxResults));
        String key = leaderboardId + params;
        MCSLeaderboardScoreList loaded = mPages.get(key);
        if (!forceLoad && loaded != null) {
            MCSNetwork.onMainThread(() -> callback.onSuccess(loaded));
            return;
        }
        mGames.call(MCSNetwork.GET, "leaderboards/" + Uri.encode(leaderboardId), params, json -> {
            MCSLeaderboardScoreList page = new MCSLeaderboardScoreList(json, timeSpan, collection);
            mPages.put(key, page);
            callback.onSuccess(page);
        }, e -> callback.onError(leaderboardId, e));
    }

    /**
     * Submits the signed in player's score; the leaderboards keep each player's best.
     */
    public void submitScore(String leaderboardId, long score, SubmitScoreCallback callback) {
        mGames.call(MCSNetwork.POST, "leaderboards/" + Uri.encode(leaderboardId),
                MCSNetwork.params("score", String.valueOf(score)), json -> {
                    mPages.clear();
                    callback.onSuccess(leaderboardId, score);
                }, e -> callback.onError(leaderboardId, e));
    }

    /**
     * Opens Play Games' screen of one leaderboard on the current activity.
     */
    public void show(String leaderboardId, ShowLeaderboardCallback callback) {
        mGames.showScreen(new Intent(ACTION_VIEW_LEADERBOARD_SCORES).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId),
                e -> callback.onError(leaderboardId, e));
    }

    /**
     * Opens Play Games' screen of all leaderboards on the current activity.
     */
    public void showAll(ShowLeaderboardCallback callback) {
        mGames.showScreen(new Intent(ACTION_VIEW_LEADERBOARDS), e -> callback.onError(null, e));
    }
}
