/*
 * Room access to crash_record. Because insert uses REPLACE and errorMsg is the key, inserting a
 * record with an existing message overwrites that row.
 */
package com.ss.android.application.startprotector.record

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CrashRecordDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(record: CrashRecord)

    @Query("DELETE FROM crash_record")
    fun clear()

    @Query("SELECT * FROM crash_record")
    fun getRecords(): List<CrashRecord>
}
