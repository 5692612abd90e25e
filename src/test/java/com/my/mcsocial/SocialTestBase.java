/*
 * Each test gets a fresh server and has every network singleton logged out, so no session from an
 * earlier test carries over. loggedIn and the Answer recorders turn the library's callbacks into
 * blocking reads: value() for results and error() for failures.
 */
package com.my.mcsocial;

import static com.my.mcgc.GameCenterTestBase.await;
import static com.my.mcgc.GameCenterTestBase.read;
import static org.junit.Assert.assertNull;

import java.net.URI;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SocialServer;

/**
 * Starts the stand-in social service on the configured address with the bundled seed, initializes
 * MCSocial, and logs every network out for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SocialTestBase {
    /**
     * Created in setUpSocial and stopped in tearDownSocial, so no server outlives a single test.
     */
    private SocialServer mServer;

    @Before
    public void setUpSocial() throws Exception {
        JSONObject config = new JSONObject(read("src/main/assets/mcsocial.json"));
        // The port is taken from the facebook URL in the bundled config, so the server listens at
        // the address that config names.
        int port = URI.create(config.getJSONObject("facebook").getString("url")).getPort();
        mServer = new SocialServer(port, new JSONObject(read("stubs/standin/social-seed.json")));
        MCSocial.init(RuntimeEnvironment.getApplication());
        // instance() returns the same objects in every test, so all seven are logged out here to
        // start each test without a session.
        for (MCSocial social : new MCSocial[] {MCSFacebook.instance(), MCSTwitter.instance(),
                MCSOdnoklassniki.instance(), MCSMailRu.instance(), MCSVKontakte.instance(), MCSMyCom.instance(),
                MCSGoogleGames.instance()}) {
            social.logout();
        }
    }

    @After
    public void tearDownSocial() {
        // Stopping the server frees the port for the next test's server.
        mServer.stop();
    }

    /** Logs the network in and waits until it is. */
    static <T extends MCSocial> T loggedIn(T social) throws InterruptedException {
        Answer answer = new Answer();
        social.login(answer);
        // value() throws an AssertionError if login reported an error, so a setup failure shows up
        // as a test failure.
        answer.value();
        return social;
    }

    /** Keeps what a call answers. */
    static class Answer implements MCSocial.LoginCallback, MCSocial.UserCallback,
            MCSocial.PostOnWallCallback, MCSocial.InviteCallback, MCSocial.GiftCallback, MCSocial.GiftCheckCallback,
            MCSocial.DeleteRequestCallback, MCSocial.MCSGroupMemberCallback, MCSocial.MCSOperationCallback,
            MCSFacebook.OpenGraphCallback, FacebookHelper.CheckGiftCallback, FacebookHelper.DeleteRequestCallback {
        private boolean mDone;
        private Object mValue;
        private MCSocialException mError;

        /** Waits for the answer and returns its value; fails on an error. */
        @SuppressWarnings("unchecked")
        <T> T value() throws InterruptedException {
            await(() -> mDone);
            if (mError != null) {
                // Keeps the library's exception as the cause, so its code and stack trace appear
                // in the failure.
                throw new AssertionError(mError.getDescription(), mError);
            }
            return (T) mValue;
        }

        /** Waits for the answer and returns its error. */
        MCSocialException error() throws InterruptedException {
            await(() -> mDone);
            // An error answer must not also carry a value, so reading a success through error()
            // fails here.
            assertNull(mValue);
            return mError;
        }

        void done(Object value, MCSocialException error) {
            // A callback that fires twice is caught at once as a failure, instead of silently
            // overwriting the first answer.
            if (mDone) {
                throw new AssertionError("answered twice");
            }
            mDone = true;
            mValue = value;
            mError = error;
        }

        @Override public void onSuccess(MCSocial social) { done(social, null); }
        @Override public void onSuccess(MCSocial social, MCSUser user) { done(user, null); }
        @Override public void onSuccess(MCSocial social, MCSPost post) { done(post, null); }
        @Override public void onSuccess(MCSocial social, MCSInvite invite) { done(invite, null); }
        @Override public void onSuccess(MCSGift gift) { done(gift, null); }
        @Override public void onSuccess(String result) { done(result, null); }
        @Override public void onSuccess(boolean isMember) { done(isMember, null); }
        /**
         * A success with no result records true rather than null, so reading it with error() fails
         * the assertNull check instead of returning a null error.
         */
        @Override public void onSuccess() { done(true, null); }
        @Override public void onSuccess(MCSOpenGraphRequest request) { done(request, null); }
        @Override public void onError(MCSocial social, MCSocialException exception) { done(null, exception); }
        @Override public void onError(MCSocialException exception) { done(null, exception); }
    }

    /** Keeps the users a call answers. */
    static class Users extends Answer implements MCSocial.UserListCallback {
        /**
         * Kept as a separate class because onSuccess(MCSocial, List<MCSUser>) and the ids
         * callback's onSuccess(MCSocial, List<String>) erase to the same signature and cannot both
         * be implemented in one class.
         */
        @Override public void onSuccess(MCSocial social, List<MCSUser> users) { done(users, null); }
    }

    /** Keeps the user ids a call answers. */
    static class Ids extends Answer implements MCSocial.UserIdsCallback {
        @Override public void onSuccess(MCSocial social, List<String> ids) { done(ids, null); }
    }
}
