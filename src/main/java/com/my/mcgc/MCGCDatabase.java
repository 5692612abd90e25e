/*
 * Runs every database operation of the library against one shared SQLite connection, owned by a
 * lazily built singleton. Each static entry point wraps its work in a DbOperation and passes it to
 * invokeOperation, which opens the connection, runs the operation and then closes it. A counter
 * tracks how many operations are in flight. The first opener gets the writable database and the
 * last closer closes it, so overlapping operations from different threads share one connection.
 * The table helpers do the actual reads and writes.
 */
package com.my.mcgc;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

class MCGCDatabase {

    // Is a wrapper class for all database operations.
    // The database connection is shared and closed when the last running operation finishes.

    private interface DbOperation<T> {
        /**
         * Receives the shared connection; closing it is left to closeDatabase.
         */
        T invoke(SQLiteDatabase db);
    }

    private static MCGCDatabase mInstance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    static synchronized MCGCDatabase instance() {
        if (mInstance == null)
            mInstance = new MCGCDatabase();
        return mInstance;
    }

    // ---------------------------------------
    //region Instance Members
    // ---------------------------------------

    private MCGCDatabaseHelper mDbHelper;
    private SQLiteDatabase mDatabase;
    /**
     * Number of operations currently between openDatabase and closeDatabase; the connection is
     * open exactly while this is above 0.
     */
    private int mOpenCounter;

    private MCGCDatabase() {
        mOpenCounter = 0;
        mDbHelper = new MCGCDatabaseHelper();
    }

    /**
     * The operation runs outside the lock, so several may use the connection at once; the finally
     * block balances each open with one close even when the operation throws.
     */
    private <T> T invokeOperation(DbOperation<T> operation) {
        SQLiteDatabase db = openDatabase();
        try {
            return operation.invoke(db);
        } finally {
            closeDatabase();
        }
    }

    private synchronized SQLiteDatabase openDatabase() {
        // Only the step from 0 to 1 opens the database; later callers receive the same object.
        if (mOpenCounter == 0)
            mDatabase = mDbHelper.getWritableDatabase();
        ++mOpenCounter;
        return mDatabase;
    }

    private synchronized void closeDatabase() {
        --mOpenCounter;
        // Example: two overlapping operations raise the counter to 2; the first to finish lowers
        // it to 1 and leaves the connection open, and the second lowers it to 0 and closes it.
        if (mOpenCounter == 0) {
            mDatabase.close();
            // Cleared so that the next open at counter 0 gets a fresh connection.
            mDatabase = null;
        }
    }

    //endregion

    // ---------------------------------------
    //region Achievement Progress
    // ---------------------------------------

    static void changeAchievement(final MCGCAchievementProgress progress, final long playerId) {
        instance().invokeOperation(new DbOperation<Void>() {
            @Override
            public Void invoke(SQLiteDatabase db) {
                // The progress row and its history change are written in one transaction, so
                // neither is stored without the other.
                db.beginTransaction();
                try {
                    MCGCAchievementProgressDbHelper.writeAchievementProgress(progress, db);

                    MCGCDbHistoryTableHelper.Change c = MCGCDbHistoryTableHelper.Change.fromProgress(progress, playerId);
                    MCGCDbHistoryTableHelper.writeChange(c, db);

                    db.setTransactionSuccessful();

                } catch (Exception ex) {
                    // The exception is logged and not rethrown: without setTransactionSuccessful,
                    // endTransaction rolls back both writes and the caller is not told.
                    MCGCLog.error("Fail to write change to database", ex);
                } finally {
                    db.endTransaction();
                }
                // Void operations return null only to satisfy the generic signature.
                return null;
            }
        });
    }

    static MCGCAchievementProgress readAchievementProgress(final String achievementCode) {
        return instance().invokeOperation(new DbOperation<MCGCAchievementProgress>() {
            @Override
            public MCGCAchievementProgress invoke(SQLiteDatabase db) {
                // The result is returned as the helper gives it; report treats null as no stored
                // row.
                return MCGCAchievementProgressDbHelper.readAchievementProgress(achievementCode, db);
            }
        });
    }

    static List<MCGCAchievementProgress> readAchievementProgressList() {
        return instance().invokeOperation(new DbOperation<List<MCGCAchievementProgress>>() {
            @Override
            public List<MCGCAchievementProgress> invoke(SQLiteDatabase db) {
                return MCGCAchievementProgressDbHelper.readAchievementProgressList(db);
            }
        });
    }

