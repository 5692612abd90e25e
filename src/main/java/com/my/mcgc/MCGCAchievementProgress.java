/*
 * Keeps one player's progress for one achievement and moves progress lists between the game
 * server, the local database and the caller. Loading either returns the stored list or sends an
 * "achievement_list" request. A server reply is parsed for the current player, merged with the
 * stored rows, written back, and its time is stamped in preferences. Each load result reaches the
 * caller through a main-thread handler. Reporting updates the object in memory, applies the same
 * value to the stored row if one exists, and writes it with a history change for the player.
 */
package com.my.mcgc;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class contains achievement's progress data and provides method
 * to report player's progress.
 */
@SuppressWarnings("unused")
public class MCGCAchievementProgress {

    /**
     * Callback for {@link #load(boolean, LoadCallback)} methods.
     */
    public interface LoadCallback {
        /**
         * On success the list is set and the exception is null; on failure the list is null and
         * the exception is either the reply's error or the request exception.
         */
        void onLoaded(List<MCGCAchievementProgress> progressList,
                      MCGCException ex);
    }

    private String mAchievementId;
    /**
     * Kept in 0..100 whenever written through setProgress; 100 means completed.
     */
    private int mProgress;
    private int mCount;
    /**
     * Unix seconds; 0 means no unlock has been recorded yet.
     */
    private long mUnlockTime;

    // Cached info for faster access
    private MCGCAchievementInfo mInfo;

    // Do not create instances of this class directly.
    // Use static methods instead.
    MCGCAchievementProgress() {
    }

    /**
     * Starts at progress 0 with no count or unlock time, and does not read the database.
     */
    public static MCGCAchievementProgress createForAchievement(String aId) {
        MCGCAchievementProgress p = new MCGCAchievementProgress();
        p.mAchievementId = aId;
        return p;
    }

    static void fetchFromServer() {
        final MCGCSession session = MCGCSession.currentSession();
        if (session != null && session.isValid()) {
            // Skips the request when the list was refreshed less than 30 minutes ago.
            boolean cacheValid = isCachedDataValid();
            if (!cacheValid) {
                // The wrapper posts the result to the main thread, where only a log line is
                // written.
                loadFromServer(session, new LoadCallbackUiHelper((akps, ex) -> {
                    if (akps != null)
                        MCGCLog.verbose("Achievement's progress list has been fetched successfully");
                    else
                        MCGCLog.verbose("Fail to fetch achievement's progress list: %s", ex);
                }));
            }
        }
    }

    private static MCGCAchievementProgress fromJsonObject(JSONObject obj, long playerId) {
        MCGCAchievementProgress ap = new MCGCAchievementProgress();
        if (obj != null) {
            // An entry with no data for this player keeps progress, count and unlock time at 0; a
            // null object yields an entry with every field unset.
            ap.mAchievementId = obj.optString("code");

            JSONObject data = obj.optJSONObject("user_data");
            // Only the data stored under the given player's id is used.
            String playerIdKey = String.valueOf(playerId);
            if (data != null && data.has(playerIdKey)) {
                JSONObject dataForPlayer = data.optJSONObject(playerIdKey);

                ap.mProgress = dataForPlayer.optInt("progress");
                ap.mCount = dataForPlayer.optInt("cnt");
                ap.mUnlockTime = dataForPlayer.optLong("stime");
            }
        }
        return ap;
    }

    private static boolean isCachedDataValid() {
        long listUpdateTimeSeconds = MCGCPreferences.instance().getAchievementProgressListUpdateTime();
        long timeFromLastUpdateSeconds = MCGCUtils.unixTimestamp() - listUpdateTimeSeconds;
        // 1800 seconds: a list stored 1000 seconds ago is still valid, one stored 2000 seconds ago
        // is not.
        return timeFromLastUpdateSeconds < 60 * 30; // 30 minutes
    }

