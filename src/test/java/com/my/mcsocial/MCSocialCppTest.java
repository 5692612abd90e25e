/*
 * Drives MCSocialCpp and MCSocialImageLoader through the static entry points the engine calls,
 * using numeric network ids, and checks the callbacks they make back. NativeCalls shadows those
 * callbacks and records each one as a name followed by its arguments; next(name) waits for the
 * first such record and removes it. setUp empties the record list and registers the test activity.
 * Tests that end with CALLS.isEmpty() also show that calls expected to produce nothing left no
 * record.
 */
package com.my.mcsocial;

import static com.my.mcsocial.FacebookTest.request;
import static com.my.mcsocial.GoogleGamesTest.players;
import static com.my.mcsocial.NativeCalls.CALLS;
import static com.my.mcsocial.NativeCalls.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Base64;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Calls the bridges as the engine does and reads the native callbacks they make. */
@Config(shadows = {NativeCalls.SocialCpp.class, NativeCalls.ImageLoader.class})
public class MCSocialCppTest extends SocialTestBase {
    // setup() takes the activity through create, start and resume, so onCreate in setUp registers
    // a live activity.
    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void setUp() {
        CALLS.clear();
        MCSocialCpp.init(RuntimeEnvironment.getApplication());
        MCSocialCpp.onCreate(mActivity);
    }

    // Index 1 of a login record is the network id, so this checks that success came for the id
    // that was asked for.
    private static void login(int socialId) throws InterruptedException {
        MCSocialCpp.login(socialId);
        assertEquals(socialId, next("login")[1]);
    }

    @Test
    public void loginLogoutAndTheActivityHooks() throws Exception {
        assertSame(mActivity, MCSLifecycle.currentActivity());
        MCSocialCpp.onStop(mActivity);
        assertNull(MCSLifecycle.currentActivity());
        MCSocialCpp.onStart(mActivity);
        assertSame(mActivity, MCSLifecycle.currentActivity());

        // Id 9 is expected to produce no callback at all. Nothing is read for it, and the closing
        // isEmpty check would fail if it had recorded anything.
        MCSocialCpp.login(9);
        MCSocialCpp.getCurrentUser(9);
        login(4);
        assertTrue(MCSocialCpp.isLoggedIn(4));
        assertEquals("u1", MCSocialCpp.getAuthInfo(4).getUserId());
        // Logout records no callback. Afterwards id 4 reports the same logged-out state as 9,
        // which was never logged in.
        MCSocialCpp.logout(4);
        assertFalse(MCSocialCpp.isLoggedIn(4));
        assertFalse(MCSocialCpp.isLoggedIn(9));
        assertNull(MCSocialCpp.getAuthInfo(9));
        assertTrue(CALLS.isEmpty());
    }

    @Test
    public void usersInvitesAndPosts() throws Exception {
        login(3);
        // All six requests go out before any result is read. next() matches records by name, so
        // the order in which answers arrive does not matter.
        MCSocialCpp.getCurrentUser(3);
        MCSocialCpp.getUser(3, "u2");
        MCSocialCpp.getUsers(3, Arrays.asList("u3", "u2"));
        MCSocialCpp.getFriendsIds(3);
        MCSocialCpp.sendInvite(3, new MCSInvite("Help", "Send me wood", Arrays.asList("u2")));
        MCSocialCpp.postOnWall(3, new MCSPost("Victory", "I won", null, null));
        // In user records the payload is at index 2; in invite records index 2 is the invite id
        // and index 3 holds the invited ids.
        assertEquals("Alex Ranger", ((MCSUser) next("currentUser")[2]).getFullName());
        assertEquals("u2", ((MCSUser) next("user")[2]).getId());
        assertEquals("u3", ((List<MCSUser>) next("users")[2]).get(0).getId());
        assertEquals(Arrays.asList("u2", "u3"), next("friends")[2]);
        assertEquals(Arrays.asList("u2"), next("invite")[3]);
        assertNotNull(next("post")[2]);

        // The post goes out only when the dialog's positive button is clicked, and that click
        // records postDialog with the network id.
        MCSocialCpp.postOnWallDialog(3, new MCSPost("Victory", "I won", null, null));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(3, next("postDialog")[1]);
    }

