package org.cocos2dx.lua;

import android.os.Bundle;

/**
 * This build's flavor values.
 */
public final class FlavorConfig {
    /**
     * The store this build is for; UtilsCpp compares it without case.
     */
    public static final String STORE = "google";

    /**
     * The Facebook app id, the same as the facebook section of mcsocial.json.
     */
    public static final String FB_APP_ID = "local-facebook-app";

    /**
     * MRGS's app id and secret key for this build.
     */
    public static final String MRGS_APP_ID = "local-mrgs-app";
    public static final String MRGS_SECRET_KEY = "local-mrgs-secret";

    /**
     * MRGS's own options and those of the SDKs it starts; this build sets none.
     */
    public static final Bundle MRGS_OPTIONS = new Bundle();
    public static final Bundle MRGS_SDK_OPTIONS = new Bundle();

    /**
     * The game center's game id and secret, which AppActivity initializes MCGC with.
     */
    public static final int MCGC_GAME_ID = 7;
    public static final String MCGC_GAME_SECRET = "local-mcgc-secret";

    private FlavorConfig() {}

    /**
     * The engine's number for STORE: 1 for Google Play.
     */
    public static int getStoreID() {
        return 1;
    }
}
