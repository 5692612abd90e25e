/*
 * Logs Facebook app events through one static AppEventsLogger. That logger is built in
 * onActivityCreate, which must run before customEvent or purchaseCompleted use it. onActivityStart
 * and onActivityStop activate and deactivate event tracking for the configured Facebook app id.
 */
package com.my.mcsocial;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import java.util.Map;

import org.cocos2dx.lua.FlavorConfig;

public class FBAppEventsCpp {
    private static AppEventsLogger mLogger;

    public static void customEvent(String name, Map<String, String> strParams, Map<String, Integer> intParams) {
        Bundle params = mapToBundle(strParams);
        Bundle intBundle = mapToBundle(intParams);
        // Integer entries are merged after the strings, so a key present in both maps keeps its
        // Integer value; for example {level:"a"} and {level:3} give level=3.
        params.putAll(intBundle);
        mLogger.logEvent(name, params);
    }

    public static void customEvent(String name, double sum, Map<String, String> strParams, Map<String, Integer> intParams) {
        Bundle params = mapToBundle(strParams);
        Bundle intBundle = mapToBundle(intParams);
        params.putAll(intBundle);
        mLogger.logEvent(name, sum, params);
    }

    /**
     * A null map yields an empty bundle; values that are neither Integer nor String are dropped
     * without notice.
     */
    private static Bundle mapToBundle(Map<String, ?> params) {
        Bundle bundle = new Bundle();
        if (params != null) {
            for (Map.Entry<String, ?> param : params.entrySet()) {
                if (param.getValue() instanceof Integer) {
                    bundle.putInt(param.getKey(), (Integer) param.getValue());
                } else if (param.getValue() instanceof String) {
                    bundle.putString(param.getKey(), (String) param.getValue());
                }

            }

        }
        return bundle;
    }

    public static void onActivityCreate(Activity activity) {
        MCSFacebook.instance();
        // Replaces any logger from an earlier call, so events after this go to a logger tied to
        // the newest activity.
        mLogger = AppEventsLogger.newLogger(activity);
    }

    public static void onActivityStart(Activity activity) {
        AppEventsLogger.activateApp(activity, FlavorConfig.FB_APP_ID);
    }

    public static void onActivityStop(Activity activity) {
        AppEventsLogger.deactivateApp(activity, FlavorConfig.FB_APP_ID);
    }

    public static void purchaseCompleted() {
        mLogger.logEvent("fb_mobile_purchase");
    }

}