    @Test
    public void facebookGiftsOpenGraphAndTwitterIds() throws Exception {
        login(1);
        // The request id from the gift record is looked for in the raw data of a gift check, then
        // deleted. A second check returns the empty JSON array "[]".
        MCSocialCpp.facebookOpenGraphGift(request("title", "Gift", "message", "Wood", "objectId", "wood", "userIds", "u1"));
        String gift = (String) next("gift")[1];
        MCSocialCpp.facebookCheckOpenGraphGifts();
        assertTrue(((String) next("gifts")[1]).contains(gift));
        MCSocialCpp.facebookDeleteRequestWithId(gift);
        assertEquals(gift, next("deleted")[1]);
        MCSocialCpp.facebookCheckOpenGraphGifts();
        assertEquals("[]", next("gifts")[1]);
        MCSocialCpp.facebookOpenGraphTimeline(request("action", "build"));
        assertNotNull(next("openGraph")[1]);

        login(2);
        MCSocialCpp.twitterGetFollowersIds();
        // subList(1, 3) drops the record name and keeps the flag and the ids; true marks followers
        // and false marks followings.
        assertEquals(Arrays.asList(true, Arrays.asList("u2")), Arrays.asList(next("twitter")).subList(1, 3));
        MCSocialCpp.twitterGetFollowingsIds();
        assertEquals(Arrays.asList(false, Arrays.asList("u2", "u3")), Arrays.asList(next("twitter")).subList(1, 3));
    }

    @Test
    public void gamesSignInAchievementsAndScreens() throws Exception {
        // With no prior sign-in, passing false records loginError with the exception at index 2;
        // passing true then signs in.
        MCSocialCpp.gamesLogin(7, false);
        assertTrue(next("loginError")[2] instanceof MCSNotLoggedInException);
        MCSocialCpp.gamesLogin(7, true);
        assertEquals(7, next("login")[1]);
        MCSocialCpp.gamesGetAchievementList(false);
        assertEquals(3, ((List<?>) next("achievements")[1]).size());
        // Action n is applied to ids[n - 1] with n * 10 steps, e.g. action 4 sends 40 to
        // hundred_battles, and each must answer with its own action number and id. Action 5 below
        // must record nothing, which the isEmpty check after the reload confirms.
        String[] ids = {"first_victory", "hidden_valley", "hundred_battles", "hundred_battles"};
        for (int action = 1; action <= 4; ++action) {
            MCSocialCpp.gamesAchievementAction(action, ids[action - 1], action * 10);
            assertEquals(Arrays.asList(action, ids[action - 1]), Arrays.asList(next("action")).subList(1, 3));
        }
        MCSocialCpp.gamesAchievementAction(5, "first_victory", 0);
        MCSocialCpp.gamesGetAchievementList(true);
        List<MCSAchievement> list = (List<MCSAchievement>) next("achievements")[1];
        // After the reload, first_victory shows unlocked, hidden_valley revealed, and the third
        // entry holds 40 steps, the last value sent to it.
        assertEquals(MCSAchievement.STATE_UNLOCKED, list.get(0).getState());
        assertEquals(MCSAchievement.STATE_REVEALED, list.get(1).getState());
        assertEquals(40, list.get(2).getCurrentSteps());
        assertTrue(CALLS.isEmpty());

        MCSocialCpp.gamesShowAchievements();
        MCSocialCpp.gamesShowLeaderboard("glory");
        MCSocialCpp.gamesShowLeaderboard(null);
        // Robolectric returns started activities newest first, so the intents are read as the
        // null-id leaderboard screen, then glory, then achievements.
        assertEquals(MCSGoogleGamesLeaderboards.ACTION_VIEW_LEADERBOARDS, shadowOf(mActivity).getNextStartedActivity().getAction());
        assertEquals("glory", shadowOf(mActivity).getNextStartedActivity().getStringExtra(MCSGoogleGamesLeaderboards.EXTRA_LEADERBOARD_ID));
        assertEquals(MCSGoogleGamesAchievements.ACTION_VIEW_ACHIEVEMENTS, shadowOf(mActivity).getNextStartedActivity().getAction());
    }

