/*
 * Records the calls that the Java side makes to the engine's native callbacks. Robolectric
 * shadows, which each test class lists in its @Config, replace those callbacks. Each shadow
 * appends one array per call to the shared CALLS list, with the record name at index 0 and the
 * arguments after it in the callback's order. Tests pull records by name with next, which waits,
 * because a callback may arrive after the request has returned.
 */
package com.my.mcsocial;

import static com.my.mcgc.GameCenterTestBase.await;

import com.my.mcgc.MCGCAchievementGlobalProgress;
import com.my.mcgc.MCGCException;
import com.my.mcgc.MCGameCenterCpp.SaveCpp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the engine: shadows of the bridges' native callbacks record each call, its name
 * first, then its arguments.
 */
public class NativeCalls {
    /**
     * A CopyOnWriteArrayList lets shadows append from any thread while next iterates over a
     * snapshot, without ConcurrentModificationException. The list is static, so MCSocialCppTest
     * clears it in setUp.
     */
    public static final List<Object[]> CALLS = new CopyOnWriteArrayList<>();

    /**
     * Keeps the array exactly as passed, so call[0] is the record name the shadow gave.
     */
    static void add(Object... call) {
        CALLS.add(call);
    }

    /** Waits for the first recorded call of that name, removes it and returns its arguments. */
    public static Object[] next(String name) throws InterruptedException {
        // The lambda can capture only effectively final locals, so a one-element array carries the
        // match out of it.
        Object[][] found = new Object[1][];
        await(() -> {
            for (Object[] call : CALLS) {
                // Arrays compare by identity, so remove takes out this exact record. It returns
                // false if the record is already gone, so one record is never handed to two
                // callers.
                if (call[0].equals(name) && CALLS.remove(call)) {
                    found[0] = call;
                    return true;
                }
            }
            return false;
        });
        // found[0] is set only when the lambda finds and removes a match.
        return found[0];
    }

    /**
     * Each method replaces the MCSocialCpp native callback with the same signature. The record
     * names here are the ones MCSocialCppTest passes to next.
     */
    @Implements(className = "com.my.mcsocial.MCSocialCpp")
    public static class SocialCpp {
        @Implementation protected static void onLoginSuccess(int socialId) { add("login", socialId); }
        @Implementation protected static void onLoginError(int socialId, MCSocialException ex) { add("loginError", socialId, ex); }
        @Implementation protected static void onCurrentUserSuccess(int socialId, MCSUser user) { add("currentUser", socialId, user); }
        @Implementation protected static void onUserSuccess(int socialId, MCSUser user) { add("user", socialId, user); }
        @Implementation protected static void onUsersSuccess(int socialId, List<MCSUser> users) { add("users", socialId, users); }
        @Implementation protected static void onFriendsIdsSuccess(int socialId, List<String> ids) { add("friends", socialId, ids); }
        /**
         * Puts the invite id at index 2 and the invited user ids at index 3.
         */
        @Implementation protected static void onInviteSuccess(int socialId, String id, List<String> userIds) { add("invite", socialId, id, userIds); }
        @Implementation protected static void onPostSuccess(int socialId, String postId) { add("post", socialId, postId); }
        @Implementation protected static void onPostDialogSuccess(int socialId, String postId) { add("postDialog", socialId, postId); }
        @Implementation protected static void onFacebookOpenGraphSuccess(String requestId) { add("openGraph", requestId); }
        @Implementation protected static void onFacebookOpenGraphGiftSuccess(String requestId) { add("gift", requestId); }
        @Implementation protected static void onFacebookOpenGraphCheckGiftsSuccess(String data) { add("gifts", data); }
        @Implementation protected static void onFacebookDeleteRequestSuccess(String requestId) { add("deleted", requestId); }
        @Implementation protected static void onTwitterIdsSuccess(boolean followers, List<String> ids) { add("twitter", followers, ids); }
        @Implementation protected static void onGamesAchievementListSuccess(List<MCSAchievement> list) { add("achievements", list); }
        @Implementation protected static void onGamesAchievementActionSuccess(int action, String id) { add("action", action, id); }
        @Implementation protected static void onGamesLeaderboardListSuccess(List<MCSLeaderboard> list) { add("leaderboards", list); }
        /**
         * The cursor at index 4 is the string that tests later pass to gamesGetMoreScores.
         */
        @Implementation protected static void onGamesScoreListSuccess(String id, int type, List<MCSLeaderboardScore> scores, String cursor) { add("scores", id, type, scores, cursor); }
        @Implementation protected static void onGamesCurrentPlayerScoreSuccess(MCSLeaderboardScore score) { add("score", score); }
        @Implementation protected static void onGamesSubmitScoreSuccess(String id, long score) { add("submitted", id, score); }
    }

    /**
     * Records each download under "image": network id, URL and the image as a string, which is
     * empty when the download failed.
     */
    @Implements(className = "com.my.mcsocial.MCSocialImageLoader")
    public static class ImageLoader {
        @Implementation protected static void onImageDownloaded(int socialId, String url, String image) { add("image", socialId, url, image); }
    }

    /**
     * The three save callbacks record the save, the error and the id, in that order.
     */
    @Implements(className = "com.my.mcgc.MCGameCenterCpp")
    public static class GameCenterCpp {
        @Implementation protected static void onSessionAuthorized(MCGCException ex, int id) { add("authorized", ex, id); }
        @Implementation protected static void onAchievementGlobalProgress(List<MCGCAchievementGlobalProgress> list, MCGCException ex) { add("global", list, ex); }
        @Implementation protected static void onSaveCommitted(SaveCpp save, MCGCException ex, int id) { add("committed", save, ex, id); }
        @Implementation protected static void onSaveUpdated(SaveCpp save, MCGCException ex, int id) { add("updated", save, ex, id); }
        @Implementation protected static void onSaveForceCommitted(SaveCpp save, MCGCException ex, int id) { add("forced", save, ex, id); }
    }

    /**
     * Records each MRGServiceCpp callback under a short name, e.g. onPurchaseFail becomes
     * purchaseFail with the SKU and the answer.
     */
    @Implements(className = "ru.pelraro.mrgservice.MRGServiceCpp")
    public static class Mrgs {
        @Implementation protected static void onLoadServerDataDidFinished(String json) { add("serverData", json); }
        @Implementation protected static void onLoadPromoBannersDidFinished(String json) { add("promoBanners", json); }
        @Implementation protected static void onLoadProductsDidFinished(List<?> products) { add("products", products); }
        @Implementation protected static void onPurchaseFail(String sku, String answer) { add("purchaseFail", sku, answer); }
        @Implementation protected static void onReceivedNotification(int id, String title, String message, boolean local) { add("push", id, title, message, local); }
        @Implementation protected static void onMyComSupportTicketResponse(boolean unread) { add("tickets", unread); }
        @Implementation protected static void onMyComSupportClose() { add("supportClose"); }
        @Implementation protected static void onAdmanLoadComplete(int type, boolean hasAdvert) { add("admanLoad", type, hasAdvert); }
        @Implementation protected static void onAdmanViewComplete(int type) { add("admanView", type); }
    }

    @Implements(className = "com.my.heroesofutopia.UtilsCpp")
    public static class Utils {
        /**
         * Records reloadGame with no arguments, so a test can only see that a reload was
         * requested.
         */
        @Implementation protected static void reloadGameNative() { add("reloadGame"); }
    }
}
