package com.my.mcgc;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * This facility provides basic read/write operations with players
 */
class MCGCDbPlayerTableHelper {
    static final String COLUMN_ID = "_id";
    static final String COLUMN_NAME = "name";

    static final String TABLE_NAME = "player";

    static void onCreate(SQLiteDatabase db) {
        db.execSQL(String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY NOT NULL, %s TEXT);",
                TABLE_NAME, COLUMN_ID, COLUMN_NAME));
    }

    /**
     * The player table of version 1 is dropped and made anew.
     */
    static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }

    /**
     * Stores the player, replacing the row of the same id.
     */
    static void writePlayer(MCGCPlayer player, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, player.playerId());
        values.put(COLUMN_NAME, player.name());
        db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * @return the stored player, or null if there is none with this id.
     */
    static MCGCPlayer readPlayer(long playerId, SQLiteDatabase db) {
        MCGCPlayer player = null;
        Cursor cursor = db.query(TABLE_NAME, new String[] {COLUMN_ID, COLUMN_NAME}, COLUMN_ID + "=?",
                new String[] {String.valueOf(playerId)}, null, null, null);
        if (cursor.moveToFirst()) {
            player = new MCGCPlayer(cursor.getLong(0), cursor.getString(1));
        }
        cursor.close();
        return player;
    }
}
