package com.my.mcgc;

import android.os.Handler;

import java.util.List;

import org.json.JSONObject;

/**
 * The player's session with the game center server. There is one session; it is valid once a
 * sign-in has succeeded and until it is closed.
 */
public class MCGCSession {
    /**
     * The callback for {@link #startWithSocial(MCGCAuthParams, AuthorizeCallback)}, invoked on the
     * main thread.
     */
    public interface AuthorizeCallback {
        /**
         * ex is null when the session has been opened.
         */
        void onAuthorize(MCGCSession session, MCGCException ex);
    }

    private static final MCGCSession mCurrentSession = new MCGCSession();

    private volatile long mPlayerId = -1;
    private volatile String mToken;

    private MCGCSession() {
    }

    /**
     * Returns the session; never null.
     *
     * @return the current session, valid or not.
     */
    public static MCGCSession currentSession() {
        return mCurrentSession;
    }

    /**
     * Signs this device in as a player in background. The device keeps its id until
     * {@link #closeAndClear()}, so it signs in as the same player each time.
     */
    public static void start() {
        authorize(new MCGCRequest("login").addParameter("device_id", MCGCPreferences.instance().getDeviceId()), null);
    }

    /**
     * Signs in with a social network's account in background.
     *
     * @param params the social network id, its user id and access token.
     * @param callback callback invoked on the main thread when the sign-in is done.
     */
    public static void startWithSocial(MCGCAuthParams params, AuthorizeCallback callback) {
        authorize(new MCGCRequest("login")
                .addParameter("social_id", params.socialId)
                .addParameter("user_id", params.userId)
                .addParameter("access_token", params.accessToken), callback);
    }

    private static void authorize(final MCGCRequest request, final AuthorizeCallback callback) {
        final Handler mainHandler = new Handler(MCGC.appContext().getMainLooper());
        MCGCThreadUtil.invokeInBackground(() -> {
            MCGCException error = null;
            try {
                mCurrentSession.open(request.execute().dataAsObject());
            } catch (MCGCException e) {
                MCGCLog.error("Fail to open session", e);
                error = e;
            }
            if (callback != null) {
                final MCGCException ex = error;
                mainHandler.post(() -> callback.onAuthorize(mCurrentSession, ex));
            }
            if (error == null) {
                mCurrentSession.sendChanges();
                MCGCAchievementInfo.fetchFromServer();
                MCGCAchievementProgress.fetchFromServer();
            }
        });
    }

    private void open(JSONObject data) {
        MCGCPlayer player = new MCGCPlayer(data.optLong("player_id"), data.optString("name"));
        MCGCDatabase.writePlayer(player);
        mPlayerId = player.playerId();
        mToken = data.optString("token");
    }

    /**
     * Sends the player's pending changes; each one the server takes is deleted, the others are
     * sent again by the next session.
     */
    private void sendChanges() {
        List<MCGCDbHistoryTableHelper.Change> changes = MCGCDatabase.getAchievementChanges(mPlayerId);
        changes.addAll(MCGCDatabase.getLeaderboardChanges(mPlayerId));
        for (MCGCDbHistoryTableHelper.Change change : changes) {
            try {
                change.toRequest().execute();
                MCGCDatabase.deleteChange(change);
            } catch (MCGCException e) {
                MCGCLog.error("Fail to send a change", e);
            }
        }
    }

    /**
     * Closes the session; the next {@link #start()} signs in as the same player.
     */
    public void close() {
        mToken = null;
        mPlayerId = -1;
    }

    /**
     * Closes the session and forgets the device's id, so the next {@link #start()} signs in as a
     * new player.
     */
    public void closeAndClear() {
        close();
        MCGCPreferences.instance().clearDeviceId();
    }

    /**
     * Returns the signed in player.
     *
     * @return the player, or null when the session is not valid.
     */
    public MCGCPlayer currentPlayer() {
        return isValid() ? MCGCDatabase.readPlayer(mPlayerId) : null;
    }

    /**
     * Returns the signed in player's id.
     *
     * @return player id, or -1 when the session is not valid.
     */
    public long getCurrentPlayerId() {
        return mPlayerId;
    }

    /**
     * Checks whether a player is signed in.
     *
     * @return true if the session is open.
     */
    public boolean isValid() {
        return mToken != null;
    }

    /**
     * Sends a request in background with the session's token and hands its callback the answer,
     * error or not, or the failure to reach the server.
     *
     * @param request request to send.
     */
    public void performRequest(final MCGCRequest request) {
        MCGCThreadUtil.invokeInBackground(() -> {
            MCGCResponse response = null;
            MCGCException error = null;
            try {
                response = request.send();
            } catch (MCGCException e) {
                error = e;
            }
            if (request.callback() != null) {
                request.callback().onResponse(response, error);
            }
        });
    }

    /**
     * Sends a request in background and hands its callback, on the main thread, the answer and
     * its error: the server's error, or the failure to reach the server (the answer is then null).
     */
    void performRequestOnMainThread(MCGCRequest request, final MCGCRequest.ResponseCallback callback) {
        final Handler mainHandler = new Handler(MCGC.appContext().getMainLooper());
        performRequest(request.setCallback((response, error) -> {
            final MCGCException ex = response != null ? response.getError() : error;
            mainHandler.post(() -> callback.onResponse(response, ex));
        }));
    }

    String token() {
        return mToken;
    }
}
