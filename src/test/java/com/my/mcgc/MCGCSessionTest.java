/*
 * Tests the session life cycle. start signs the device in as a player named after its id, close
 * keeps that player for the next start, and closeAndClear makes the next start create a new
 * player. startWithSocial reports its result through its callback on the main thread.
 */
package com.my.mcgc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MCGCSessionTest extends GameCenterTestBase {

    @Test
    public void startSignsTheDeviceInAgainUntilClosedAndCleared() throws Exception {
        // The test keeps using this one object after each start, so it reflects the state of the
        // current session.
        MCGCSession session = MCGCSession.currentSession();
        assertFalse(session.isValid());
        assertNull(session.currentPlayer());

        startSession();
        long playerId = session.getCurrentPlayerId();
        assertEquals(playerId, session.currentPlayer().playerId());
        // A newly created player's name is "Player " followed by its id.
        assertEquals("Player " + playerId, session.currentPlayer().name());

        session.close();
        assertFalse(session.isValid());
        startSession();
        assertEquals(playerId, session.getCurrentPlayerId());

        session.closeAndClear();
        startSession();
        assertNotEquals(playerId, session.getCurrentPlayerId());
    }

    @Test
    public void startWithSocialReportsOnTheMainThread() throws Exception {
        MCGCAuthParams params = new MCGCAuthParams();
        params.socialId = 1;
        params.userId = "fb-user";
        params.accessToken = "fb-token";
        List<MCGCException> results = new ArrayList<>();
        MCGCSession.AuthorizeCallback callback = (session, ex) -> {
            // Checks the thread on every call of the callback, for both the success and the
            // refusal.
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            results.add(ex);
        };
        MCGCSession.startWithSocial(params, callback);
        await(() -> results.size() == 1);
        assertNull(results.get(0));
        assertTrue(MCGCSession.currentSession().isValid());

        // The server refuses a sign-in without a token; its error reaches the callback.
        MCGCSession.currentSession().close();
        // The refusal arrives with code 400 and leaves the session invalid.
        params.accessToken = null;
        MCGCSession.startWithSocial(params, callback);
        await(() -> results.size() == 2);
        assertEquals(400, results.get(1).code());
        assertFalse(MCGCSession.currentSession().isValid());
    }
}
