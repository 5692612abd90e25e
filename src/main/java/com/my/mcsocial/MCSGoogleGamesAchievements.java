package com.my.mcsocial;

import android.content.Intent;
import android.net.Uri;

import java.util.List;

/**
 * The signed in player's Play Games achievements. Every call answers on the main thread.
 */
public class MCSGoogleGamesAchievements {
    /**
     * The action of Play Games' achievements screen.
     */
    static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

    /**
     * Takes the list of achievements.
     */
    public interface AchievementListCallback {
        void onSuccess(List<MCSAchievement> achievements);

        void onError(MCSocialException ex);
    }

    /**
     * Takes the outcome of a change to one achievement.
     */
    public interface AchievementCallback {
        void onSuccess(String achievementId);

        void onError(String achievementId, MCSocialException ex);
    }

    /**
     * Takes the reason the achievements screen could not be shown.
     */
    public interface ShowAchievementsCallback {
        void onError(MCSocialException ex);
    }

    private final MCSGoogleGames mGames;
    private List<MCSAchievement> mList;

    MCSGoogleGamesAchievements(MCSGoogleGames games) {
        mGames = games;
    }

    /**
     * Answers the achievements with the player's progress: the list loaded before, unless
     * forceLoad or none was loaded yet.
     */
    public void getList(boolean forceLoad, AchievementListCallback callback) {
        List<MCSAchievement> loaded = mList;
        if (!forceLoad && loaded != null) {
            MCSNetwork.onMainThread(() -> callback.onSuccess(loaded));
            return;
        }
        mGames.call(MCSNetwork.GET, "achievements", MCSNetwork.params(), json -> {
            mList = MCSNetwork.list(json.getJSONArray("achievements"), MCSAchievement::fromJson);
            callback.onSuccess(mList);
        }, callback::onError);
    }

    /**
     * Unlocks the achievement.
     */
    public void unlock(String achievementId, AchievementCallback callback) {
        change(achievementId, "unlock", null, callback);
    }

    /**
     * Reveals a hidden achievement.
     */
    public void reveal(String achievementId, AchievementCallback callback) {
        change(achievementId, "reveal", null, callback);
    }

    /**
     * Adds steps to an incremental achievement; it unlocks when its steps reach the total.
     */
    public void increment(String achievementId, int steps, AchievementCallback callback) {
        change(achievementId, "increment", steps, callback);
    }

    /**
     * Raises an incremental achievement's steps to at least steps; it unlocks when they reach the
     * total.
     */
    public void setSteps(String achievementId, int steps, AchievementCallback callback) {
        change(achievementId, "set_steps", steps, callback);
    }

    private void change(String achievementId, String action, Integer steps, AchievementCallback callback) {
        mGames.call(MCSNetwork.POST, "achievements/" + Uri.encode(achievementId),
                MCSNetwork.params("action", action, "steps", steps != null ? steps.toString() : null),
                json -> callback.onSuccess(achievementId), e -> callback.onError(achievementId, e));
    }

    /**
     * Opens Play Games' achievements screen on the current activity.
     */
    public void showAll(ShowAchievementsCallback callback) {
        mGames.showScreen(new Intent(ACTION_VIEW_ACHIEVEMENTS), callback::onError);
    }
}
