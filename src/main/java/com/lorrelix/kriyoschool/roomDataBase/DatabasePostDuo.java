package com.lorrelix.kriyoschool.roomDataBase;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * The outbox table's DAO: posts waiting to be uploaded, one row per post. DatabasePostDuo_Impl
 * carries out these queries.
 */
@Dao
public interface DatabasePostDuo {

    /**
     * With the default conflict strategy, a row whose id already exists aborts the insert.
     */
    @Insert
    void insertOnlySingleRecord(DatabasePostModel databasePostModel);

    @Query("SELECT * FROM databasePostList")
    List<DatabasePostModel> fetchAllData();

    /**
     * Matches by primary key id. A model whose id is not in the table changes nothing.
     */
    @Delete
    void deleteRecord(DatabasePostModel databasePostModel);

    /**
     * Rewrites the row with the same id. REPLACE only applies when a constraint conflict occurs.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updateRecord(DatabasePostModel databasePostModel);

    @Query("DELETE FROM databasePostList")
    void nukeTable();

    /**
     * A null uid matches no rows, because "uid = NULL" is never true in SQL.
     */
    @Query("DELETE FROM databasePostList WHERE uid = :uid")
    void deleteByUserId(String uid);
}
