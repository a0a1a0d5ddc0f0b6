/*
 * Persists download records in the SQLite table lgdownloader, one row per id, with each column
 * mapped to a DownloadModel field. Reads build models from cursors, and writes use ContentValues
 * with the id as key. Every query and write method catches and prints its own exceptions. Callers
 * therefore get null, an empty or partial list, or a skipped write instead of an exception.
 */
package com.fenvifen.rdownload.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper {

    private final SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        // The writable database is opened once here, and the same handle serves every later call.
        database = new DatabaseOpenHelper(context).getWritableDatabase();
    }


    /**
     * Returns null when no row matches or the query fails. The id is bound as a ? argument rather
     * than spliced into the SQL, and the model's id comes from the argument, not the cursor.
     */
    public DownloadModel queryById(String id) {
        Cursor cursor = null;
        DownloadModel model = null;
        try {
            cursor = database.rawQuery("SELECT * FROM lgdownloader WHERE id = ?", new String[]{String.valueOf(id)});
            if (cursor != null && cursor.moveToFirst()) {
                model = new DownloadModel();
                model.setId(id);
                model.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                model.setEtag(cursor.getString(cursor.getColumnIndex("etag")));
                model.setDirPath(cursor.getString(cursor.getColumnIndex("dir_path")));
                model.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
                model.setTotalBytes(cursor.getLong(cursor.getColumnIndex("total_bytes")));
                model.setDownloadedBytes(cursor.getLong(cursor.getColumnIndex("downloaded_bytes")));
                model.setLastModifiedAt(cursor.getLong(cursor.getColumnIndex("last_modified_at")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return model;
    }


    public List<DownloadModel> queryAll() {
        final List<DownloadModel> downloadModels = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT * FROM lgdownloader", null);
            // The do-while starts only after moveToFirst succeeds, so an empty table yields an
            // empty list. A failure partway through returns the rows read so far.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    DownloadModel model = new DownloadModel();
                    model.setId(cursor.getString(cursor.getColumnIndex("id")));
                    model.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    model.setEtag(cursor.getString(cursor.getColumnIndex("etag")));
                    model.setDirPath(cursor.getString(cursor.getColumnIndex("dir_path")));
                    model.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
                    model.setTotalBytes(cursor.getLong(cursor.getColumnIndex("total_bytes")));
                    model.setDownloadedBytes(cursor.getLong(cursor.getColumnIndex("downloaded_bytes")));
                    model.setLastModifiedAt(cursor.getLong(cursor.getColumnIndex("last_modified_at")));
                    downloadModels.add(model);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return downloadModels;
    }


    public void insert(DownloadModel model) {
        try {
            ContentValues values = new ContentValues();
            values.put("id", model.getId());
            values.put("url", model.getUrl());
            values.put("etag", model.getEtag());
            values.put("dir_path", model.getDirPath());
            values.put("file_name", model.getFileName());
            values.put("total_bytes", model.getTotalBytes());
            values.put("downloaded_bytes", model.getDownloadedBytes());
            values.put("last_modified_at", model.getLastModifiedAt());
            // SQLiteDatabase.insert returns -1 on failure instead of throwing, and that result is
            // not checked here.
            database.insert("lgdownloader", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes only the two progress columns for the row with this id; an id with no row updates
     * nothing.
     */
    public void updateProgress(String downloadId, long downloadedBytes, long lastModifiedAt) {
        try {
            ContentValues values = new ContentValues();
            values.put("downloaded_bytes", downloadedBytes);
            values.put("last_modified_at", lastModifiedAt);
            database.update("lgdownloader", values, "id = ? ",
                    new String[]{String.valueOf(downloadId)});
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Overwrites every column except id in the row matching model.getId(); a missing row is not
     * inserted.
     */
    public void update(DownloadModel model) {
        try {
            ContentValues values = new ContentValues();
            values.put("url", model.getUrl());
            values.put("etag", model.getEtag());
            values.put("dir_path", model.getDirPath());
            values.put("file_name", model.getFileName());
            values.put("total_bytes", model.getTotalBytes());
            values.put("downloaded_bytes", model.getDownloadedBytes());
            values.put("last_modified_at", model.getLastModifiedAt());
            database.update("lgdownloader", values, "id = ? ",
                    new String[]{String.valueOf(model.getId())});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void deleteById(String downloadId) {
        try {
            // The id is bound as an argument; an id with no row deletes nothing.
            database.execSQL("DELETE FROM lgdownloader WHERE id = ?", new Object[]{String.valueOf(downloadId)});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
