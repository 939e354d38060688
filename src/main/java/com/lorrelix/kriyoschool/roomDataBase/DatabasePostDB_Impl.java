/*
 * Opens the outbox SQLite file through Room's open helper, creating the single databasePostList
 * table, and serves one shared DatabasePostDuo_Impl per database. The helper's delegate creates or
 * drops the table. On open it attaches the database to RoomDatabase and starts change tracking,
 * and the invalidation tracker watches the table by the name in TABLE.
 */
package com.lorrelix.kriyoschool.roomDataBase;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The implementation of DatabasePostDB that Room.databaseBuilder looks up by name (what Room's
 * annotation processor would generate): creates the databasePostList table and hands out
 * DatabasePostDuo_Impl.
 */
public final class DatabasePostDB_Impl extends DatabasePostDB {
    private static final String TABLE = "databasePostList";
    /**
     * Stored with the database and compared on each open; the same text serves as both the
     * identity hash and the legacy hash.
     */
    private static final String IDENTITY_HASH = "kriyo_post_db_v1";

    private volatile DatabasePostDuo databasePostDuo;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 1 matches the @Database version. An upgrade with no migration falls back
        // to dropAllTables followed by createAllTables, which DatabasePostDB's builder asks for.
        RoomOpenHelper callback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            protected void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `databasePostList` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` TEXT, `jsonString` TEXT, `attachments` TEXT, `actCount` INTEGER NOT NULL, `notiID` INTEGER NOT NULL, `state` INTEGER NOT NULL, `actName` TEXT, `teacherName` TEXT)");
            }

            @Override
            protected void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `databasePostList`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase db) {
                // RoomDatabase's transaction and query calls go through mDatabase, so it is set
                // before the tracker starts.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Reports the schema as valid without inspecting the table.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(callback)
                .build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), TABLE);
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread unless main-thread queries were allowed, which
        // DatabasePostDB's builder does.
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            // The delete runs inside a transaction with endTransaction in finally, so a failed
            // delete is rolled back and the transaction is always closed.
            beginTransaction();
            db.execSQL("DELETE FROM `databasePostList`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        Map<Class<?>, List<Class<?>>> converters = new HashMap<>();
        converters.put(DatabasePostDuo.class, DatabasePostDuo_Impl.getRequiredConverters());
        return converters;
    }

    @Override
    public DatabasePostDuo databasePostDuo() {
        // Double-checked locking on the volatile field creates the DAO once, even if several
        // threads ask at the same time.
        if (databasePostDuo == null) {
            synchronized (this) {
                if (databasePostDuo == null) {
                    databasePostDuo = new DatabasePostDuo_Impl(this);
                }
            }
        }
        return databasePostDuo;
    }
}
