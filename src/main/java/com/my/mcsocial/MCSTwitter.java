package com.my.mcsocial;

/**
 * Twitter, against its service.
 */
public class MCSTwitter extends MCSNetwork {
    private static final MCSTwitter mInstance = new MCSTwitter();

    private MCSTwitter() {
        super(TWITTER);
    }

    /**
     * Returns the one instance.
     */
    public static MCSTwitter instance() {
        return mInstance;
    }

    /**
     * Answers the ids of the logged in user's followers.
     */
    public void getFollowersIds(UserIdsCallback callback) {
        getIds("followers", callback);
    }

    /**
     * Answers the ids of the users the logged in user follows.
     */
    public void getFollowingsIds(UserIdsCallback callback) {
        getIds("followings", callback);
    }

    /**
     * The network's entry in MCSConfig: its section "twitter" of mcsocial.json.
     */
    public static class ExternalSDK extends MCSConfig.ExternalSDK {
        public ExternalSDK() {
            super("twitter", mInstance);
        }
    }
}
