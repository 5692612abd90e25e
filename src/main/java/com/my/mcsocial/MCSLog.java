package com.my.mcsocial;

import android.util.Log;

/**
 * The SDK's log.
 */
public final class MCSLog {
    private static final String TAG = "MCSocial";

    private MCSLog() {}

    /**
     * Logs a verbose message.
     */
    public static void v(String message) {
        Log.v(TAG, message);
    }

    /**
     * Logs an informational message.
     */
    public static void i(String message) {
        Log.i(TAG, message);
    }

    /**
     * Logs an error.
     */
    public static void e(String message) {
        Log.e(TAG, message);
    }
}
