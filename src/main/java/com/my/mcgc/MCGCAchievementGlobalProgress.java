package com.my.mcgc;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Achievement global progress object.
 */
public class MCGCAchievementGlobalProgress {

    /**
     * The callback interface for {@link #load(LoadCallback)} method
     */
    public interface LoadCallback {
        void onLoaded(List<MCGCAchievementGlobalProgress> progressList, MCGCException error);
    }

    /**
     * Callback helper for user callback
     */
    private static class LoadCallbackUiHelper implements LoadCallback {
        private final LoadCallback mCallback;
        private final Handler mMainHandler;

        /**
         * Needs MCGC to be initialized, because the main handler comes from its context.
         */
        LoadCallbackUiHelper(LoadCallback callback) {
            mCallback = callback;
            mMainHandler = new Handler(MCGC.appContext().getMainLooper());
        }

        @Override
        public void onLoaded(final List<MCGCAchievementGlobalProgress> progressList, final MCGCException error) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A null user callback is allowed; the result is then dropped on the main
                    // thread.
                    if (mCallback != null) {
                        mCallback.onLoaded(progressList, error);
                    }
                }
            });
        }
    }

    private int mAchievedPlayersNumber;
    private String mAchievementId;

    private boolean mHidden;

    private int mTotalPlayersNumber;

    MCGCAchievementGlobalProgress() {
    }

    /**
     * Fills the object fields from the JSON object.
     * 
     * @param json source JSON object.
     */
    private void fillFromJsonObject(JSONObject json) {
        // A null element leaves the defaults: null ID, not hidden, zero players.
        if (json != null) {
            mAchievementId = json.optString("code");
            // Only exactly 1 means hidden; 0, 2 or a missing key give false.
            mHidden = json.optInt("hidden") == 1;
            mAchievedPlayersNumber = json.optInt("achiev_user_count", 0);
        }
    }

    /**
     * Loads the global progress information for achievements from the server.
     * 
     * @param userCallback callback to be invoked on operation completed.
     */
    public static void load(final LoadCallback userCallback) {
        // The helper is created at call time, so MCGC must be initialized before load().
        final LoadCallbackUiHelper callback = new LoadCallbackUiHelper(userCallback);
        MCGCRequest request = new MCGCRequest("achievement_global_progress").setCallback(new MCGCRequest.ResponseCallback() {
            @Override
            public void onResponse(MCGCResponse response, MCGCException error) {
                // A present response takes precedence. The error argument is used only when there
                // is no response.
                if (response != null) {
                    if (response.isError()) {
                        callback.onLoaded(null, response.getError());
                    }
                    else {
                        JSONObject jsonObject = response.dataAsObject();
                        // Read once and copied into every entry; a missing key gives 0.
                        int totalPlayersNumber = jsonObject.optInt("all_user_count", 0);
                        JSONArray jsonArray = jsonObject.optJSONArray("progress");
                        // A missing "progress" array yields an empty list with a null error, not a
                        // failure.
                        List<MCGCAchievementGlobalProgress> list = new ArrayList<MCGCAchievementGlobalProgress>(jsonArray != null ? jsonArray.length() : 0);
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); ++i) {
                                MCGCAchievementGlobalProgress progress = new MCGCAchievementGlobalProgress();
                                progress.mTotalPlayersNumber = totalPlayersNumber;
                                // A non-object element still adds an entry, with default fields,
                                // instead of being skipped.
                                progress.fillFromJsonObject(jsonArray.optJSONObject(i));
                                list.add(progress);
                            }
                        }
                        callback.onLoaded(list, null);
                    }
                }
                else {
                    callback.onLoaded(null, error);
                }
            }
        });
        MCGCSession.currentSession().performRequest(request);
    }

    /**
     * The number of unique players which have got the achievement.
     * 
     * @return players number.
     */
    public int achievedPlayersNumber() {
        return mAchievedPlayersNumber;
    }

    /**
     * Returns achievement ID.
     * 
     * @return achievement ID.
     */
    public String achievementId() {
        return mAchievementId;
    }

    /**
     * The method checks if an achievement is hidden.
     * 
     * @return true if achievement is hidden; false otherwise.
     * @see {@link MCGCAchievementInfo#isHidden()}
     */
    public boolean isHidden() {
        return mHidden;
    }

    /**
     * Total number of players.
     * 
     * @return total players number.
     */
    public int totalPlayersNumber() {
        return mTotalPlayersNumber;
    }
}
