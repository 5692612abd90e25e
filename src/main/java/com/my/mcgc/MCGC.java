package com.my.mcgc;

import android.content.Context;
import android.os.Handler;

/**
 * An entry point for the SDK.
 */
public class MCGC {
    /**
     * The callback interface for {@link MCGC#loadResources(ResourcesLoadedCallback)} method.
     */
    public interface ResourcesLoadedCallback {
        /**
         * error is null on success.
         */
        void onLoaded(MCGCException error);
    }
    private static Context mAppContext;
    private static int mGameId;
    private static String mGameSecret;
    private static boolean mReadOnly;

    private MCGC() {}

    /**
     * Returns the application context given to initialization method.
     * 
     * @return application context.
     */
    static Context appContext() {
        return mAppContext;
    }

    /**
     * Returns the game ID which given to initialization method.
     * 
     * @return integer game ID.
     */
    public static int gameId() {
        return mGameId;
    }

    /**
     * Returns the game secret which given to initialization method.
     * 
     * @return string game secret.
     */
    public static String gameSecret() {
        return mGameSecret;
    }

    /**
     * Sets the game ID, secret and application context for the SDK.
     * 
     * @param gameId game ID.
     * @param gameSecret game secret.
     * @param context application context.
     */
    private static void init(final int gameId, final String gameSecret, final Context context) {
        // Until one of the init methods runs, gameId is 0 and the context and secret are null.
        mGameId = gameId;
        mGameSecret = gameSecret;
        // Keeps the application context rather than the passed one, so an Activity given here is
        // not retained.
        mAppContext = context.getApplicationContext();
        // Seeds the bundled achievement list only when the database has none. This keeps a list
        // already stored from a server fetch from being overwritten on every init.
        if (!MCGCDatabase.hasAchievementInfoList()) {
            MCGCAchievementInfo.loadFromResources();
        }
        MCGCLog.info(String.format("MCGC initialized successfully. VERSION: %s; BUILD: %s", "1.1.7", "7495"));
    }
    
    /**
     * Initializes the SDK with "read-only" permissions.
     * 
     * @param gameId game ID.
     * @param gameSecret game secret.
     * @param context application context.
     */
    public static void initWithReadPermissions(final int gameId, final String gameSecret, final Context context) {
        // The mode is set before init runs, so isReadOnly already reports it during
        // initialization.
        mReadOnly = true;
        init(gameId, gameSecret, context);        
    }

    /**
     * Initializes the SDK in a "write" mode.
     * 
     * @param gameId game ID.
     * @param gameSecret game secret.
     * @param context application context.
     */
    public static void initWithWritePermissions(final int gameId, final String gameSecret, final Context context) {
        mReadOnly = false;
        init(gameId, gameSecret, context);
    }

    /**
     * Checks for the current permissions mode.
     * 
     * @return true if SDK was initialized with "read-only" permissions; false otherwise.
     */
    static boolean isReadOnly() {
        return mReadOnly;
    }
    
    /**
     * Loads info about all achievements which can be reached in the game from the server in background.
     * 
     * @param userCallback Callback to be invoked on the main thread upon the operation is completed. Resource's loading error can be examined via this callback.
     */
    public static void loadResources(final ResourcesLoadedCallback userCallback) {
        // The helper is built on the calling thread from appContext(), so init must have run
        // first. userCallback must be non-null; it is invoked without a check.
        final ResourcesLoadedCallbackUiHelper callback = new ResourcesLoadedCallbackUiHelper(userCallback);
        MCGCThreadUtil.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                // Runs on a background thread. Only MCGCException reaches the callback; any other
                // exception thrown here does not.
                try {
                    MCGCAchievementInfo.loadFromServerSync();
                    callback.onLoaded(null);
                } catch (MCGCException e) {
                    callback.onLoaded(e);
                }
            }
        });
    }

    /**
     * Resets the current application context to a new value.
     * 
     * @param context new context.
     */
    static void setAppContext(Context context) {
        mAppContext = context.getApplicationContext();
    }

    /**
     * Callback helper for user callback
     */
    private static class ResourcesLoadedCallbackUiHelper implements ResourcesLoadedCallback {
        private final ResourcesLoadedCallback mCallback;
        private final Handler mMainHandler;

        ResourcesLoadedCallbackUiHelper(ResourcesLoadedCallback callback) {
            mCallback = callback;
            mMainHandler = new Handler(appContext().getMainLooper());
        }

        @Override
        public void onLoaded(final MCGCException error) {
            // The result is always delivered on the main looper, whatever thread calls onLoaded.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onLoaded(error);
                }
            });
        }
    }
}