    @Test
    public void gamesLeaderboardsScoresAndCursors() throws Exception {
        MCSocialCpp.gamesLogin(7, true);
        next("login");
        MCSocialCpp.gamesGetLeaderboardList(false);
        assertEquals(2, ((List<?>) next("leaderboards")[1]).size());
        MCSocialCpp.gamesSubmitScore("glory", 700);
        assertEquals(Arrays.asList("glory", 700L), Arrays.asList(next("submitted")).subList(1, 3));

        // A scores record holds name, leaderboard id, type, score list and cursor. The cursor at
        // index 4 of this first page is reused by gamesGetMoreScores below.
        MCSocialCpp.gamesGetScores("glory", 1, MCSGoogleGamesLeaderboards.TIME_SPAN_ALL_TIME, MCSGoogleGamesLeaderboards.COLLECTION_PUBLIC, 2, false);
        Object[] top = next("scores");
        assertEquals(Arrays.asList("g2 1 900", "g1 2 700"), players(top[3]));
        // Type 2 with a limit of one returns only g1's row at rank 2, and the record carries the
        // type that was asked for.
        MCSocialCpp.gamesGetScores("glory", 2, MCSGoogleGamesLeaderboards.TIME_SPAN_ALL_TIME, MCSGoogleGamesLeaderboards.COLLECTION_PUBLIC, 1, false);
        Object[] centred = next("scores");
        assertEquals(Arrays.asList("glory", 2, Arrays.asList("g1 2 700")), Arrays.asList(centred[1], centred[2], players(centred[3])));
        // An unknown cursor produces no scores record. The next record read comes from the real
        // cursor, and the closing isEmpty check shows nothing extra was left.
        MCSocialCpp.gamesGetMoreScores("no such cursor", 2, MCSGoogleGamesLeaderboards.PAGE_NEXT);
        MCSocialCpp.gamesGetMoreScores((String) top[4], 2, MCSGoogleGamesLeaderboards.PAGE_NEXT);
        Object[] more = next("scores");
        // The next page holds ranks 3 and 4 and reports type 1, the type of the page its cursor
        // came from.
        assertEquals(Arrays.asList(1, Arrays.asList("g3 3 500", "g4 4 100")), Arrays.asList(more[2], players(more[3])));

        MCSocialCpp.gamesGetCurrentPlayerScore("glory", MCSGoogleGamesLeaderboards.TIME_SPAN_ALL_TIME, MCSGoogleGamesLeaderboards.COLLECTION_PUBLIC);
        assertEquals(2, ((MCSLeaderboardScore) next("score")[1]).getRank());
        assertTrue(CALLS.isEmpty());
    }

    @Test
    public void imagesArriveAsBase64() throws Exception {
        String url = "http://127.0.0.1:18930/avatars/g1.png";
        MCSocialImageLoader.downloadImage(MCSocial.FACEBOOK, url);
        // The image is fetched directly as well, so the callback's Base64 text can be compared
        // with an encoding of the same bytes.
        try (InputStream in = new URL(url).openStream()) {
            assertEquals(Arrays.asList(1, url, Base64.encodeToString(in.readAllBytes(), Base64.NO_WRAP)),
                    Arrays.asList(next("image")).subList(1, 4));
        }
        MCSocialImageLoader.downloadImage(MCSocial.GOOGLE_GAMES, url);
        Object[] games = next("image");
        assertEquals(7, games[1]);
        // Bytes 1 to 3 of the PNG file signature read "PNG", so this checks that the Google Games
        // download decodes to a PNG image.
        assertEquals("PNG", new String(Base64.decode((String) games[3], 0), 1, 3));
        // A URL that cannot be fetched still produces a callback, with an empty string as the
        // image.
        MCSocialImageLoader.downloadImage(MCSocial.MAILRU, "http://127.0.0.1:1/none.png");
        assertEquals("", next("image")[3]);
    }
}