    /**
     * With serverOnly false, stored rows are returned without a request; only an empty table
     * triggers the server load.
     */
    public static void load(boolean serverOnly, LoadCallback callback) {
        final MCGCSession session = MCGCSession.currentSession();
        LoadCallbackUiHelper loadCallbackHelper = new LoadCallbackUiHelper(callback);
        if (serverOnly) {
            loadFromServer(session, loadCallbackHelper);
        } else {
            List<MCGCAchievementProgress> listFromDatabase = MCGCDatabase.readAchievementProgressList();
            if (listFromDatabase.isEmpty()) {
                loadFromServer(session, loadCallbackHelper);
            } else {
                // Database results also go through the helper, so in both branches the callback
                // runs on the main thread after load has returned.
                loadCallbackHelper.onLoaded(listFromDatabase, null);
            }
        }
    }

    private static void loadFromServer(MCGCSession session, LoadCallbackUiHelper callback) {
        session.performRequest(new MCGCRequest("achievement_list").setCallback((r, ex) -> {
            if (r != null) {
                // An error reply passes on its error; a missing reply passes on the request
                // exception.
                if (r.isError()) {
                    callback.onLoaded(null, r.getError());
                } else {
                    JSONArray array = r.dataAsArray();
                    List<MCGCAchievementProgress> result = new ArrayList<>(array.length());

                    // Selects the user_data entry keyed by the current player's id.
                    long userId = session.getCurrentPlayerId();
                    for (int i = 0; i < array.length(); ++i) {
                        JSONObject obj = array.optJSONObject(i);
                        result.add(MCGCAchievementProgress.fromJsonObject(obj, userId));
                    }

                    List<MCGCAchievementProgress> listFromDatabase = MCGCDatabase.readAchievementProgressList();
                    // Local rows may hold reports the server lacks, so each server entry is merged
                    // with the stored row of the same id before the stored list is overwritten.
                    if (!listFromDatabase.isEmpty())
                        mergeProgress(result, listFromDatabase);

                    MCGCDatabase.writeAchievementProgressList(result);
                    // isCachedDataValid measures the cache age from this timestamp.
                    MCGCPreferences.instance().setAchievementProgressListUpdateTime(MCGCUtils.unixTimestamp());

                    callback.onLoaded(result, null);
                }
            } else {
                callback.onLoaded(null, ex);
            }
        }));
    }

    /**
     * Compares every server entry with every stored entry; server entries with no stored match
     * keep their server values.
     */
    private static void mergeProgress(List<MCGCAchievementProgress> serverList, List<MCGCAchievementProgress> dbList) {
        for (MCGCAchievementProgress p : serverList) {
            for (MCGCAchievementProgress pp : dbList) {
                if (p.achievementId().equals(pp.achievementId())) {
                    p.mergeWith(pp);
                }
            }
        }
    }

    /**
     * A non-repeatable achievement only moves forward; one without a stored info row counts as
     * non-repeatable. A repeatable one at 100 restarts from the reported value, so each report of
     * 100 counts as another completion.
     */
    private void updateProgressInfo(int progress) {
        // Only a repeatable achievement already at 100 accepts a lower value, which starts a new
        // cycle.
        if (info() != null && info().isRepeatable() && mProgress == 100) {
            setProgress(progress);
        } else {
            if (progress > mProgress)
                setProgress(progress);
        }

        // Example: a repeatable at 100 with count 2 gets count 3 when 100 is reported again; a
        // non-repeatable at 60 stays at 60 when 30 is reported, and reporting 100 sets its count
        // to 1.
        if (mProgress == 100) {
            if (info() != null && info().isRepeatable())
                mCount++;
            else
                mCount = 1;

            // Set on the first completion only; later completions leave it unchanged.
            if (mCount == 1 && mUnlockTime == 0)
                mUnlockTime = MCGCUtils.unixTimestamp();
        }
    }

    /**
     * Achievement id.
     */
    public String achievementId() {
        return mAchievementId;
    }

    int comparableProgress() {
        // A repeatable achievement at 100 ranks as 0, so in a merge with equal counts any stored
        // progress above 0 wins over it.
        return info() != null && info().isRepeatable() && mProgress == 100 ? 0 : mProgress;
    }

    /**
     * How many times the achievement has been completed.
     */
    public int count() {
        return mCount;
    }

