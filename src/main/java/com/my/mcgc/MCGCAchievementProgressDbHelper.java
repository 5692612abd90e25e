/*
 * Keeps achievement progress in the SQLite table achievement_progress, one row per achievement id.
 * onCreate makes the table. The two readers query by id or the whole table and share one
 * cursor-to-object mapper. writeAchievementProgress upserts a single row by id.
 * writeAchievementProgressList runs those upserts inside one transaction, so an exception partway
 * rolls back the whole list.
 */
package com.my.mcgc;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * This facility provides basic read/write operations with achievement progress
 */
class MCGCAchievementProgressDbHelper {
    static final String COLUMN_ID = "_id";
    static final String COLUMN_PROGRESS = "progress";
    static final String COLUMN_COUNT = "count";
    static final String COLUMN_UNLOCK_TIME = "unlock_time";

    static final String TABLE_NAME = "achievement_progress";

    /**
     * Column order of every query; the mapper finds columns by name, so reordering here does not
     * break reading.
     */
    static final String[] COLUMNS_ALL = new String[] {
            COLUMN_ID, // string
            COLUMN_PROGRESS, // integer
            COLUMN_COUNT, // integer
            COLUMN_UNLOCK_TIME, // integer, unix timestamp
    };

    static void onCreate(SQLiteDatabase db) {
        // The id is TEXT PRIMARY KEY NOT NULL, which gives the one-row-per-achievement rule that
        // the update-then-insert upsert relies on.
        db.execSQL(String.format("CREATE TABLE %s (%s TEXT PRIMARY KEY NOT NULL, %s INTEGER, %s INTEGER, %s INTEGER);",
                TABLE_NAME, COLUMN_ID, COLUMN_PROGRESS, COLUMN_COUNT, COLUMN_UNLOCK_TIME));
    }

    /**
     * @return the stored progress of the achievement, or null if there is none.
     */
    static MCGCAchievementProgress readAchievementProgress(String achievementId, SQLiteDatabase db) {
        MCGCAchievementProgress progress = null;
        // The id is bound as a selection argument; moveToFirst is false when no row matches, and
        // then null is returned.
        Cursor cursor = db.query(TABLE_NAME, COLUMNS_ALL, COLUMN_ID + "=?", new String[] {achievementId}, null, null, null);
        if (cursor.moveToFirst()) {
            progress = readAchievementProgressFromCursor(cursor);
        }
        cursor.close();
        return progress;
    }

    static List<MCGCAchievementProgress> readAchievementProgressList(SQLiteDatabase db) {
        Cursor cursor = db.query(TABLE_NAME, COLUMNS_ALL, null, null, null, null, null);
        // getCount sizes the list up front; an empty table gives an empty list, not null.
        List<MCGCAchievementProgress> list = new ArrayList<MCGCAchievementProgress>(cursor.getCount());
        while (cursor.moveToNext()) {
            list.add(readAchievementProgressFromCursor(cursor));
        }
        cursor.close();
        return list;
    }

    private static MCGCAchievementProgress readAchievementProgressFromCursor(Cursor cursor) {
        MCGCAchievementProgress progress = new MCGCAchievementProgress();
        progress.setAchievementId(cursor.getString(cursor.getColumnIndex(COLUMN_ID)));
        progress.setProgress(cursor.getInt(cursor.getColumnIndex(COLUMN_PROGRESS)));
        progress.setCount(cursor.getInt(cursor.getColumnIndex(COLUMN_COUNT)));
        // Unlock time is read as a long because it holds a unix timestamp.
        progress.setUnlockTime(cursor.getLong(cursor.getColumnIndex(COLUMN_UNLOCK_TIME)));
        return progress;
    }

    /**
     * Updates the achievement's row, or inserts it when there is none.
     */
    static void writeAchievementProgress(MCGCAchievementProgress progress, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, progress.achievementId());
        values.put(COLUMN_PROGRESS, progress.progress());
        values.put(COLUMN_COUNT, progress.count());
        values.put(COLUMN_UNLOCK_TIME, progress.unlockTime());
        // Tries an update first. For a new achievement "a1" no row matches and affected is 0, so
        // the next step inserts it; for a stored one the row is overwritten in place.
        int affected = db.update(TABLE_NAME, values, COLUMN_ID + "=?", new String[] {String.valueOf(progress.achievementId())});
        if (affected == 0) {
            db.insert(TABLE_NAME, "", values);
        }
    }

    /**
     * Writes the whole list in one transaction.
     */
    static void writeAchievementProgressList(List<MCGCAchievementProgress> list, SQLiteDatabase db) {
        // setTransactionSuccessful is reached only after every write; endTransaction in finally
        // commits in that case and rolls back otherwise.
        db.beginTransaction();
        try {
            for (MCGCAchievementProgress progress : list) {
                writeAchievementProgress(progress, db);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
