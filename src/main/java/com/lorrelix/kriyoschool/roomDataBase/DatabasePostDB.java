package com.lorrelix.kriyoschool.roomDataBase;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

/**
 * The outbox database: posts saved by the report screens until their upload has gone through.
 * One instance per process. The screens write to it on the main thread, so main-thread queries
 * are allowed.
 */
@Database(entities = {DatabasePostModel.class}, version = 1, exportSchema = false)
@TypeConverters({Converters.class})
public abstract class DatabasePostDB extends RoomDatabase {

    // The database file name. Changing it opens a new, empty outbox.
    private static final String DB_NAME = "kriyo_post_db";
    // Volatile, together with the double check, so that no other thread sees a half-built
    // instance.
    private static volatile DatabasePostDB instance;

    public abstract DatabasePostDuo databasePostDuo();

    public static DatabasePostDB getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabasePostDB.class) {
                if (instance == null) {
                    // Uses the application context so the singleton does not hold the first
                    // caller's Activity. A version bump without a migration drops the table and
                    // every unsent post.
                    instance = Room.databaseBuilder(context.getApplicationContext(), DatabasePostDB.class, DB_NAME)
                            .allowMainThreadQueries()
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return instance;
    }
}
