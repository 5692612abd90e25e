/*
 * Tests how reported achievement progress reaches the local database and the per-player change
 * history, and how it reaches the server when a session synchronizes. Also tests how load and
 * mergeWith reconcile local and server progress, and how global progress counts players. A report
 * of 100 completes an achievement and raises its count. The tests read the database directly
 * through MCGCDatabase and read the server through raw MCGCRequest calls.
 */
package com.my.mcgc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class MCGCAchievementProgressTest extends GameCenterTestBase {

    /**
     * Builds a progress object without reporting it, so it reaches only whatever the caller passes
     * it to: the database writer or mergeWith.
     */
    private static MCGCAchievementProgress progress(String achievementId, int progress, int count) {
        MCGCAchievementProgress p = MCGCAchievementProgress.createForAchievement(achievementId);
        p.setProgress(progress);
        p.setCount(count);
        return p;
    }

    private static MCGCAchievementProgress find(List<MCGCAchievementProgress> list, String achievementId) {
        for (MCGCAchievementProgress p : list) {
            if (achievementId.equals(p.achievementId())) {
                return p;
            }
        }
        return null;
    }

    /** The player's progress as the server holds it. */
    private static JSONObject serverProgress(String achievementId) throws Exception {
        // Asks the server directly for achievement_list. Each entry's user_data maps player ids,
        // as strings, to that player's progress, so a player with no progress gives null.
        JSONArray list = new MCGCRequest("achievement_list").execute().dataAsArray();
        String playerKey = String.valueOf(MCGCSession.currentSession().getCurrentPlayerId());
        for (int i = 0; i < list.length(); ++i) {
            if (achievementId.equals(list.getJSONObject(i).getString("code"))) {
                return list.getJSONObject(i).getJSONObject("user_data").optJSONObject(playerKey);
            }
        }
        return null;
    }

    @Test
    public void reportKeepsProgressCountAndUnlockTime() {
        MCGCAchievementProgress victory = MCGCAchievementProgress.createForAchievement("first_victory");
        // A lower report after 50 does not lower the stored progress. Nothing below 100 completes,
        // so count and unlockTime stay 0.
        victory.report(50);
        victory.report(30);
        MCGCAchievementProgress stored = MCGCDatabase.readAchievementProgress("first_victory");
        assertEquals(50, stored.progress());
        assertEquals(0, stored.count());
        assertEquals(0, stored.unlockTime());
        // For the non-repeatable first_victory, a second completion leaves count at 1.
        victory.report(100);
        victory.report(100);
        stored = MCGCDatabase.readAchievementProgress("first_victory");
        assertEquals(1, stored.count());
        assertTrue(stored.unlockTime() > 0);

        // daily_quest is repeatable, so each completion adds to count while unlockTime stays at
        // the first completion's time.
        MCGCAchievementProgress daily = MCGCAchievementProgress.createForAchievement("daily_quest");
        daily.report(100);
        long unlockTime = MCGCDatabase.readAchievementProgress("daily_quest").unlockTime();
        daily.report(100);
        stored = MCGCDatabase.readAchievementProgress("daily_quest");
        assertEquals(2, stored.count());
        assertEquals(unlockTime, stored.unlockTime());

        // A second completion keeps the first unlock time; an achievement with no info row counts.
        MCGCAchievementProgress done = progress("first_victory", 100, 1);
        done.setUnlockTime(1000);
        MCGCDatabase.writeAchievementProgressList(Arrays.asList(done));
        MCGCAchievementProgress.createForAchievement("first_victory").report(100);
        assertEquals(1000, MCGCDatabase.readAchievementProgress("first_victory").unlockTime());
        MCGCAchievementProgress.createForAchievement("not_listed").report(40);
        assertEquals(40, MCGCDatabase.readAchievementProgress("not_listed").progress());

        // In read mode, report stores nothing, even for an achievement with no stored row.
        MCGC.initWithReadPermissions(7, "secret", context);
        MCGCAchievementProgress.createForAchievement("hidden_treasure").report(100);
        assertNull(MCGCDatabase.readAchievementProgress("hidden_treasure"));
    }

    @Test
    public void reportReachesTheServerWhenASessionSyncs() throws Exception {
        MCGCSession session = startSession();
        long playerId = session.getCurrentPlayerId();
        // The report is stored as a change for the signed-in player but not sent yet. The sync at
        // the next session start sends it and deletes the change.
        MCGCAchievementProgress.createForAchievement("daily_quest").report(100);
        assertEquals(1, MCGCDatabase.getAchievementChanges(playerId).size());
        assertNull(serverProgress("daily_quest"));

        // Closing without clearing keeps the same player, so playerId still selects the history
        // rows.
        session.close();
        startSession();
        assertTrue(MCGCDatabase.getAchievementChanges(playerId).isEmpty());
        assertEquals(1, serverProgress("daily_quest").getInt("cnt"));
    }

    @Test
    public void loadReadsTheDatabaseOrMergesTheServerList() throws Exception {
        MCGCSession session = startSession();
        MCGCAchievementProgress.createForAchievement("first_victory").report(100);
        session.close();
        startSession();
        // Locally first_victory is behind the server and daily_quest ahead of it.
        MCGCDatabase.writeAchievementProgressList(Arrays.asList(progress("first_victory", 0, 0), progress("daily_quest", 40, 3)));

        List<List<MCGCAchievementProgress>> results = new ArrayList<>();
        List<MCGCException> errors = new ArrayList<>();
        MCGCAchievementProgress.LoadCallback callback = (list, ex) -> {
            results.add(list);
            errors.add(ex);
        };
        // load(false) returns the database as written, so first_victory shows count 0 although the
        // server holds 1.
        MCGCAchievementProgress.load(false, callback);
        await(() -> results.size() == 1);
        assertEquals(0, find(results.get(0), "first_victory").count());

        // load(true) merges with the server's list. first_victory takes the server's completed
        // state, and daily_quest keeps its higher local count of 3. The merged result is also
        // written back to the database.
        MCGCAchievementProgress.load(true, callback);
        await(() -> results.size() == 2);
        assertEquals(1, find(results.get(1), "first_victory").count());
        assertEquals(100, find(results.get(1), "first_victory").progress());
        assertEquals(3, find(results.get(1), "daily_quest").count());
        assertEquals(3, MCGCDatabase.readAchievementProgress("daily_quest").count());

        session.close();
        // Without a valid session, the server answers 401, and the callback gets a null list with
        // an error carrying that code.
        MCGCAchievementProgress.load(true, callback);
        await(() -> results.size() == 3);
        assertNull(results.get(2));
        assertEquals(401, errors.get(2).code());
    }

    @Test
    public void mergeTakesMoreCompletionsThenHigherProgress() {
        // At equal counts the higher progress wins: 40 beats 30, then 60 beats 40.
        MCGCAchievementProgress victory = progress("first_victory", 40, 0);
        victory.mergeWith(progress("first_victory", 30, 0));
        assertEquals(40, victory.progress());
        victory.mergeWith(progress("first_victory", 60, 0));
        assertEquals(60, victory.progress());
        // A higher count wins even with lower progress, so count 1 at 10 replaces count 0 at 60.
        victory.mergeWith(progress("first_victory", 10, 1));
        assertEquals(10, victory.progress());
        assertEquals(1, victory.count());

        // A completed repeatable achievement restarts, so any progress at the same count is ahead.
        MCGCAchievementProgress daily = progress("daily_quest", 100, 2);
        daily.mergeWith(progress("daily_quest", 50, 2));
        assertEquals(50, daily.progress());
    }

    @Test
    public void globalProgressCountsThePlayersWhoCompleted() throws Exception {
        // Each round signs in, reports first_victory, syncs it by starting again, then calls
        // closeAndClear so that the next round's startSession creates another player. Two rounds
        // give two players.
        for (int i = 0; i < 2; ++i) {
            MCGCSession session = startSession();
            MCGCAchievementProgress.createForAchievement("first_victory").report(100);
            session.close();
            startSession();
            session.closeAndClear();
        }
        List<List<MCGCAchievementGlobalProgress>> results = new ArrayList<>();
        MCGCAchievementGlobalProgress.load((list, ex) -> results.add(list));
        await(() -> results.size() == 1);
        // All three achievements appear, even those nobody completed. Each has two total players,
        // only first_victory has two achievers, and only hidden_treasure is hidden.
        assertEquals(3, results.get(0).size());
        for (MCGCAchievementGlobalProgress p : results.get(0)) {
            assertEquals(2, p.totalPlayersNumber());
            assertEquals(p.achievementId().equals("first_victory") ? 2 : 0, p.achievedPlayersNumber());
            assertEquals(p.achievementId().equals("hidden_treasure"), p.isHidden());
        }
    }
}
