/*
 * Implements the post DAO for the databasePostList table on top of Room. The constructor prepares
 * one insert adapter, one delete-by-id adapter, one update adapter and two reusable delete
 * statements, all tied to the same RoomDatabase. Each write method runs its statement inside its
 * own transaction, which commits only once setTransactionSuccessful is reached, so a thrown error
 * rolls it back. The insert and update adapters bind the same nine columns in the same order.
 * Attachments go through Converters.fromArrayList on the way in and Converters.fromString on the
 * way out in fetchAllData.
 */
package com.lorrelix.kriyoschool.roomDataBase;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DatabasePostDuo_Impl implements DatabasePostDuo {

    // Single database handle shared by every adapter and statement below; all transactions and
    // queries go through it.
    private final  RoomDatabase db;

    private final EntityInsertionAdapter<DatabasePostModel> insertionAdapterOfDatabasePostModel;

    private final EntityDeletionOrUpdateAdapter<DatabasePostModel> deletionAdapterOfDatabasePostModel;

    private final EntityDeletionOrUpdateAdapter<DatabasePostModel> updateAdapterOfDatabasePostModel;

    private final SharedSQLiteStatement preparedStmtOfNukeTable;

    private final SharedSQLiteStatement preparedStmtOfDeleteByUserId;

    public DatabasePostDuo_Impl(final RoomDatabase db) {
        this.db = db;
        this.insertionAdapterOfDatabasePostModel = new EntityInsertionAdapter<DatabasePostModel>(db) {
            @Override
            public String createQuery() {
                // The column list order must match the parameter indexes used in bind(). nullif(?,
                // 0) turns an id of 0 into NULL so SQLite assigns the next key: a new model with
                // id 0 gets a fresh id, while a model with id 7 is stored as 7. OR ABORT makes an
                // insert with an existing id throw, which leaves the transaction in
                // insertOnlySingleRecord uncommitted.
                return "INSERT OR ABORT INTO `databasePostList` (`id`,`uid`,`jsonString`,`attachments`,`actCount`,`notiID`,`state`,`actName`,`teacherName`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final DatabasePostModel value) {
                stmt.bindLong(1, value.getId());
                if (value.getUid() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getUid());
                }
                if (value.getJsonString() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getJsonString());
                }

                final String _tmp;
                // The attachment list is stored as one text column; a null string from the
                // converter is written as SQL NULL.
                _tmp = com.lorrelix.kriyoschool.roomDataBase.Converters.fromArrayList(value.getAttachments());
                if (_tmp == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, _tmp);
                }
                // Primitive fields are bound directly, so these three columns are never written as
                // NULL.
                stmt.bindLong(5, value.getActCount());
                stmt.bindLong(6, value.getNotiID());
                stmt.bindLong(7, value.getState());
                if (value.getActName() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getActName());
                }
                if (value.getTeacherName() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getTeacherName());
                }
            }
        };
        this.deletionAdapterOfDatabasePostModel = new EntityDeletionOrUpdateAdapter<DatabasePostModel>(db) {
            @Override
            public String createQuery() {
                // Only the primary key identifies the row; the other fields of the passed model
                // are not read.
                return "DELETE FROM `databasePostList` WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final DatabasePostModel value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.updateAdapterOfDatabasePostModel = new EntityDeletionOrUpdateAdapter<DatabasePostModel>(db) {
            @Override
            public String createQuery() {
                // The id appears both in SET and in WHERE, so the row is found and kept under the
                // same key. OR REPLACE resolves a constraint conflict by replacing the clashing
                // row instead of failing.
                return "UPDATE OR REPLACE `databasePostList` SET `id` = ?,`uid` = ?,`jsonString` = ?,`attachments` = ?,`actCount` = ?,`notiID` = ?,`state` = ?,`actName` = ?,`teacherName` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final DatabasePostModel value) {
                stmt.bindLong(1, value.getId());
                if (value.getUid() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getUid());
                }
                if (value.getJsonString() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getJsonString());
                }

                final String _tmp;
                _tmp = com.lorrelix.kriyoschool.roomDataBase.Converters.fromArrayList(value.getAttachments());
                if (_tmp == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, _tmp);
                }
                stmt.bindLong(5, value.getActCount());
                stmt.bindLong(6, value.getNotiID());
                stmt.bindLong(7, value.getState());
                if (value.getActName() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getActName());
                }
                if (value.getTeacherName() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getTeacherName());
                }
                // Tenth parameter is the WHERE id; if no row has this id, nothing changes.
                stmt.bindLong(10, value.getId());
            }
        };
        // Reusable statement that removes every row of the table, used by nukeTable.
        this.preparedStmtOfNukeTable = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM databasePostList";
                return _query;
            }
        };
        // Reusable statement that deletes all posts whose uid equals the bound value, used by
        // deleteByUserId.
        this.preparedStmtOfDeleteByUserId = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM databasePostList WHERE uid = ?";
                return _query;
            }
        };
    }

    @Override
    public void insertOnlySingleRecord(final DatabasePostModel databasePostModel) {
        // Room's thread check runs before any work. The transaction around the adapter call means
        // a failed insert leaves the table unchanged.
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            insertionAdapterOfDatabasePostModel.insert(databasePostModel);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void deleteRecord(final DatabasePostModel databasePostModel) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            deletionAdapterOfDatabasePostModel.handle(databasePostModel);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void updateRecord(final DatabasePostModel databasePostModel) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // handle runs the update for this one model, matching its row by id.
            updateAdapterOfDatabasePostModel.handle(databasePostModel);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void nukeTable() {
        db.assertNotSuspendingTransaction();
        // The shared statement is taken before the transaction and given back in finally, so it is
        // returned even when the delete throws.
        final SupportSQLiteStatement _stmt = preparedStmtOfNukeTable.acquire();
        db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            preparedStmtOfNukeTable.release(_stmt);
        }
    }

    @Override
    public void deleteByUserId(final String uid) {
        db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = preparedStmtOfDeleteByUserId.acquire();
        // A null uid binds SQL NULL, and uid = NULL matches no row in SQL, so nothing is deleted
        // in that case.
        if (uid == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, uid);
        }
        db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            preparedStmtOfDeleteByUserId.release(_stmt);
        }
    }

    @Override
    public List<DatabasePostModel> fetchAllData() {
        final String _sql = "SELECT * FROM databasePostList";
        // The query has no placeholders, so it is acquired with zero bind arguments.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            // Column positions are looked up once by name before the loop; a missing column throws
            // instead of reading the wrong field.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfJsonString = CursorUtil.getColumnIndexOrThrow(_cursor, "jsonString");
            final int _cursorIndexOfAttachments = CursorUtil.getColumnIndexOrThrow(_cursor, "attachments");
            final int _cursorIndexOfActCount = CursorUtil.getColumnIndexOrThrow(_cursor, "actCount");
            final int _cursorIndexOfNotiID = CursorUtil.getColumnIndexOrThrow(_cursor, "notiID");
            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
            final int _cursorIndexOfActName = CursorUtil.getColumnIndexOrThrow(_cursor, "actName");
            final int _cursorIndexOfTeacherName = CursorUtil.getColumnIndexOrThrow(_cursor, "teacherName");
            // Presized to the row count; an empty table yields an empty list, never null.
            final List<DatabasePostModel> _result = new ArrayList<DatabasePostModel>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final DatabasePostModel _item;
                _item = new DatabasePostModel();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpUid;
                if (_cursor.isNull(_cursorIndexOfUid)) {
                    _tmpUid = null;
                } else {
                    _tmpUid = _cursor.getString(_cursorIndexOfUid);
                }
                _item.setUid(_tmpUid);
                final String _tmpJsonString;
                if (_cursor.isNull(_cursorIndexOfJsonString)) {
                    _tmpJsonString = null;
                } else {
                    _tmpJsonString = _cursor.getString(_cursorIndexOfJsonString);
                }
                _item.setJsonString(_tmpJsonString);
                final ArrayList<com.lorrelix.kriyoschool.models.NewAttachModel> _tmpAttachments;
                final String _tmp;
                // A NULL attachments column is passed to Converters.fromString as null, and that
                // converter decides what list, if any, is set on the item.
                if (_cursor.isNull(_cursorIndexOfAttachments)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfAttachments);
                }
                _tmpAttachments = com.lorrelix.kriyoschool.roomDataBase.Converters.fromString(_tmp);
                _item.setAttachments(_tmpAttachments);
                final int _tmpActCount;
                _tmpActCount = _cursor.getInt(_cursorIndexOfActCount);
                _item.setActCount(_tmpActCount);
                final long _tmpNotiID;
                _tmpNotiID = _cursor.getLong(_cursorIndexOfNotiID);
                _item.setNotiID(_tmpNotiID);
                final int _tmpState;
                _tmpState = _cursor.getInt(_cursorIndexOfState);
                _item.setState(_tmpState);
                final String _tmpActName;
                if (_cursor.isNull(_cursorIndexOfActName)) {
                    _tmpActName = null;
                } else {
                    _tmpActName = _cursor.getString(_cursorIndexOfActName);
                }
                _item.setActName(_tmpActName);
                final String _tmpTeacherName;
                if (_cursor.isNull(_cursorIndexOfTeacherName)) {
                    _tmpTeacherName = null;
                } else {
                    _tmpTeacherName = _cursor.getString(_cursorIndexOfTeacherName);
                }
                _item.setTeacherName(_tmpTeacherName);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Cursor and query are released even when mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    // Returns an empty list because the converters this class uses are called directly as static
    // methods of Converters.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