    static void writeAchievementProgressList(final List<MCGCAchievementProgress> progressList) {
        instance().invokeOperation(new DbOperation<Void>() {
            @Override
            public Void invoke(SQLiteDatabase db) {
                MCGCAchievementProgressDbHelper.writeAchievementProgressList(progressList, db);
                return null;
            }
        });
    }

    //endregion

    // ---------------------------------------
    //region Achievement Info
    // ---------------------------------------

    static MCGCAchievementInfo readAchievementInfo(final String achievementCode) {
        return instance().invokeOperation(new DbOperation<MCGCAchievementInfo>() {
            @Override
            public MCGCAchievementInfo invoke(SQLiteDatabase db) {
                return MCGCAchievementInfoDbHelper.readAchievementInfo(achievementCode, db);
            }
        });
    }

    static List<MCGCAchievementInfo> readAchievementInfoList() {
        return instance().invokeOperation(new DbOperation<List<MCGCAchievementInfo>>() {
            @Override
            public List<MCGCAchievementInfo> invoke(SQLiteDatabase db) {
                return MCGCAchievementInfoDbHelper.readAchievementList(db);
            }
        });
    }

    static boolean hasAchievementInfoList() {
        return instance().invokeOperation(new DbOperation<Boolean>() {
            @Override
            public Boolean invoke(SQLiteDatabase db) {
                return MCGCAchievementInfoDbHelper.hasInfo(db);
            }
        });
    }

    static void writeAchievementInfoList(final List<MCGCAchievementInfo> infoList) {
        instance().invokeOperation(new DbOperation<Void>() {
            @Override
            public Void invoke(SQLiteDatabase db) {
                MCGCAchievementInfoDbHelper.writeAchievementInfoList(infoList, db);
                return null;
            }
        });
    }

    //endregion

    // ---------------------------------------
    //region Player Info
    // ---------------------------------------

    static void writePlayer(final MCGCPlayer player) {
        instance().invokeOperation(new DbOperation<Void>() {
            @Override
            public Void invoke(SQLiteDatabase db) {
                MCGCDbPlayerTableHelper.writePlayer(player, db);
                return null;
            }
        });
    }

    static MCGCPlayer readPlayer(final long playerId) {
        return instance().invokeOperation(new DbOperation<MCGCPlayer>() {
            @Override
            public MCGCPlayer invoke(SQLiteDatabase db) {
                return MCGCDbPlayerTableHelper.readPlayer(playerId, db);
            }
        });
    }

    //endregion

    // ---------------------------------------
    //region Changes addition / removal
    // ---------------------------------------

    static void deleteChange(final MCGCDbHistoryTableHelper.Change change) {
        instance().invokeOperation(new DbOperation<Void>() {
            @Override
            public Void invoke(SQLiteDatabase db) {
                MCGCDbHistoryTableHelper.deleteChange(change, db);
                return null;
            }
        });
    }

    static List<MCGCDbHistoryTableHelper.Change> getAchievementChanges(long playerId) {
        return getChanges(MCGCDbHistoryTableHelper.ENTITY_ACHIEVEMENT, playerId);
    }

    static List<MCGCDbHistoryTableHelper.Change> getLeaderboardChanges(long playerId) {
        return getChanges(MCGCDbHistoryTableHelper.ENTITY_LEADERBOARD, playerId);
    }

    /**
     * Shared by the achievement and leaderboard queries, which differ only in the entity type
     * constant.
     */
    private static List<MCGCDbHistoryTableHelper.Change> getChanges(final int entityType, final long playerId) {
        return instance().invokeOperation(new DbOperation<List<MCGCDbHistoryTableHelper.Change>>() {
            @Override
            public List<MCGCDbHistoryTableHelper.Change> invoke(SQLiteDatabase db) {
                return MCGCDbHistoryTableHelper.getChanges(playerId, entityType, db);
            }
        });
    }

    //endregion

    // ---------------------------------------
    //region Leaderboards
    // ---------------------------------------

    static void writeReportedScore(final MCGCLeaderboardScore score) {
        instance().invokeOperation(new DbOperation<Void>() {
            @Override
            public Void invoke(SQLiteDatabase db) {
                // A submitted score is recorded only as a history change; no other row is written
                // here.
                MCGCDbHistoryTableHelper.Change c = MCGCDbHistoryTableHelper.Change.fromScore(score);
                MCGCDbHistoryTableHelper.writeChange(c, db);
                return null;
            }
        });
    }

    //endregion

}
