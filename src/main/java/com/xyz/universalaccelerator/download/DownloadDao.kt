/*
 * Room data access for persisted download entries, keyed by the string id.
 */
package com.xyz.universalaccelerator.download

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.xyz.universalaccelerator.data.DownloadEntity

@Dao
interface DownloadDao{

    @Query("select * from DownloadEntity")
    fun getAll():List<DownloadEntity>

    @Query("select * from DownloadEntity where id = :id")
    fun getById(id:String):DownloadEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(game:DownloadEntity)

    /**
     * Update only changes rows whose primary key already exists; unlike insert, it never adds a
     * row.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(game:DownloadEntity)

    @Delete
    fun delete(game: DownloadEntity?)

    /**
     * Status 1 is the code ApkStatusConverter stores for DOWNLOADING, so this returns the entries
     * saved as downloading.
     */
    @Query("select * from DownloadEntity where status == 1")
    fun getDownloading():List<DownloadEntity>


}
