/*
 * Defines the common client contract that each social network implementation fills in, plus
 * process-wide setup. init must run before the rest: it keeps the application context in a static
 * field, registers one ExternalSDK per supported network with the shared MCSConfig and then loads
 * configuration from a file. Network operations are asynchronous and report through the nested
 * callback interfaces, whose onSuccess carries the result and whose onError carries an
 * MCSocialException.
 */
package com.my.mcsocial;

import android.content.Context;

import java.util.List;

public abstract class MCSocial {

    /**
     * Returns null until init has run; same-package helpers such as the image loader's Google
     * Games path depend on it.
     */
    protected static Context getAppContext() {
        return mAppContext;
    }

    private static Context mAppContext;

    /**
     * Social network ids.
     */
    public static final int FACEBOOK = 1;
    /**
     * Each implementation reports one of these ids from socialId(); VK users, for example, are
     * built with VKONTAKTE.
     */
    public static final int TWITTER = 2;
    public static final int ODNOKLASSNIKI = 3;
    public static final int MAILRU = 4;
    public static final int VKONTAKTE = 5;
    /**
     * The numeric order does not follow declaration order: MY_COM is 8, while GOOGLE_PLUS and
     * GOOGLE_GAMES below are 6 and 7.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static final int MY_COM = 8;
    public static final int GOOGLE_PLUS = 6;
    public static final int GOOGLE_GAMES = 7;

    /**
     * Base callback for error reporting.
     */
    public interface ErrorCallback {
        /**
         * Passes the failing client along with the exception, letting one handler tell networks
         * apart.
         */
        void onError(MCSocial social, final MCSocialException exception);
    }

    public interface LoginCallback extends ErrorCallback {
        void onSuccess(MCSocial social);
    }

    public interface UserCallback extends ErrorCallback {
        void onSuccess(MCSocial social, MCSUser user);
    }

    public interface UserListCallback extends ErrorCallback {
        void onSuccess(MCSocial social, List<MCSUser> users);
    }

    public interface UserIdsCallback extends ErrorCallback {
        void onSuccess(MCSocial social, List<String> users);
    }

    public interface PostOnWallCallback extends ErrorCallback {
        void onSuccess(MCSocial social, MCSPost post);
    }

    public interface InviteCallback extends ErrorCallback {
        void onSuccess(MCSocial social, MCSInvite invite);
    }

    /**
     * This and the callbacks after it do not extend ErrorCallback and pass no MCSocial to either
     * method.
     */
    public interface GiftCallback {
        void onSuccess(MCSGift gift);

        void onError(final MCSocialException exception);
    }

    public interface GiftCheckCallback {
        void onSuccess(String results);

        void onError(final MCSocialException exception);
    }

    public interface DeleteRequestCallback {
        void onSuccess(String results);

        void onError(final MCSocialException exception);
    }

    public interface MCSGroupMemberCallback {
        void onSuccess(boolean isMember);

        void onError(final MCSocialException exception);
    }

    /**
     * Serves results with no payload, such as joining or leaving a group.
     */
    public interface MCSOperationCallback {
        void onSuccess();

        void onError(final MCSocialException exception);
    }

    public static void init(Context context) {
        // The null check makes repeated calls no-ops, so SDK registration and config loading
        // happen only on the first call.
        if (mAppContext == null) {
            // The application context is stored instead of the given one so that the static field
            // does not hold a short-lived context such as an activity.
            mAppContext = context.getApplicationContext();

            MCSConfig.instance().registerExternalSDK(new MCSFacebook.ExternalSDK());
            MCSConfig.instance().registerExternalSDK(new MCSTwitter.ExternalSDK());
            MCSConfig.instance().registerExternalSDK(new MCSOdnoklassniki.ExternalSDK());
            MCSConfig.instance().registerExternalSDK(new MCSMailRu.ExternalSDK());
            MCSConfig.instance().registerExternalSDK(new MCSVKontakte.ExternalSDK());
            MCSConfig.instance().registerExternalSDK(new MCSMyCom.ExternalSDK());
            // Runs after all six registrations and receives the caller's context, not the stored
            // application context.
            MCSConfig.instance().loadFromFile(context);

            MCSLog.i(String.format("MCSocial initialized successfully. VERSION: %s; BUILD: %s",
                    "1.4.1", "7925"));
        }
    }

    /**
     * True from the first init call onward, since mAppContext is only ever assigned there.
     */
    public static boolean isInitialized() {
        return mAppContext != null;
    }

    public abstract int socialId();

    public abstract MCSAuthInfo getAuthInfo();

    public abstract void login(MCSocial.LoginCallback callback);

    public abstract boolean isLoggedIn();

    public abstract void logout();

    public abstract void getCurrentUser(MCSocial.UserCallback callback);

    public abstract void getUser(String userId, MCSocial.UserCallback callback);

    public abstract void getUsers(List<String> userIds, MCSocial.UserListCallback callback);

    public abstract void getFriendsIds(MCSocial.UserIdsCallback callback);

    /**
     * Post message on social network wall.
     */
    public abstract void postOnWall(MCSPost message, MCSocial.PostOnWallCallback callback);

    public abstract void postOnWallDialog(MCSPost message, MCSocial.PostOnWallCallback callback);

    public abstract void postOnUserWall(MCSPost message, String userId, MCSocial.PostOnWallCallback callback);

    public abstract void sendGameRequest(MCSInvite invite, MCSocial.InviteCallback callback);

    /**
     * Use this method to send invite to a user
     *
     * @param invite   Invite dto that contains description of invite dialog
     * @param callback Callback to receive invitation result
     */
    public abstract void sendInvite(MCSInvite invite, MCSocial.InviteCallback callback);

    /**
     * Gift, gift-check and group operations report through the callbacks without a social
     * parameter.
     */
    public abstract void sendGift(MCSGift mcsGift, MCSocial.GiftCallback callback);

    public abstract void checkGifts(MCSocial.GiftCheckCallback callback);

    public abstract void isGroupMember(String groupId, MCSocial.MCSGroupMemberCallback callback);

    public abstract void joinGroup(String groupId, MCSocial.MCSOperationCallback callback);

    public abstract void leaveGroup(String groupId, MCSocial.MCSOperationCallback callback);

}
