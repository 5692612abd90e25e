/*
 * Tests leaderboard scores. submit returns whether a change was stored, which needs both a session
 * and write permissions, and stored changes are sent when a session starts. Loaded leaderboards
 * come in the order ALL, DAILY, WEEKLY, MONTHLY, and scores are ranked by value. A stopped server
 * makes loadScores report NETWORK_ERROR.
 */
package com.my.mcgc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MCGCLeaderboardScoreTest extends GameCenterTestBase {

    @Test
    public void submitStoresAChangeWithASessionAndItReachesTheServer() throws Exception {
        // Without a session, submit stores nothing and returns false.
        assertFalse(MCGCLeaderboardScore.createForLeaderboard("arena").submit(10));
        MCGCSession session = startSession();
        long first = session.getCurrentPlayerId();
        assertTrue(MCGCLeaderboardScore.createForLeaderboard("arena").submit(500));
        assertTrue(MCGCLeaderboardScore.createForLeaderboard("arena").submit(300));
        // In read mode, submit returns false and adds no change, so only the two earlier changes
        // remain.
        MCGC.initWithReadPermissions(7, "secret", context);
        assertFalse(MCGCLeaderboardScore.createForLeaderboard("arena").submit(700));
        assertEquals(2, MCGCDatabase.getLeaderboardChanges(first).size());
        MCGC.initWithWritePermissions(7, "secret", context);
        session.close();
        startSession();
        // Starting the session again syncs and removes the first player's changes.
        assertTrue(MCGCDatabase.getLeaderboardChanges(first).isEmpty());

        // After closeAndClear, the next startSession signs in a new player. The same session
        // object keeps serving as the current session, so the later close calls on it still apply.
        session.closeAndClear();
        long second = startSession().getCurrentPlayerId();
        assertTrue(MCGCLeaderboardScore.createForLeaderboard("arena").submit(600));
        session.close();
        startSession();

        List<MCGCLeaderboard> leaderboards = new ArrayList<>();
        MCGCLeaderboard.load((list, error) -> leaderboards.addAll(list));
        await(() -> !leaderboards.isEmpty());
        assertEquals(4, leaderboards.size());
        assertEquals(MCGCLeaderboardType.ALL, leaderboards.get(0).type());
        assertEquals(MCGCLeaderboardType.DAILY, leaderboards.get(1).type());
        assertEquals(MCGCLeaderboardType.WEEKLY, leaderboards.get(2).type());
        assertEquals(MCGCLeaderboardType.MONTHLY, leaderboards.get(3).type());

        List<MCGCLeaderboardScore> scores = new ArrayList<>();
        leaderboards.get(0).loadScores((list, error) -> scores.addAll(list));
        await(() -> !scores.isEmpty());
        // Two players are ranked by value: the second player's 600 comes first, and the first
        // player's 500 (not 300) comes second.
        assertEquals(2, scores.size());
        assertEquals(second, scores.get(0).playerId());
        assertEquals(600, scores.get(0).value());
        assertEquals(1, scores.get(0).rank());
        assertEquals(first, scores.get(1).playerId());
        assertEquals(500, scores.get(1).value());
        assertEquals(2, scores.get(1).rank());
        // receivedTime is a unix timestamp in seconds, within a minute of now.
        assertTrue(Math.abs(MCGCUtils.unixTimestamp() - scores.get(1).receivedTime()) < 60);
        assertEquals("arena", scores.get(1).leaderboardId());
    }

    @Test
    public void anUnreachableServerReachesTheCallbacksAsAnError() throws Exception {
        List<MCGCLeaderboard> leaderboards = new ArrayList<>();
        MCGCLeaderboard.load((list, error) -> leaderboards.addAll(list));
        await(() -> !leaderboards.isEmpty());
        server.stop();
        List<MCGCException> errors = new ArrayList<>();
        leaderboards.get(0).loadScores((list, error) -> {
            assertNull(list);
            errors.add(error);
        });
        await(() -> !errors.isEmpty());
        assertEquals(MCGCException.NETWORK_ERROR, errors.get(0).code());
        // Starts a server again so that tearDownGameCenter has a running server to stop.
        server = startServer(bundledAchievements());
    }
}
