package com.my.mcgc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;

public class MCGCLeaderboardScoreTest extends GameCenterTestBase {

    @Test
    public void submitStoresAChangeWithASessionAndItReachesTheServer() throws Exception {
        assertFalse(MCGCLeaderboardScore.createForLeaderboard("arena").submit(10));
        MCGCSession session = startSession();
        long playerId = session.getCurrentPlayerId();
        assertTrue(MCGCLeaderboardScore.createForLeaderboard("arena").submit(500));
        MCGC.initWithReadPermissions(7, "secret", context);
        assertFalse(MCGCLeaderboardScore.createForLeaderboard("arena").submit(700));
        assertEquals(1, MCGCDatabase.getLeaderboardChanges(playerId).size());

        session.close();
        startSession();
        assertTrue(MCGCDatabase.getLeaderboardChanges(playerId).isEmpty());
        JSONArray scores = new MCGCRequest("leaderboard_scores").addParameter("code", "arena").execute().dataAsArray();
        assertEquals(1, scores.length());
        assertEquals(playerId, scores.getJSONObject(0).getLong("id"));
        assertEquals(500, scores.getJSONObject(0).getLong("value"));
    }
}
