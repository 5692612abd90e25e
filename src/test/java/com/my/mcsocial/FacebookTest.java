/*
 * Checks two Facebook paths. Gift, request-deletion and Open Graph calls made with no signed-in
 * user must each fail with NOT_LOGGED_IN. App events sent through FBAppEventsCpp must reach
 * AppEventsLogger with their names, values and parameters.
 */
package com.my.mcsocial;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.facebook.appevents.AppEventsLogger;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FacebookTest extends SocialTestBase {

    /**
     * Reads the arguments in name, value pairs; an odd count throws ArrayIndexOutOfBoundsException
     * at the last name. For example, request("userIds", "u2") builds the map {userIds=u2}.
     */
    static MCSOpenGraphRequest request(String... namesAndValues) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return new MCSOpenGraphRequest(params);
    }

    @Test
    public void facebookCallsNeedALoggedInUser() throws Exception {
        // Each call gets its own Answer, because an Answer fails if it is answered twice.
        Answer[] answers = {new Answer(), new Answer(), new Answer(), new Answer()};
        FacebookHelper.sendGift(request("userIds", "u2"), answers[0]);
        FacebookHelper.checkGifts(answers[1]);
        FacebookHelper.deleteRequest("1", answers[2]);
        MCSFacebook.instance().publishOpenGraphTimeline(request("action", "build"), answers[3]);
        for (Answer answer : answers) {
            assertEquals(MCSocialException.NOT_LOGGED_IN, answer.error().getCode());
        }
    }

    @Test
    public void appEventsReachTheLogger() {
        // EVENTS is static, so it is cleared first; otherwise indices 0, 1 and 2 below would not
        // match the three events sent by this test.
        AppEventsLogger.EVENTS.clear();
        FBAppEventsCpp.onActivityCreate(Robolectric.buildActivity(Activity.class).setup().get());
        Map<String, String> strings = new HashMap<>();
        strings.put("level", "high");
        strings.put("hero", "archer");
        Map<String, Integer> integers = new HashMap<>();
        integers.put("level", 7);
        FBAppEventsCpp.customEvent("battle", strings, integers);
        // This event passes 2.5 as its value to sum and null integers, so only the string
        // parameters are checked on it.
        FBAppEventsCpp.customEvent("spend", 2.5, strings, null);
        FBAppEventsCpp.purchaseCompleted();

        AppEventsLogger.Event battle = AppEventsLogger.EVENTS.get(0);
        assertEquals(7, battle.params.getInt("level"));
        assertEquals("archer", battle.params.getString("hero"));
        AppEventsLogger.Event spend = AppEventsLogger.EVENTS.get(1);
        assertEquals(2.5, spend.valueToSum, 0);
        assertEquals("high", spend.params.getString("level"));
        assertEquals("fb_mobile_purchase", AppEventsLogger.EVENTS.get(2).name);
    }
}
