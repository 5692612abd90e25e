/*
 * Stand-in for Facebook's com.facebook.appevents.AppEventsLogger, which is outside code and sends
 * to Facebook's servers: the members that FBAppEventsCpp calls. It keeps and logs the events it is
 * given and which app ids are active.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    /** An event as it was logged; valueToSum is null when none was given. */
    public static class Event {
        public final String name;
        public final Double valueToSum;
        public final Bundle params;

        Event(String name, Double valueToSum, Bundle params) {
            this.name = name;
            this.valueToSum = valueToSum;
            this.params = params;
        }
    }

    /** Every event logged, by any logger, in order. */
    public static final List<Event> EVENTS = new ArrayList<>();
    /** The app ids activated and not deactivated since. */
    public static final Set<String> ACTIVE_APPS = new HashSet<>();

    private AppEventsLogger() {}

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Context context, String applicationId) {
        Log.i(TAG, "activateApp " + applicationId);
        ACTIVE_APPS.add(applicationId);
    }

    public static void deactivateApp(Context context, String applicationId) {
        Log.i(TAG, "deactivateApp " + applicationId);
        ACTIVE_APPS.remove(applicationId);
    }

    public void logEvent(String eventName) {
        keep(new Event(eventName, null, new Bundle()));
    }

    public void logEvent(String eventName, Bundle parameters) {
        keep(new Event(eventName, null, parameters));
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        keep(new Event(eventName, valueToSum, parameters));
    }

    private static void keep(Event event) {
        Log.i(TAG, "logEvent " + event.name + " " + event.valueToSum + " " + event.params);
        EVENTS.add(event);
    }
}
