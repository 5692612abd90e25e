package com.my.mcsocial;

import android.app.Activity;
import android.content.Intent;

/**
 * Google Play Games, against its service: signing in, achievements and leaderboards. Its settings
 * are its section "googlegames" of mcsocial.json, read when it signs in.
 */
public class MCSGoogleGames extends MCSNetwork {
    private static final MCSGoogleGames mInstance = new MCSGoogleGames();

    private MCSGoogleGamesAchievements mAchievements = new MCSGoogleGamesAchievements(this);
    private MCSGoogleGamesLeaderboards mLeaderboards = new MCSGoogleGamesLeaderboards(this);

    private MCSGoogleGames() {
        super(GOOGLE_GAMES);
    }

    /**
     * Returns the one instance.
     */
    public static MCSGoogleGames instance() {
        return mInstance;
    }

    /**
     * Signs in. With shouldResolve false it only answers a sign-in that is already held, and
     * otherwise reports MCSNotLoggedInException; with true it signs in with the service. The
     * activity is where Play services would show its sign-in screen; the service needs none.
     */
    public void login(Activity activity, boolean shouldResolve, LoginCallback callback) {
        if (shouldResolve) {
            login(callback);
        } else if (isLoggedIn()) {
            onMainThread(() -> callback.onSuccess(this));
        } else {
            onMainThread(() -> callback.onError(this, new MCSNotLoggedInException()));
        }
    }

    @Override
    public void login(LoginCallback callback) {
        MCSConfig.instance().configure("googlegames", this);
        super.login(callback);
    }

    /**
     * Signs out and forgets the player's cached achievements and leaderboards.
     */
    @Override
    public void logout() {
        super.logout();
        mAchievements = new MCSGoogleGamesAchievements(this);
        mLeaderboards = new MCSGoogleGamesLeaderboards(this);
    }

    /**
     * Returns the signed in player's achievements.
     */
    public MCSGoogleGamesAchievements achievements() {
        return mAchievements;
    }

    /**
     * Returns the leaderboards.
     */
    public MCSGoogleGamesLeaderboards leaderboards() {
        return mLeaderboards;
    }

    /**
     * Opens a Play Games screen on the current activity, or reports why it cannot: no sign-in, or
     * no activity.
     */
    void showScreen(Intent screen, Failure failure) {
        Activity activity = MCSLifecycle.currentActivity();
        if (!isLoggedIn()) {
            onMainThread(() -> failure.report(new MCSNotLoggedInException()));
        } else if (activity == null) {
            onMainThread(() -> failure.report(
                    new MCSocialException(MCSocialException.NO_ACTIVITY, "No activity to show the screen on")));
        } else {
            activity.startActivity(screen);
        }
    }
}
