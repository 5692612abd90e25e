package com.my.mcsocial;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Keeps the game's current activity, on which dialogs and screens are shown. The activity is held
 * weakly, so a static field does not hold it alive.
 */
public final class MCSLifecycle {
    private static WeakReference<Activity> mCurrentActivity = new WeakReference<>(null);

    private MCSLifecycle() {}

    /**
     * Called from the activity's onCreate.
     */
    public static void onCreate(Activity activity) {
        mCurrentActivity = new WeakReference<>(activity);
    }

    /**
     * Called from the activity's onStart.
     */
    public static void onStart(Activity activity) {
        mCurrentActivity = new WeakReference<>(activity);
    }

    /**
     * Called from the activity's onStop; a stopped activity is no longer current.
     */
    public static void onStop(Activity activity) {
        if (mCurrentActivity.get() == activity) {
            mCurrentActivity = new WeakReference<>(null);
        }
    }

    /**
     * Returns the current activity, or null when there is none.
     */
    public static Activity currentActivity() {
        return mCurrentActivity.get();
    }
}
