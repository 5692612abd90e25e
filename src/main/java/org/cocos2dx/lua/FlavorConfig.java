package org.cocos2dx.lua;

/**
 * This build's flavor values.
 */
public final class FlavorConfig {
    /**
     * The Facebook app id, the same as the facebook section of mcsocial.json.
     */
    public static final String FB_APP_ID = "local-facebook-app";

    private FlavorConfig() {}
}
