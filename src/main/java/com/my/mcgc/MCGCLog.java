/*
 * Writes the SDK's messages to android.util.Log under the tag "MCGC"; verbose builds its message
 * with String.format from the format and its arguments.
 */
package com.my.mcgc;

import android.util.Log;

/**
 * The SDK's log.
 */
class MCGCLog {
    private static final String TAG = "MCGC";

    private MCGCLog() {}

    static void info(String message) {
        Log.i(TAG, message);
    }

    static void verbose(String format, Object... args) {
        Log.v(TAG, String.format(format, args));
    }

    static void error(String message) {
        Log.e(TAG, message);
    }

    static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
