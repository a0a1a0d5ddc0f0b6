/*
 * Maps DownloadEntity objects to and from rows of the DownloadEntity SQLite table through a
 * RoomDatabase. The constructor builds three statement adapters: insert-or-replace, delete by id
 * and update by id. Their bind methods write the entity's seventeen fields to numbered
 * placeholders, turning status, meta and apk into column values through the three converter
 * fields. The read methods run a select, find every column by name and rebuild each row into a new
 * DownloadEntity using the reverse converter calls. The three writes each run in their own
 * transaction, and every public method first checks that no suspending transaction is active.
 */
package com.xyz.universalaccelerator.download;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.xyz.universalaccelerator.data.Apk;
import com.xyz.universalaccelerator.data.ApkStatus;
import com.xyz.universalaccelerator.data.DownloadEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DownloadDao_Impl implements DownloadDao {
    // Database that the adapters and queries run against; it also supplies the begin,
    // mark-successful and end transaction calls used by insert, delete and update.
    private final RoomDatabase database;

    // Converts ApkStatus to the integer stored in the status column and back. The binders use
    // toStatusCode and every read uses toApkStatus, so the two directions must stay inverse or a
    // round trip changes the status.
    private final ApkStatusConverter statusConverter = new ApkStatusConverter();

    // Turns the meta map into a string for the meta column and parses it back into a HashMap on
    // read.
    private final MapConverter metaConverter = new MapConverter();

    // Serializes the Apk object into the apk text column and restores it on read; fromApk and
    // toApk must agree on the format or stored rows stop loading.
    private final ApkConverter apkConverter = new ApkConverter();

    // Builds the INSERT OR REPLACE statement and binds one entity to it; only insert uses it.
    private final EntityInsertionAdapter<DownloadEntity> insertionAdapter;

    // Deletes the row matching the entity's id; the binder reads no other field of the entity.
    private final EntityDeletionOrUpdateAdapter<DownloadEntity> deletionAdapter;

    // Rewrites every column of the row whose id matches the entity's id; only update uses it.
    private final EntityDeletionOrUpdateAdapter<DownloadEntity> updateAdapter;

    // Field initializers run before this body, so the converters already exist when the anonymous
    // adapters that read them are created here.
    public DownloadDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<DownloadEntity>(database) {
            @Override
            public String createQuery() {
                // On a unique or primary key conflict, SQLite deletes the conflicting row and then
                // inserts this one. A second insert with a key that is already stored therefore
                // replaces the row instead of throwing.
                return "INSERT OR REPLACE INTO `DownloadEntity` (`id`,`url`,`dirPath`,`fileName`,`name`,`packageName`,`downloadedBytes`,`totalBytes`,`progress`,`status`,`speed`,`version`,`icon`,`size`,`meta`,`des`,`apk`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DownloadEntity value) {
                // Nullable strings need an explicit bindNull because bindString rejects null; for
                // example, an entity with no icon stores NULL at 13.
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getId());
                }
                if (value.getUrl() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getUrl());
                }
                if (value.getDirPath() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getDirPath());
                }
                if (value.getFileName() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getFileName());
                }
                if (value.getName() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getName());
                }
                if (value.getPackageName() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getPackageName());
                }
                // Primitive fields are bound directly and are never stored as NULL; a download
                // that has not started writes 0 here.
                statement.bindLong(7, value.getDownloadedBytes());
                statement.bindLong(8, value.getTotalBytes());
                // progress is widened to double for binding, and the readers narrow it back with
                // getFloat, so a float value comes back unchanged.
                statement.bindDouble(9, value.getProgress());
                // The enum is stored as the integer code from statusConverter, which is the value
                // getDownloading's status == 1 filter compares against.
                statement.bindLong(10, statusConverter.toStatusCode(value.getStatus()));
                statement.bindDouble(11, value.getSpeed());
                if (value.getVersion() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, value.getVersion());
                }
                if (value.getIcon() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, value.getIcon());
                }
                if (value.getSize() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, value.getSize());
                }
                // The converter's result is checked, not the raw map, so whatever toJson returns
                // for a given map decides whether the column gets NULL or a string.
                final String _tmp = metaConverter.toJson(value.getMeta());
                if (_tmp == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, _tmp);
                }
                if (value.getDes() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, value.getDes());
                }
                // The same rule applies to apk: a null from fromApk becomes SQL NULL, and toApk
                // later receives that null on read.
                final String _tmp_1 = apkConverter.fromApk(value.getApk());
                if (_tmp_1 == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, _tmp_1);
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<DownloadEntity>(database) {
            @Override
            public String createQuery() {
                // A null id binds NULL, and id = NULL is never true in SQL, so deleting such an
                // entity removes no row.
                return "DELETE FROM `DownloadEntity` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DownloadEntity value) {
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getId());
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<DownloadEntity>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE means that if the new values collide with another row's unique
                // constraint, SQLite deletes that other row so the update can proceed.
                return "UPDATE OR REPLACE `DownloadEntity` SET `id` = ?,`url` = ?,`dirPath` = ?,`fileName` = ?,`name` = ?,`packageName` = ?,`downloadedBytes` = ?,`totalBytes` = ?,`progress` = ?,`status` = ?,`speed` = ?,`version` = ?,`icon` = ?,`size` = ?,`meta` = ?,`des` = ?,`apk` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DownloadEntity value) {
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getId());
                }
                if (value.getUrl() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getUrl());
                }
                if (value.getDirPath() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getDirPath());
                }
                if (value.getFileName() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getFileName());
                }
                if (value.getName() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getName());
                }
                if (value.getPackageName() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getPackageName());
                }
                statement.bindLong(7, value.getDownloadedBytes());
                statement.bindLong(8, value.getTotalBytes());
                statement.bindDouble(9, value.getProgress());
                statement.bindLong(10, statusConverter.toStatusCode(value.getStatus()));
                statement.bindDouble(11, value.getSpeed());
                if (value.getVersion() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, value.getVersion());
                }
                if (value.getIcon() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, value.getIcon());
                }
                if (value.getSize() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, value.getSize());
                }
                final String _tmp = metaConverter.toJson(value.getMeta());
                if (_tmp == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, _tmp);
                }
                if (value.getDes() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, value.getDes());
                }
                final String _tmp_1 = apkConverter.fromApk(value.getApk());
                if (_tmp_1 == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, _tmp_1);
                }
                // Parameter 18 selects the row to rewrite. Because the same id is also written at
                // 1, the row keeps its key. A null id matches no row, so nothing is updated.
                if (value.getId() == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, value.getId());
                }
            }
        };
    }

    // Runs the insert in its own transaction. If insertionAdapter throws, the success mark is
    // skipped, endTransaction rolls back and the exception reaches the caller.
    @Override
    public void insert(final DownloadEntity file) {
        // Fails fast if a suspending transaction is in progress, because this blocking call must
        // not run inside one.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapter.insert(file);
            // Marks the transaction for commit; without this line endTransaction would roll the
            // write back.
            database.setTransactionSuccessful();
        } finally {
            // Ends the transaction on every path, committing only if it was marked successful.
            database.endTransaction();
        }
    }

    @Override
    public void delete(final DownloadEntity file) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // handle returns the count of deleted rows, which is discarded here, so deleting an
            // entity that is not stored quietly does nothing.
            deletionAdapter.handle(file);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void update(final DownloadEntity file) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // The affected-row count is ignored here too: updating an entity whose id is not in
            // the table changes nothing and inserts nothing.
            updateAdapter.handle(file);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<DownloadEntity> getDownloading() {
        // Selects rows whose stored status code is exactly 1. The value is written into the SQL
        // text rather than bound, so the statement has no placeholders.
        final String _sql = "select * from DownloadEntity where status == "
                + "1";
        // The zero argument count matches the absence of placeholders. The query object is taken
        // from a pool and given back in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        // The false flag keeps DBUtil from copying the result into memory, so this live cursor
        // must be closed in the finally block.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Columns are looked up by name because select * fixes no order. If a column is
            // missing, getColumnIndexOrThrow throws and the finally block still closes the cursor.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfDirPath = CursorUtil.getColumnIndexOrThrow(_cursor, "dirPath");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
            final int _cursorIndexOfDownloadedBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedBytes");
            final int _cursorIndexOfTotalBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "totalBytes");
            final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final int _cursorIndexOfMeta = CursorUtil.getColumnIndexOrThrow(_cursor, "meta");
            final int _cursorIndexOfDes = CursorUtil.getColumnIndexOrThrow(_cursor, "des");
            final int _cursorIndexOfApk = CursorUtil.getColumnIndexOrThrow(_cursor, "apk");
            // Sized to the row count; an empty table gives an empty list, never null.
            final List<DownloadEntity> _result = new ArrayList<DownloadEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DownloadEntity _item;
                final String _tmpId;
                // getString returns null for SQL NULL, so the rebuilt entity holds null wherever a
                // binder stored NULL.
                _tmpId = _cursor.getString(_cursorIndexOfId);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                final String _tmpDirPath;
                _tmpDirPath = _cursor.getString(_cursorIndexOfDirPath);
                final String _tmpFileName;
                _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                final long _tmpDownloadedBytes;
                _tmpDownloadedBytes = _cursor.getLong(_cursorIndexOfDownloadedBytes);
                final long _tmpTotalBytes;
                _tmpTotalBytes = _cursor.getLong(_cursorIndexOfTotalBytes);
                final float _tmpProgress;
                _tmpProgress = _cursor.getFloat(_cursorIndexOfProgress);
                final ApkStatus _tmpStatus;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfStatus);
                // Reverse of toStatusCode in the binders: the stored integer becomes an ApkStatus
                // again.
                _tmpStatus = statusConverter.toApkStatus(_tmp);
                final float _tmpSpeed;
                _tmpSpeed = _cursor.getFloat(_cursorIndexOfSpeed);
                final String _tmpVersion;
                _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
                final String _tmpIcon;
                _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                final String _tmpSize;
                _tmpSize = _cursor.getString(_cursorIndexOfSize);
                final HashMap<String, String> _tmpMeta;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfMeta);
                // fromJson receives null when the meta column is NULL.
                _tmpMeta = metaConverter.fromJson(_tmp_1);
                final String _tmpDes;
                _tmpDes = _cursor.getString(_cursorIndexOfDes);
                final Apk _tmpApk;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfApk);
                _tmpApk = apkConverter.toApk(_tmp_2);
                // Arguments follow the same seventeen-column order as the insert column list and
                // must match DownloadEntity's constructor parameter order exactly.
                _item = new DownloadEntity(_tmpId,_tmpUrl,_tmpDirPath,_tmpFileName,_tmpName,_tmpPackageName,_tmpDownloadedBytes,_tmpTotalBytes,_tmpProgress,_tmpStatus,_tmpSpeed,_tmpVersion,_tmpIcon,_tmpSize,_tmpMeta,_tmpDes,_tmpApk);
                _result.add(_item);
            }
            return _result;
        } finally {
            // These steps run even if mapping throws. release returns the query object to Room's
            // pool, so _statement must not be used afterwards.
            _cursor.close();
            _statement.release();
        }
    }

    // Same row mapping as getDownloading but with no filter, so it returns every stored download
    // in whatever order SQLite yields.
    @Override
    public List<DownloadEntity> getAll() {
        final String _sql = "select * from DownloadEntity";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfDirPath = CursorUtil.getColumnIndexOrThrow(_cursor, "dirPath");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
            final int _cursorIndexOfDownloadedBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedBytes");
            final int _cursorIndexOfTotalBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "totalBytes");
            final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final int _cursorIndexOfMeta = CursorUtil.getColumnIndexOrThrow(_cursor, "meta");
            final int _cursorIndexOfDes = CursorUtil.getColumnIndexOrThrow(_cursor, "des");
            final int _cursorIndexOfApk = CursorUtil.getColumnIndexOrThrow(_cursor, "apk");
            // An empty table gives an empty list here as well.
            final List<DownloadEntity> _result = new ArrayList<DownloadEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DownloadEntity _item;
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                final String _tmpDirPath;
                _tmpDirPath = _cursor.getString(_cursorIndexOfDirPath);
                final String _tmpFileName;
                _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                final long _tmpDownloadedBytes;
                _tmpDownloadedBytes = _cursor.getLong(_cursorIndexOfDownloadedBytes);
                final long _tmpTotalBytes;
                _tmpTotalBytes = _cursor.getLong(_cursorIndexOfTotalBytes);
                final float _tmpProgress;
                _tmpProgress = _cursor.getFloat(_cursorIndexOfProgress);
                final ApkStatus _tmpStatus;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfStatus);
                _tmpStatus = statusConverter.toApkStatus(_tmp);
                final float _tmpSpeed;
                _tmpSpeed = _cursor.getFloat(_cursorIndexOfSpeed);
                final String _tmpVersion;
                _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
                final String _tmpIcon;
                _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                final String _tmpSize;
                _tmpSize = _cursor.getString(_cursorIndexOfSize);
                final HashMap<String, String> _tmpMeta;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfMeta);
                _tmpMeta = metaConverter.fromJson(_tmp_1);
                final String _tmpDes;
                _tmpDes = _cursor.getString(_cursorIndexOfDes);
                final Apk _tmpApk;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfApk);
                _tmpApk = apkConverter.toApk(_tmp_2);
                _item = new DownloadEntity(_tmpId,_tmpUrl,_tmpDirPath,_tmpFileName,_tmpName,_tmpPackageName,_tmpDownloadedBytes,_tmpTotalBytes,_tmpProgress,_tmpStatus,_tmpSpeed,_tmpVersion,_tmpIcon,_tmpSize,_tmpMeta,_tmpDes,_tmpApk);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public DownloadEntity getById(final String id) {
        // One placeholder, bound at index 1 below, so acquire reserves one argument.
        final String _sql = "select * from DownloadEntity where id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null id binds NULL; id = NULL matches nothing, so getById(null) returns null.
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfDirPath = CursorUtil.getColumnIndexOrThrow(_cursor, "dirPath");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
            final int _cursorIndexOfDownloadedBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedBytes");
            final int _cursorIndexOfTotalBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "totalBytes");
            final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final int _cursorIndexOfMeta = CursorUtil.getColumnIndexOrThrow(_cursor, "meta");
            final int _cursorIndexOfDes = CursorUtil.getColumnIndexOrThrow(_cursor, "des");
            final int _cursorIndexOfApk = CursorUtil.getColumnIndexOrThrow(_cursor, "apk");
            final DownloadEntity _result;
            // Only the first row is read; if several rows shared the id, the rest would be
            // ignored.
            if (_cursor.moveToFirst()) {
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                final String _tmpDirPath;
                _tmpDirPath = _cursor.getString(_cursorIndexOfDirPath);
                final String _tmpFileName;
                _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                final long _tmpDownloadedBytes;
                _tmpDownloadedBytes = _cursor.getLong(_cursorIndexOfDownloadedBytes);
                final long _tmpTotalBytes;
                _tmpTotalBytes = _cursor.getLong(_cursorIndexOfTotalBytes);
                final float _tmpProgress;
                _tmpProgress = _cursor.getFloat(_cursorIndexOfProgress);
                final ApkStatus _tmpStatus;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfStatus);
                _tmpStatus = statusConverter.toApkStatus(_tmp);
                final float _tmpSpeed;
                _tmpSpeed = _cursor.getFloat(_cursorIndexOfSpeed);
                final String _tmpVersion;
                _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
                final String _tmpIcon;
                _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                final String _tmpSize;
                _tmpSize = _cursor.getString(_cursorIndexOfSize);
                final HashMap<String, String> _tmpMeta;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfMeta);
                _tmpMeta = metaConverter.fromJson(_tmp_1);
                final String _tmpDes;
                _tmpDes = _cursor.getString(_cursorIndexOfDes);
                final Apk _tmpApk;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfApk);
                _tmpApk = apkConverter.toApk(_tmp_2);
                _result = new DownloadEntity(_tmpId,_tmpUrl,_tmpDirPath,_tmpFileName,_tmpName,_tmpPackageName,_tmpDownloadedBytes,_tmpTotalBytes,_tmpProgress,_tmpStatus,_tmpSpeed,_tmpVersion,_tmpIcon,_tmpSize,_tmpMeta,_tmpDes,_tmpApk);
            } else {
                // A missing row yields null rather than an exception, so callers must check the
                // result.
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the statement released on both the found and not-found
            // paths.
            _cursor.close();
            _statement.release();
        }
    }
}
