/*
 * Tracks the most recently started activity and, while buffering is enabled, records each start
 * and stop call as an event in arrival order, so callers can later read and clear them.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

class MRGSLifecycleBuffer {

    enum EventType {
        ON_START,
        ON_STOP
    }

    static class Event {
        final EventType type;
        final Activity activity;

        Event(EventType type, Activity activity) {
            this.type = type;
            this.activity = activity;
        }
    }

    /**
     * getBufferedEvents hands out this same list, not a copy, so later adds and clears show
     * through it; writes lock on the list itself.
     */
    private final List<Event> mEventBuffer = new ArrayList<>();

    private boolean mBufferEnabled = false;

    private Activity mCurrentActivity;

    Activity currentActivity() {
        return mCurrentActivity;
    }

    void enableBuffer(boolean enable) {
        mBufferEnabled = enable;
    }

    void clearBuffer() {
        synchronized (mEventBuffer) {
            mEventBuffer.clear();
        }
    }

    List<Event> getBufferedEvents() {
        return mEventBuffer;
    }

    public void onStart(Activity activity) {
        // The current activity is updated even when buffering is off.
        mCurrentActivity = activity;
        if (mBufferEnabled) {
            synchronized (mEventBuffer) {
                mEventBuffer.add(new Event(EventType.ON_START, activity));
            }
        }
    }

    public void onStop(Activity activity) {
        if (mBufferEnabled) {
            synchronized (mEventBuffer) {
                mEventBuffer.add(new Event(EventType.ON_STOP, activity));
            }
        }
        // Clears only if the stopped activity is still current, so start A, start B, stop A leaves
        // B current.
        if (activity.equals(mCurrentActivity)) {
            mCurrentActivity = null;
        }
    }
}
