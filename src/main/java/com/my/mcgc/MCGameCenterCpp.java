/*
 * Provides static entry points for achievements, the game-center session and cloud saves, and
 * returns each asynchronous result through private native methods. Every result path wraps its
 * native call in a Runnable handed to the shared threadHelper taken from MCSocialCpp. Save
 * requests arrive as SaveCpp objects and are turned into MCGCSave for the request. Results are
 * turned back into SaveCpp before they reach native code. Callback ids given by the caller are
 * captured and passed back unchanged with the matching result so the native side can pair them.
 * Achievement global progress carries no id.
 */
package com.my.mcgc;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.my.mcsocial.MCSocialCpp;
import com.my.mcsocial.MCSocialThreadHelper;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class MCGameCenterCpp {

    /**
     * Forwards the loaded list and any error together to onAchievementGlobalProgress through
     * threadHelper; it holds no state, and a new instance is made for each load.
     */
    private static class GlobalProgressCallback implements MCGCAchievementGlobalProgress.LoadCallback {

        @Override
        public void onLoaded(final List<MCGCAchievementGlobalProgress> progress, final MCGCException ex) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    onAchievementGlobalProgress(progress, ex);
                }
            });
        }
    }

    /**
     * Keeps the caller's callback id so the authorization result can be paired on the native side;
     * the session argument is not forwarded, only the exception.
     */
    private static class SessionAuthorizeCallback implements MCGCSession.AuthorizeCallback {

        private final int mCallbackId;

        public SessionAuthorizeCallback(int callbackId) {
            mCallbackId = callbackId;
        }

        @Override
        public void onAuthorize(MCGCSession session, final MCGCException ex) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    onSessionAuthorized(ex, mCallbackId);
                }
            });
        }
    }

    final static String LOG_TAG = "MCGameCenterCpp.log";
    /**
     * Read from MCSocialCpp.threadHelper once, when this class is initialized, so it holds
     * whatever that field held at that moment.
     */
    public static MCSocialThreadHelper threadHelper = MCSocialCpp.threadHelper;

    public static class SaveCpp {
        public String name;
        public String description;
        public String data;

        /**
         * Returns null for a null save, so native callbacks receive null when the library hands
         * back no save; the data bytes are decoded with the platform default charset by new
         * String(byte[]).
         */
        private static SaveCpp fromMCGCSave(MCGCSave save) {
            SaveCpp cpp = null;
            if (save != null) {
                cpp = new SaveCpp();
                cpp.name = save.name();
                cpp.description = save.description();
                cpp.data = new String(save.data());
            }
            return cpp;
        }

        /**
         * The data field must not be null, since getBytes is called on it; the method returns null
         * only when UTF-8 is reported unsupported, and callers then skip the commit.
         */
        private MCGCSave toMCGCSave() {
            MCGCSave save = new MCGCSave(name);
            save.setDescription(description);
            try {
                save.setData(data.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                save = null;
            }
            return save;
        }
    }
    /**
     * Achievement
     */
    public static void achievementLoadGlobalProgress() {
        Log.i(LOG_TAG, "achievementLoadGlobalProgress");
        MCGCAchievementGlobalProgress.load(new GlobalProgressCallback());
    }

    public static void achievementReport(String achievementId, int progress) {
        Log.i(LOG_TAG, String.format("achievementReport('%s', %d)", achievementId, progress));
        MCGCAchievementProgress p = MCGCAchievementProgress.createForAchievement(achievementId);
        // The report is made only when info() on the created progress is non-null for this
        // achievement id; otherwise the call just logs and returns.
        if (null != p.info()) {
            p.report(progress);
        }
    }

    private static native void onAchievementGlobalProgress(List<MCGCAchievementGlobalProgress> achievements, MCGCException ex);

    /**
     * Session
     */
    public static void sessionClose(boolean clearAuthData) {
        Log.i(LOG_TAG, String.format("sessionClose(%s)", clearAuthData ? "true" : "false"));
        if (clearAuthData) {
            MCGCSession.currentSession().closeAndClear();
        } else {
            MCGCSession.currentSession().close();
        }
    }

    public static boolean sessionIsValid() {
        Log.i(LOG_TAG, "sessionIsValid");
        MCGCSession session = MCGCSession.currentSession();
        // A missing current session counts as invalid instead of failing.
        if (session != null) {
            return session.isValid();
        }
        return false;
    }

    public static void sessionOpen() {
        Log.i(LOG_TAG, "sessionOpen");
        MCGCSession.start();
    }

    /**
     * Unlike sessionOpen, this path reports completion: callbackId comes back to native code
     * together with the authorization error, if any.
     */
    public static void sessionOpenWithParams(MCGCAuthParams params, int callbackId) {
        Log.i(LOG_TAG, "sessionOpenWithParams");
        MCGCSession.startWithSocial(params, new SessionAuthorizeCallback(callbackId));
    }

    private static native void onSessionAuthorized(MCGCException ex, int callbackId);

    public static MCGCPlayer sessionPlayer() {
        Log.i(LOG_TAG, "sessionPlayer");
        MCGCSession session = MCGCSession.currentSession();
        // Returns null when there is no current session, otherwise whatever currentPlayer gives.
        if (session != null) {
            return session.currentPlayer();
        }
        return null;
    }

    /**
     * Save
     */
    public static void saveCommit(SaveCpp saveCpp, final int callbackId) {
        Log.i(LOG_TAG, String.format("saveCommit('%s', '%s')", saveCpp.name, saveCpp.description));
        // The log shows the name and description taken from saveCpp before conversion; the data is
        // not logged.
        final MCGCSave save = saveCpp.toMCGCSave();
        if (null != save) {
            save.commit(new MCGCSave.CommitCallback() {
                @Override
                public void onCommitted(MCGCSave s, MCGCException ex) {
                    // The save object the library passes to the callback is converted and sent on,
                    // not the local copy that was committed.
                    onSaveCommittedNative(s, ex, callbackId);
                }
            });
        }
    }

    /**
     * The conversion runs inside the Runnable, so SaveCpp.fromMCGCSave runs on whatever thread
     * threadHelper uses.
     */
    private static void onSaveCommittedNative(final MCGCSave save, final MCGCException ex, final int callbackId) {
        threadHelper.runOnNecessaryThread(new Runnable() {
            @Override
            public void run() {
                onSaveCommitted(SaveCpp.fromMCGCSave(save), ex, callbackId);
            }
        });
    }

    private static native void onSaveCommitted(SaveCpp save, MCGCException ex, int callbackId);

    public static void saveForceCommit(SaveCpp saveCpp, final int callbackId) {
        Log.i(LOG_TAG, String.format("saveForceCommit('%s', '%s')", saveCpp.name, saveCpp.description));
        final MCGCSave save = saveCpp.toMCGCSave();
        if (null != save) {
            save.commit(new MCGCSave.CommitCallback() {
                @Override
                public void onCommitted(final MCGCSave s, final MCGCException ex) {
                    // On a conflict, the server's save gets the local description and data and is
                    // committed again, and the retry's result is what native code receives. Any
                    // other outcome of the first commit, whether success or a different error, is
                    // forwarded directly.
                    if (ex instanceof MCGCSaveConflictException) {
                        MCGCSave serverSave = ((MCGCSaveConflictException) ex).serverSave();
                        serverSave.setDescription(save.description());
                        serverSave.setData(save.data());
                        // The retry's result is forwarded as it is; a second conflict is not
                        // retried again.
                        serverSave.commit(new MCGCSave.CommitCallback() {
                            @Override
                            public void onCommitted(MCGCSave save, MCGCException ex) {
                                onSaveForceCommittedNative(save, ex, callbackId);
                            }
                        });
                    } else {
                        onSaveForceCommittedNative(s, ex, callbackId);
                    }
                }
            });
        }
    }

    private static void onSaveForceCommittedNative(final MCGCSave save, final MCGCException ex, final int callbackId) {
        threadHelper.runOnNecessaryThread(new Runnable() {
            @Override
            public void run() {
                onSaveForceCommitted(SaveCpp.fromMCGCSave(save), ex, callbackId);
            }
        });
    }

    private static native void onSaveForceCommitted(SaveCpp save, MCGCException ex, int callbackId);

    public static void saveUpdate(String name, final int callbackId) {
        Log.i(LOG_TAG, String.format("saveUpdate('%s')", name));
        // The save is built from the name alone, and the save given to onUpdated is what native
        // code receives.
        MCGCSave save = new MCGCSave(name);
        save.update(new MCGCSave.UpdateCallback() {
            @Override
            public void onUpdated(MCGCSave s, MCGCException ex) {
                onSaveUpdatedNative(s, ex, callbackId);
            }
        });
    }

    private static void onSaveUpdatedNative(final MCGCSave save, final MCGCException ex, final int callbackId) {
        threadHelper.runOnNecessaryThread(new Runnable() {
            @Override
            public void run() {
                onSaveUpdated(SaveCpp.fromMCGCSave(save), ex, callbackId);
            }
        });
    }

    private static native void onSaveUpdated(SaveCpp save, MCGCException ex, int callbackId);

    /**
     * Runs the runnable at once when already on the main thread; otherwise posts it to a Handler
     * on the main looper, so it runs later and the caller does not wait.
     */
    private static void invokeUiThreadIfNeeded(Runnable runnable) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(runnable);
        }
    }
}
