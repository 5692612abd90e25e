/*
 * Keeps the SDK's two achievement list update times and the device id in the private
 * SharedPreferences file "mcgc". They are reached through the single instance. Each access fetches
 * the preferences through MCGC.appContext(). Writes use apply, which updates memory at once and
 * writes to disk in the background.
 */
package com.my.mcgc;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The SDK's settings kept in the application's SharedPreferences.
 */
class MCGCPreferences {
    private static final String PREFERENCES_NAME = "mcgc";
    private static final String KEY_INFO_LIST_UPDATE_TIME = "achievement_info_list_update_time";
    private static final String KEY_PROGRESS_LIST_UPDATE_TIME = "achievement_progress_list_update_time";
    private static final String KEY_DEVICE_ID = "device_id";

    private static final MCGCPreferences mInstance = new MCGCPreferences();

    private MCGCPreferences() {}

    static MCGCPreferences instance() {
        return mInstance;
    }

    private SharedPreferences preferences() {
        return MCGC.appContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    long getAchievementInfoListUpdateTime() {
        // A time never stored reads as 0.
        return preferences().getLong(KEY_INFO_LIST_UPDATE_TIME, 0);
    }

    void setAchievementInfoListUpdateTime(long time) {
        preferences().edit().putLong(KEY_INFO_LIST_UPDATE_TIME, time).apply();
    }

    long getAchievementProgressListUpdateTime() {
        return preferences().getLong(KEY_PROGRESS_LIST_UPDATE_TIME, 0);
    }

    void setAchievementProgressListUpdateTime(long time) {
        preferences().edit().putLong(KEY_PROGRESS_LIST_UPDATE_TIME, time).apply();
    }

    /**
     * The id this device signs in with; made on first use.
     */
    synchronized String getDeviceId() {
        // synchronized so that two first callers cannot each make and store a different id. apply
        // updates memory at once, so the next call reads the stored id. After clearDeviceId the
        // next call makes a new random UUID.
        String deviceId = preferences().getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences().edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    void clearDeviceId() {
        preferences().edit().remove(KEY_DEVICE_ID).apply();
    }
}
