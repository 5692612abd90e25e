/*
 * Tests MCGCDatabase's change history, which is kept per player and per change type, and checks
 * that a version one database file is upgraded on open so players can be written and read.
 */
package com.my.mcgc;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.junit.Test;

public class MCGCDatabaseTest extends GameCenterTestBase {

    @Test
    public void historyKeepsEachPlayersChangesByTypeUntilDeleted() {
        MCGCAchievementProgress victory = MCGCAchievementProgress.createForAchievement("first_victory");
        // Player 5 gets two changes and player 6 gets one. The report below adds a fourth change,
        // which shows up under player id -1.
        MCGCDatabase.changeAchievement(victory, 5);
        MCGCDatabase.changeAchievement(victory, 5);
        MCGCDatabase.changeAchievement(victory, 6);
        // Reported without a session, the change belongs to no player.
        victory.report(20);
        assertEquals(1, MCGCDatabase.getAchievementChanges(-1).size());
        // Achievement changes never appear among leaderboard changes for the same player.
        assertEquals(0, MCGCDatabase.getLeaderboardChanges(5).size());

        List<MCGCDbHistoryTableHelper.Change> changes = MCGCDatabase.getAchievementChanges(5);
        assertEquals(2, changes.size());
        // Deleting one of player 5's changes leaves its other change and player 6's change
        // untouched.
        MCGCDatabase.deleteChange(changes.get(0));
        assertEquals(1, MCGCDatabase.getAchievementChanges(5).size());
        assertEquals(1, MCGCDatabase.getAchievementChanges(6).size());
    }

    @Test
    public void upgradeFromVersionOneRebuildsThePlayerTable() throws Exception {
        // Writes a version one file by hand, then drops the cached connection so that the next
        // MCGCDatabase call opens this file and upgrades it.
        context.deleteDatabase(MCGCDatabaseHelper.DB_NAME);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(MCGCDatabaseHelper.DB_NAME), null);
        old.execSQL("CREATE TABLE player (_id INTEGER PRIMARY KEY, nick TEXT);");
        old.setVersion(1);
        old.close();
        resetDatabase();

        MCGCDatabase.writePlayer(new MCGCPlayer(3, "Ann"));
        assertEquals("Ann", MCGCDatabase.readPlayer(3).name());
    }
}
