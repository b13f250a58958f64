/*
 * Room entity for one crash_record row, keyed by error message, so two crashes with the same
 * message map to one row.
 */
package com.ss.android.application.startprotector.record

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "crash_record")
class CrashRecord(
        @PrimaryKey
        @ColumnInfo(name = "error_msg")
        val errorMsg: String,

        @ColumnInfo(name = "stacktrace")
        val stacktrace: String
) {
        @ColumnInfo(name = "retry_count")
        var retryCount: Int = 0

        /**
         * The timestamp is taken when a new object is constructed, not when Room writes it.
         */
        @ColumnInfo(name = "timestamp")
        var timestamp: Long = System.currentTimeMillis()
}
