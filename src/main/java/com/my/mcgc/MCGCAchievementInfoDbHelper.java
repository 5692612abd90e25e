package com.my.mcgc;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This facility provides basic read/write operations with achievement info
 */
class MCGCAchievementInfoDbHelper {
    static final String COLUMN_ID = "_id";
    static final String COLUMN_HIDDEN = "hidden";
    static final String COLUMN_REPEATABLE = "repeatable";
    static final String COLUMN_DESCRIPTION = "description";
    static final String COLUMN_POINTS = "points";

    static final String TABLE_NAME = "achievement_info";

    /**
     * Readers look columns up by name, so this order does not matter when reading.
     */
    static final String[] COLUMNS_ALL = new String[] {
            COLUMN_ID, // string
            COLUMN_HIDDEN, // integer
            COLUMN_REPEATABLE, // integer
            COLUMN_POINTS, // integer
            COLUMN_DESCRIPTION, // string as json
    };

    /**
     * True when at least one row exists. The cursor is closed only on the normal path.
     */
    static boolean hasInfo(SQLiteDatabase db) {
        final String query = "SELECT count(_id) FROM achievement_info;";
        boolean result = false;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            result = cursor.getInt(0) > 0;
        }
        cursor.close();
        return result;
    }

    /**
     * Creates achievement info table when database is missing.
     * 
     * @param db database to create table in.
     */
    static void onCreate(SQLiteDatabase db) {
        // Yields "CREATE TABLE achievement_info (_id TEXT PRIMARY KEY NOT NULL,hidden INTEGER,
        // repeatable INTEGER,points INTEGER, description TEXT);".
        String sql = String.format("CREATE TABLE %s (%s TEXT PRIMARY KEY NOT NULL," + "%s INTEGER, " + // TINYINT
                "%s INTEGER," + // TINYINT
                "%s INTEGER, " + // INT
                "%s TEXT);", // TEXT
                TABLE_NAME, COLUMN_ID, COLUMN_HIDDEN, COLUMN_REPEATABLE, COLUMN_POINTS, COLUMN_DESCRIPTION);
        db.execSQL(sql);
    }

    /**
     * Reads the achievement info for given achievement ID
     * 
     * @param achievementId an achievement ID to read info for.
     * @param db database to read info from.
     * @return new achievement's info object or null if not found.
     */
    static MCGCAchievementInfo readAchievementInfo(String achievementId, SQLiteDatabase db) {
        MCGCAchievementInfo info = null;
        // query with given ID
        Cursor cursor = db.query(TABLE_NAME, COLUMNS_ALL, COLUMN_ID + "=?", new String[] {achievementId}, null, null, null);
        // and read achievement info
        if (cursor.moveToFirst()) {
            info = readAchievementInfoFromCursor(cursor);
        }
        cursor.close(); // close cursor to release resources
        return info;
    }

    /**
     * Reads achievement info object from cursor.
     * 
     * @param cursor cursor to read object from.
     * @return new achievement info object.
     */
    private static MCGCAchievementInfo readAchievementInfoFromCursor(Cursor cursor) {
        MCGCAchievementInfo info = new MCGCAchievementInfo();
        info.setAchievementId(cursor.getString(cursor.getColumnIndex(COLUMN_ID)));
        // The flags are stored as 1 or 0; any other stored value reads as false.
        info.setHidden(cursor.getInt(cursor.getColumnIndex(COLUMN_HIDDEN)) == 1);
        info.setRepeatable(cursor.getInt(cursor.getColumnIndex(COLUMN_REPEATABLE)) == 1);
        info.setPoints(cursor.getInt(cursor.getColumnIndex(COLUMN_POINTS)));
        // A null or empty column leaves the achievement with no locales.
        String descriptionJson = cursor.getString(cursor.getColumnIndex(COLUMN_DESCRIPTION));
        if (descriptionJson != null && descriptionJson.length() > 0) {
            try {
                JSONObject jsonDescription = new JSONObject(descriptionJson);
                Iterator<String> iterator = jsonDescription.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // getJSONObject throws on a non-object value, so locales after that key are
                    // lost. Those parsed before it are kept, and the error is logged.
                    info.putDescription(key, MCGCAchievementInfo.Description.fromJsonObject(jsonDescription.getJSONObject(key)));
                }
            }
            catch (JSONException e) {
                MCGCLog.error("Fail to deserialize achievement's description from JSON", e);
            }
        }
        return info;
    }

    /**
     * Reads achievement info list from database,
     * 
     * @param db database to read list from.
     * @return list of achievment info's.
     */
    static List<MCGCAchievementInfo> readAchievementList(SQLiteDatabase db) {
        Cursor cursor = db.query(TABLE_NAME, COLUMNS_ALL, null, null, null, null, null);
        // The list is presized to the row count; an empty table gives an empty list.
        List<MCGCAchievementInfo> list = new ArrayList<MCGCAchievementInfo>(cursor.getCount());
        while (cursor.moveToNext()) {
            list.add(readAchievementInfoFromCursor(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * Writes achievement's info object to the database.
     * 
     * @param info achievement info to write to db.
     * @param db database to write info to.
     */
    static void writeAchievementInfo(MCGCAchievementInfo info, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, info.achievementId());
        values.put(COLUMN_HIDDEN, info.isHidden() ? 1 : 0);
        values.put(COLUMN_REPEATABLE, info.isRepeatable() ? 1 : 0);
        values.put(COLUMN_POINTS, info.points());
        JSONObject descriptionJson = new JSONObject();
        // A locale that fails to serialize is logged and left out; the others are still written.
        for (Map.Entry<String, MCGCAchievementInfo.Description> entry : info.description().entrySet()) {
            try {
                JSONObject jsonObj = entry.getValue().toJsonObject();
                descriptionJson.put(entry.getKey(), jsonObj);
            }
            catch (JSONException e) {
                MCGCLog.error("Fail to serialize achievement's description to JSON", e);
            }
        }
        values.put(COLUMN_DESCRIPTION, descriptionJson.toString());
        // Update-then-insert acts as an upsert keyed by _id. A null ID becomes the string "null"
        // in the WHERE argument.
        int affected = db.update(TABLE_NAME, values, COLUMN_ID + "=?", new String[] {String.valueOf(info.achievementId())});
        if (affected == 0) {
            // _id is NOT NULL, so an info with a null ID is not stored. insert() returns -1
            // instead of throwing.
            db.insert(TABLE_NAME, "", values);
        }
    }

    /**
     * Writes an entire achievement's info list to the database.
     * @param list achievement info list to write.
     * @param db database to write to.
     */
    static void writeAchievementInfoList(List<MCGCAchievementInfo> list, SQLiteDatabase db) {
        // All rows commit together. If any write throws, endTransaction runs without success being
        // set and rolls everything back. Inserts that merely return -1 do not roll anything back.
        db.beginTransaction();
        try {
            for (MCGCAchievementInfo info: list) {
                MCGCAchievementInfoDbHelper.writeAchievementInfo(info, db);
            }
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }
}
