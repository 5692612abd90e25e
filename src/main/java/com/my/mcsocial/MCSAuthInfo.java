package com.my.mcsocial;

/**
 * The logged in user of a network and the access token the service gave.
 */
public class MCSAuthInfo {
    private final String mUserId;
    private final String mAccessToken;

    MCSAuthInfo(String userId, String accessToken) {
        mUserId = userId;
        mAccessToken = accessToken;
    }

    /**
     * Returns the user's id in the network.
     */
    public String getUserId() {
        return mUserId;
    }

    /**
     * Returns the token that the network's calls carry.
     */
    public String getAccessToken() {
        return mAccessToken;
    }
}
