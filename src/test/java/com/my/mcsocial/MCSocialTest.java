/*
 * Covers shared MCSocial behaviour across several networks against the seeded server: logout,
 * profiles and birth dates, VK avatar sizes, service errors, wall posts and the post dialog,
 * invites and game requests, and group membership. Each test logs a network in with loggedIn,
 * makes calls that report to an Answer, and reads the result with value() or error(), which wait
 * for the single callback.
 */
package com.my.mcsocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MCSocialTest extends SocialTestBase {

    @Test
    public void afterLogoutCallsNeedALogin() throws Exception {
        MCSMailRu mailRu = loggedIn(MCSMailRu.instance());
        assertFalse(mailRu.getAuthInfo().getAccessToken().isEmpty());
        mailRu.logout();
        assertNull(mailRu.getAuthInfo());
        Answer answer = new Answer();
        // After logout, a call fails through its callback with MCSNotLoggedInException.
        mailRu.getCurrentUser(answer);
        assertTrue(answer.error() instanceof MCSNotLoggedInException);
    }

    @Test
    public void usersKeepTheirNetworkAndBirthDates() throws Exception {
        MCSOdnoklassniki social = loggedIn(MCSOdnoklassniki.instance());
        Answer me = new Answer();
        social.getCurrentUser(me);
        MCSUser user = me.value();
        // A user carries the id of the network that returned it.
        assertEquals(MCSocial.ODNOKLASSNIKI, user.getSocialId());
        assertEquals(1990, user.getBirthDate().getYear());
        Answer other = new Answer();
        social.getUser("u2", other);
        // A birth date without a year reports MCSDate.NO_YEAR as its year.
        assertEquals(MCSDate.NO_YEAR, other.<MCSUser>value().getBirthDate().getYear());
    }

    @Test
    public void vkUsersKeepTheirAvatarSizesAndBirthDates() throws Exception {
        Answer me = new Answer();
        loggedIn(MCSVKontakte.instance()).getCurrentUser(me);
        MCSUser ivan = me.value();
        assertTrue(ivan instanceof MCSVkUser);
        assertEquals("ivanp", ivan.getNick());
        assertEquals("male", ivan.getGender());
        assertEquals("Russia, Saint Petersburg", ivan.getLocation());
        assertEquals(3, ivan.getBirthDate().getMonth());
        assertEquals(1990, ivan.getBirthDate().getYear());
        // The requested size picks the avatar file: 50, 100 and 200 map to files of that size, and
        // 400, larger than all of them, maps to the max file.
        assertTrue(ivan.getAvatarUrl(50, 50).endsWith("101_50.png"));
        assertTrue(ivan.getAvatarUrl(100, 100).endsWith("101_100.png"));
        assertTrue(ivan.getAvatarUrl(200, 200).endsWith("101_200.png"));
        assertTrue(ivan.getAvatarUrl(400, 400).endsWith("101_max.png"));

        Answer other = new Answer();
        MCSVKontakte.instance().getUser("102", other);
        MCSUser olga = other.value();
        assertEquals("female", olga.getGender());
        assertEquals(MCSDate.NO_YEAR, olga.getBirthDate().getYear());
        // A user with only the 50 size gets that file even when 200 is asked for.
        assertTrue(olga.getAvatarUrl(200, 200).endsWith("102_50.png"));
    }

    @Test
    public void serviceErrorReachesOnError() throws Exception {
        Answer answer = new Answer();
        loggedIn(MCSMyCom.instance()).getUser("nobody", answer);
        // The service's error text reaches onError unchanged as the description.
        assertEquals("Unknown user: nobody", answer.error().getDescription());
    }

    @Test
    public void postsOnWalls() throws Exception {
        MCSFacebook facebook = loggedIn(MCSFacebook.instance());
        Answer own = new Answer();
        facebook.postOnWall(new MCSPost("Victory", "I won", null, null), own);
        Answer friend = new Answer();
        // A post with no title but with a link, placed on another user's wall, still succeeds, and
        // its id differs from the own-wall post.
        facebook.postOnUserWall(new MCSPost(null, "Join me", "http://127.0.0.1/", null), "u2", friend);
        assertNotEquals(own.<MCSPost>value().postId(), friend.<MCSPost>value().postId());
    }

    @Test
    public void postDialogPostsOnConfirmAndFailsOnCancel() throws Exception {
        // The post dialog needs a current activity, so one is registered with MCSLifecycle first.
        MCSLifecycle.onCreate(Robolectric.buildActivity(Activity.class).setup().get());
        MCSTwitter twitter = loggedIn(MCSTwitter.instance());
        Answer confirmed = new Answer();
        twitter.postOnWallDialog(new MCSPost("Victory", "I won", null, null), confirmed);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(confirmed.<MCSPost>value().postId().isEmpty());

        Answer cancelled = new Answer();
        // The negative button ends the call with a CANCELLED error instead of a post.
        twitter.postOnWallDialog(new MCSPost("Victory", "I won", null, null), cancelled);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(MCSocialException.CANCELLED, cancelled.error().getCode());
    }

    @Test
    public void invitesAndGameRequestsReachTheirRecipients() throws Exception {
        MCSOdnoklassniki social = loggedIn(MCSOdnoklassniki.instance());
        Answer request = new Answer();
        // A game request to two users and an invite to one each answer with their own recipients
        // and with distinct ids.
        social.sendGameRequest(new MCSInvite("Help", "Send me wood", Arrays.asList("u2", "u3")), request);
        Answer invite = new Answer();
        social.sendInvite(new MCSInvite("Play", "Come and play", Arrays.asList("u3")), invite);
        assertEquals(Arrays.asList("u2", "u3"), request.<MCSInvite>value().invitedUserIds());
        assertEquals(Arrays.asList("u3"), invite.<MCSInvite>value().invitedUserIds());
        assertNotEquals(request.<MCSInvite>value().inviteId(), invite.<MCSInvite>value().inviteId());
    }

    @Test
    public void joinAndLeaveGroup() throws Exception {
        MCSMailRu mailRu = loggedIn(MCSMailRu.instance());
        // Each pass checks membership and then flips it, joining when out and leaving when in, so
        // the expected states are out, in, out.
        for (boolean member : new boolean[] {false, true, false}) {
            Answer isMember = new Answer();
            mailRu.isGroupMember("guild", isMember);
            assertEquals(member, isMember.value());
            Answer change = new Answer();
            if (member) {
                mailRu.leaveGroup("guild", change);
            } else {
                mailRu.joinGroup("guild", change);
            }
            // Waits for the change to finish before the next membership check.
            change.value();
        }
    }
}
