/*
 * The instance and the helper are static and set once by initializeInstance, which must run before
 * getInstance or getInstance throws. The open count and the database belong to the instance, and
 * every method is synchronized.
 */
package com.xyz.universalaccelerator.data.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Shares one SQLiteDatabase among its users: the database opens on the first openDatabase and
 * closes when the last user calls closeDatabase.
 */
public class DataBaseManager {

    private static DataBaseManager instance;
    private static SQLiteOpenHelper mDatabaseHelper;
    private int mOpenCounter;
    private SQLiteDatabase mDatabase;

    /**
     * Calls after the first keep the original helper and ignore the one passed.
     */
    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new DataBaseManager();
            mDatabaseHelper = helper;
        }
    }

    public static synchronized DataBaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DataBaseManager.class.getSimpleName()
                    + " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        mOpenCounter++;
        // Only the first open of a run fetches the database; e.g. two opens give count 2 and one
        // shared database, one close leaves it open at 1, the second close shuts it at 0, and the
        // next open fetches a fresh one.
        if (mOpenCounter == 1) {
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        mOpenCounter--;
        if (mOpenCounter == 0) {
            mDatabase.close();
        }
    }
}
