/*
 * Queues the player's achievement-progress and leaderboard-score changes in the SQLite table
 * history until the server has taken them. Change is built from a progress or a score, with its
 * fields flattened into a JSON string. writeChange inserts a Change and records its row id, and
 * getChanges reads one player's changes of one type, oldest first. toRequest turns each Change
 * into a "change" request, and deleteChange removes a row by the recorded id. A Change from
 * fromProgress or fromScore therefore has id 0 until writeChange stores it.
 */
package com.my.mcgc;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The history table keeps the player's changes until the server has taken them.
 */
class MCGCDbHistoryTableHelper {
    /**
     * Entity type codes written to each row and sent as the request's "type"; getChanges filters
     * on them.
     */
    static final int ENTITY_ACHIEVEMENT = 3585;
    static final int ENTITY_LEADERBOARD = 3586;

    static final String COLUMN_ID = "_id";
    static final String COLUMN_PLAYER_ID = "player_id";
    static final String COLUMN_ENTITY_TYPE = "entity_type";
    static final String COLUMN_ENTITY_ID = "entity_id";
    static final String COLUMN_DATA = "data";

    static final String TABLE_NAME = "history";

    static final String[] COLUMNS_ALL = new String[] {
            COLUMN_ID, // integer
            COLUMN_PLAYER_ID, // integer
            COLUMN_ENTITY_TYPE, // integer
            COLUMN_ENTITY_ID, // string
            COLUMN_DATA, // string as json
    };

    /**
     * A change of an achievement's progress or a submitted score, made by one player.
     */
    static class Change {
        private long mId;
        private long mPlayerId;
        private int mEntityType;
        private String mEntityId;
        private String mData;

        private static Change create(long playerId, int entityType, String entityId, Map<String, Object> data) {
            Change change = new Change();
            change.mPlayerId = playerId;
            change.mEntityType = entityType;
            change.mEntityId = entityId;
            // The map is serialised to text for the TEXT column, for a score of 120 giving
            // {"value":120}.
            change.mData = new JSONObject(data).toString();
            return change;
        }

        static Change fromProgress(MCGCAchievementProgress progress, long playerId) {
            Map<String, Object> data = new HashMap<String, Object>();
            // The server's keys for progress are "progress", "cnt" and "stime"; toRequest sends
            // this object unchanged.
            data.put("progress", progress.progress());
            data.put("cnt", progress.count());
            data.put("stime", progress.unlockTime());
            return create(playerId, ENTITY_ACHIEVEMENT, progress.achievementId(), data);
        }

        static Change fromScore(MCGCLeaderboardScore score) {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("value", score.value());
            return create(score.playerId(), ENTITY_LEADERBOARD, score.leaderboardId(), data);
        }

        /**
         * The request that hands this change to the server.
         */
        MCGCRequest toRequest() {
            MCGCRequest request = new MCGCRequest("change")
                    .addParameter("type", mEntityType)
                    .addParameter("code", mEntityId);
            try {
                // mData is parsed back into an object so "data" goes out as nested JSON rather
                // than a string; if parsing fails, the request is still returned without "data".
                request.addParameter("data", new JSONObject(mData));
            } catch (JSONException e) {
                MCGCLog.error("Fail to read a change's data", e);
            }
            return request;
        }
    }

    static void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT makes ids grow with each insert, so ordering by id gives insertion order.
        db.execSQL(String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER, %s INTEGER, %s TEXT, %s TEXT);",
                TABLE_NAME, COLUMN_ID, COLUMN_PLAYER_ID, COLUMN_ENTITY_TYPE, COLUMN_ENTITY_ID, COLUMN_DATA));
    }

    /**
     * Stores a change; throws when it can't be stored.
     */
    static void writeChange(Change change, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PLAYER_ID, change.mPlayerId);
        values.put(COLUMN_ENTITY_TYPE, change.mEntityType);
        values.put(COLUMN_ENTITY_ID, change.mEntityId);
        values.put(COLUMN_DATA, change.mData);
        // insertOrThrow raises SQLException instead of returning -1, and the new row id is kept
        // for deleteChange.
        change.mId = db.insertOrThrow(TABLE_NAME, null, values);
    }

    static void deleteChange(Change change, SQLiteDatabase db) {
        // Deletes by row id alone, so at most one row goes.
        db.delete(TABLE_NAME, COLUMN_ID + "=?", new String[] {String.valueOf(change.mId)});
    }

    /**
     * Returns the player's changes of one entity type, oldest first.
     */
    static List<Change> getChanges(long playerId, int entityType, SQLiteDatabase db) {
        // Both filters are bound as strings, and ordering by COLUMN_ID returns the oldest change
        // first.
        Cursor cursor = db.query(TABLE_NAME, COLUMNS_ALL, COLUMN_PLAYER_ID + "=? AND " + COLUMN_ENTITY_TYPE + "=?",
                new String[] {String.valueOf(playerId), String.valueOf(entityType)}, null, null, COLUMN_ID);
        List<Change> changes = new ArrayList<Change>(cursor.getCount());
        while (cursor.moveToNext()) {
            Change change = new Change();
            // Positional indices 0 to 4 follow the order of COLUMNS_ALL.
            change.mId = cursor.getLong(0);
            change.mPlayerId = cursor.getLong(1);
            change.mEntityType = cursor.getInt(2);
            change.mEntityId = cursor.getString(3);
            change.mData = cursor.getString(4);
            changes.add(change);
        }
        cursor.close();
        return changes;
    }
}
