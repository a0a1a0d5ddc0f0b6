package com.xyz.universalaccelerator.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.blankj.utilcode.util.ObjectUtils;
import com.xyz.universalaccelerator.data.TaskInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for repack_task_info. Every method opens the shared database through DataBaseManager
 * and closes it in finally.
 */
public class TaskDAO {

    private static final String TAG = TaskDAO.class.getSimpleName();

    private DBHelper mDBHelper;

    /**
     * Hands this DBHelper to DataBaseManager, which every method then uses to open and close the
     * database.
     */
    public TaskDAO() {
        mDBHelper = new DBHelper();
        DataBaseManager.initializeInstance(mDBHelper);
    }

    /**
     * Reads by column name, so column order in select * does not matter; fields without a column
     * keep TaskInfo defaults.
     */
    private TaskInfo parse(Cursor cursor) {
        TaskInfo info = new TaskInfo();
        {
            info.packageName = cursor
                    .getString(cursor.getColumnIndex("apk_packageName"));
            info.name = cursor.getString(cursor.getColumnIndex("apk_name"));
            info.injectedPath = cursor.getString(cursor.getColumnIndex("apk_injected_path"));
            info.backupPath = cursor.getString(cursor.getColumnIndex("apk_backup_path"));
            info.taskType = cursor.getInt(cursor.getColumnIndex("task_type"));
            info.taskStatus = cursor.getInt(cursor.getColumnIndex("task_status"));
            info.taskTime = cursor.getLong(cursor.getColumnIndex("task_time"));
            info.taskProcess = cursor.getInt(cursor.getColumnIndex("task_process"));
        }
        return info;
    }

    /**
     * Returns true even when no row matched; false only on SQLException.
     */
    public boolean deleteOne(String packageName) {
        SQLiteDatabase db = DataBaseManager.getInstance().openDatabase();
        db.beginTransaction();
        try {
            db.delete(DBHelper.TABLE_NAME, "apk_packageName = ?",
                    new String[]{
                            packageName,
                    });
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
            DataBaseManager.getInstance().closeDatabase();
        }
        return true;
    }

    /**
     * Callers get null after an SQLException and an empty task when nothing matched.
     */
    public TaskInfo getTask(String packageName) {
        // The package name is a bound argument, never concatenated into the SQL.
        String sql = String.format("select * from %s where apk_packageName = ?", DBHelper.TABLE_NAME);

        SQLiteDatabase db = DataBaseManager.getInstance().openDatabase();
        db.beginTransaction();
        TaskInfo info = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{packageName});
            // The column is UNIQUE, so more than one row means an inconsistent table; the
            // exception is caught below and null is returned.
            if (cursor.getCount() > 1) {
                throw new SQLException("apk_packageName value must unique!");
            }
            info = new TaskInfo();
            // no matching row leaves an empty task
            if (cursor.moveToFirst()) {
                info = parse(cursor);
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (!ObjectUtils.isEmpty(cursor)) cursor.close();
            db.endTransaction();
            DataBaseManager.getInstance().closeDatabase();
        }
        return info;
    }

    /**
     * Rows come back without ORDER BY. Only UnsatisfiedLinkError is caught; SQL errors propagate
     * after the database is closed.
     */
    public List<TaskInfo> getTasks() {
        List<TaskInfo> list = new ArrayList<>();

        String sql = String.format("select * from %s", DBHelper.TABLE_NAME);

        SQLiteDatabase db = DataBaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                list.add(parse(cursor));
            }
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        } finally {
            if (!ObjectUtils.isEmpty(cursor)) cursor.close();
            DataBaseManager.getInstance().closeDatabase();
        }
        return list;
    }

    /**
     * Insert only: insertOrThrow raises on an existing packageName, so this returns false for a
     * known task; updateOne handles that case.
     */
    public boolean saveTask(TaskInfo info) {
        SQLiteDatabase db = DataBaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put("apk_packageName", info.packageName);
        values.put("apk_name", info.name);
        values.put("apk_injected_path", info.injectedPath);
        values.put("apk_backup_path", info.backupPath);
        values.put("task_type", info.taskType);
        values.put("task_status", info.taskStatus);
        values.put("task_time", info.taskTime);
        values.put("task_process", info.taskProcess);
        db.beginTransaction();
        try {
            db.insertOrThrow(DBHelper.TABLE_NAME, null, values);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
            DataBaseManager.getInstance().closeDatabase();
        }
        return true;
    }

    /**
     * Writes every column except the package name, which selects the row; if no row matches,
     * nothing changes.
     */
    public boolean updateOne(TaskInfo info) {
        SQLiteDatabase db = DataBaseManager.getInstance().openDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("apk_name", info.name);
            values.put("apk_injected_path", info.injectedPath);
            values.put("apk_backup_path", info.backupPath);
            values.put("task_type", info.taskType);
            values.put("task_status", info.taskStatus);
            values.put("task_time", info.taskTime);
            values.put("task_process", info.taskProcess);

            db.update(DBHelper.TABLE_NAME, values, "apk_packageName = ?",
                    new String[]{
                            info.packageName,
                    });
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
            DataBaseManager.getInstance().closeDatabase();
        }
        return true;
    }
}