    /**
     * This method returns additional information about achievement.
     */
    public MCGCAchievementInfo info() {
        // A database miss leaves mInfo null, so the next call reads the database again.
        if (mInfo == null && mAchievementId != null && mAchievementId.length() > 0)
            mInfo = MCGCDatabase.readAchievementInfo(mAchievementId);
        return mInfo;
    }

    /**
     * Whether or not achievement was unlocked.
     */
    public boolean isCompleted() {
        return mProgress == 100;
    }

    /**
     * The entry with more completions wins; with equal counts the higher comparableProgress wins.
     * Example: this at count 1, progress 50 and the other at count 1, progress 80, so this takes
     * 80. Unlock time is not copied.
     */
    void mergeWith(MCGCAchievementProgress achievementProgress) {
        boolean update = false;
        if (achievementProgress.count() > count()) {
            update = true;
        } else if (achievementProgress.count() == count() && achievementProgress.comparableProgress() > comparableProgress()) {
            update = true;
        }

        if (update) {
            setCount(achievementProgress.count());
            setProgress(achievementProgress.progress());
        }
    }

    /**
     * Achievement's completion percentage [0..100]
     */
    public int progress() {
        return mProgress;
    }

    /**
     * This method sets new progress value being in range [0..100].
     * Also, if achievement is completed it will automatically increase achievement's
     * achieved count.
     */
    public void report(int progress) {
        // Read-only mode returns before any state changes, so neither memory nor the database is
        // touched.
        if (MCGC.isReadOnly()) {
            MCGCLog.error("Achievement progress reporting requires write permissions");
            return;
        }

        updateProgressInfo(progress);

        MCGCSession session = MCGCSession.currentSession();
        // -1 is recorded as the player when there is no valid session.
        long playerId = (session != null && session.isValid()) ? session.getCurrentPlayerId() : -1;
        MCGCAchievementProgress changeDb = MCGCDatabase.readAchievementProgress(mAchievementId);
        // Applying the new progress to the stored row instead of writing this object keeps the
        // stored count and unlock time and advances them from there.
        if (changeDb != null) {
            changeDb.updateProgressInfo(this.mProgress);
            MCGCDatabase.changeAchievement(changeDb, playerId);
        } else {
            MCGCDatabase.changeAchievement(this, playerId);
        }
    }

    void setAchievementId(String achievementId) {
        mAchievementId = achievementId;
    }

    void setCount(int count) {
        mCount = count;
    }

    void setInfo(MCGCAchievementInfo info) {
        mInfo = info;
    }

    /**
     * Clamps to 0..100: 150 becomes 100 and -5 becomes 0.
     */
    void setProgress(int progress) {
        mProgress = progress;
        if (mProgress > 100)
            mProgress = 100;
        else if (mProgress < 0)
            mProgress = 0;
    }

    void setUnlockTime(long time) {
        mUnlockTime = time;
    }

    /**
     * Achievement unlock time in seconds (unix timestamp).
     */
    public long unlockTime() {
        return mUnlockTime;
    }

    // LoadCallback is being called after network request is complete.
    // Change object state in main thread to prevent multi threading bugs related to object's
    // state synchronization.
    private static class LoadCallbackUiHelper implements LoadCallback {
        private final LoadCallback mCallback;
        private final Handler mMainHandler;

        LoadCallbackUiHelper(LoadCallback callback) {
            mCallback = callback;
            // The handler targets the main looper no matter which thread builds the wrapper, so
            // the application context must be available by then.
            mMainHandler = new Handler(MCGC.appContext().getMainLooper());
        }

        @Override
        public void onLoaded(final List<MCGCAchievementProgress> progressList,
                             final MCGCException ex) {
            final Runnable uiRunnable = new Runnable() {
                @Override
                public void run() {
                    // A null callback is allowed; the posted task then does nothing.
                    if (mCallback != null)
                        mCallback.onLoaded(progressList, ex);
                }
            };
            // Posting defers delivery even when onLoaded is already called on the main thread.
            mMainHandler.post(uiRunnable);
        }
    }
}
