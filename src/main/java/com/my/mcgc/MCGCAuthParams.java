package com.my.mcgc;

/**
 * A social network account to sign in with, as the engine fills it.
 */
public class MCGCAuthParams {
    /**
     * The social network's id.
     */
    public int socialId;
    /**
     * The user's id in the social network.
     */
    public String userId;
    /**
     * The social network's access token of the user.
     */
    public String accessToken;
}
