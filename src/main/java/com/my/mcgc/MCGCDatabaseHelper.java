/*
 * Opens the library's SQLite file at schema version 2 and creates the player, achievement info,
 * achievement progress and history tables together on first use.
 */
package com.my.mcgc;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

@SuppressWarnings("WeakerAccess")
class MCGCDatabaseHelper extends SQLiteOpenHelper {

    static final String DB_NAME = "mcgc.db";
    static final int DB_VERSION = 2;

    MCGCDatabaseHelper() {
        super(MCGC.appContext(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All four tables are created in one transaction; an exception is logged and rolls back
        // every table.
        db.beginTransaction();

        try {
            MCGCDbPlayerTableHelper.onCreate(db);
            MCGCAchievementInfoDbHelper.onCreate(db);
            MCGCAchievementProgressDbHelper.onCreate(db);
            MCGCDbHistoryTableHelper.onCreate(db);

            db.setTransactionSuccessful();
        } catch (Exception ex) {
            MCGCLog.error("Fail to create database scheme", ex);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the player table helper receives version upgrades.
        MCGCDbPlayerTableHelper.onUpgrade(db, oldVersion, newVersion);
    }
}
