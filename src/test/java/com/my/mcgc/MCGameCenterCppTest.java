/*
 * Tests MCGameCenterCpp, the static bridge the engine calls. The NativeCalls shadow records each
 * native callback, and next reads a recorded call by its name. Each recorded call is an array
 * whose later elements hold the result, the error and the number the engine passed with the
 * request, which comes back unchanged.
 */
package com.my.mcgc;

import static com.my.mcsocial.NativeCalls.CALLS;
import static com.my.mcsocial.NativeCalls.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.my.mcgc.MCGameCenterCpp.SaveCpp;
import com.my.mcsocial.NativeCalls;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** Calls the game center's bridge as the engine does and reads the native callbacks it makes. */
@Config(shadows = NativeCalls.GameCenterCpp.class)
public class MCGameCenterCppTest extends GameCenterTestBase {

    @Before
    public void setUp() {
        // CALLS is static and shared, so it is cleared before each test to hold only that test's
        // calls.
        CALLS.clear();
    }

    /**
     * Opens a session through the bridge, waits until it is valid and synced, and returns the
     * signed-in player's id.
     */
    private static long open() throws InterruptedException {
        MCGameCenterCpp.sessionOpen();
        await(MCGameCenterCpp::sessionIsValid);
        drain();
        return MCGameCenterCpp.sessionPlayer().playerId();
    }

    private static SaveCpp save(String description, String data) {
        SaveCpp save = new SaveCpp();
        save.name = "slot1";
        save.description = description;
        save.data = data;
        return save;
    }

    private static List<Object> saved(String callback) throws InterruptedException {
        Object[] call = next(callback);
        // Index 1 holds the SaveCpp, followed by the error and the request number. The returned
        // list is description, data, error and number.
        SaveCpp save = (SaveCpp) call[1];
        return Arrays.asList(save.description, save.data, call[2], call[3]);
    }

    @Test
    public void sessionsOpenCloseAndAuthorize() throws Exception {
        long player = open();
        MCGameCenterCpp.sessionClose(false);
        assertFalse(MCGameCenterCpp.sessionIsValid());
        // sessionClose(false) keeps the player for the next open, while sessionClose(true) clears
        // it so a new player signs in.
        assertEquals(player, open());
        MCGameCenterCpp.sessionClose(true);
        assertNotEquals(player, open());

        MCGameCenterCpp.sessionClose(false);
        MCGCAuthParams params = new MCGCAuthParams();
        params.socialId = 1;
        params.userId = "fb-user";
        params.accessToken = "fb-token";
        MCGameCenterCpp.sessionOpenWithParams(params, 5);
        // The authorized call carries null at index 1 and the passed 5 at index 2.
        assertEquals(Arrays.asList(null, 5), Arrays.asList(next("authorized")).subList(1, 3));
    }

    @Test
    public void achievementsAreReportedAndTheirGlobalProgressLoaded() throws Exception {
        open();
        MCGameCenterCpp.achievementReport("first_victory", 100);
        // Through the bridge, an unknown id stores no progress row, whereas report called directly
        // stored not_listed.
        MCGameCenterCpp.achievementReport("no_such", 100);
        assertEquals(1, MCGCDatabase.readAchievementProgress("first_victory").count());
        assertNull(MCGCDatabase.readAchievementProgress("no_such"));
        MCGameCenterCpp.achievementLoadGlobalProgress();
        Object[] global = next("global");
        // Global progress lists the three bundled achievements, with a null error.
        assertEquals(3, ((List<?>) global[1]).size());
        assertNull(global[2]);
    }

    @Test
    public void savesAreCommittedUpdatedAndForced() throws Exception {
        open();
        MCGameCenterCpp.saveCommit(save("first", "1"), 1);
        assertEquals(Arrays.asList("first", "1", null, 1), saved("committed"));
        // A fresh save that a plain commit would refuse as outdated is accepted by
        // saveForceCommit.
        MCGameCenterCpp.saveForceCommit(save("second", "2"), 2);
        assertEquals(Arrays.asList("second", "2", null, 2), saved("forced"));
        // saveUpdate reads back the forced save, and the three callbacks return the request
        // numbers 1, 2 and 3.
        MCGameCenterCpp.saveUpdate("slot1", 3);
        assertEquals(Arrays.asList("second", "2", null, 3), saved("updated"));
    }
}
