package com.xyz.universalaccelerator.data.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xyz.universalaccelerator.App;

public class DBHelper extends SQLiteOpenHelper {

    private static final String TAG = DBHelper.class.getSimpleName();

    public static final String DB_NAME = "UAcc.db";

    /**
     * Any version change drops the table in onUpgrade, so raising this loses all stored tasks.
     */
    private static final int DB_VERSION = 1000;

    public static final String TABLE_NAME = "repack_task_info";

    public DBHelper() {
        super(App.getContext(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table if not exists " + TABLE_NAME + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "apk_packageName TEXT UNIQUE, "
                + "apk_name TEXT, "
                + "apk_injected_path TEXT, "
                + "apk_backup_path TEXT, "
                + "task_type INTEGER, "
                + "task_status INTEGER,"
                + "task_time INTEGER,"
                + "task_process INTEGER)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration: old rows are discarded and the table is rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
