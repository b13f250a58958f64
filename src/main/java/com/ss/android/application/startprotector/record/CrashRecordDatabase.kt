/*
 * Room database holding only the crash_record table, stored in the file crash_event_record.db and
 * exposed as one process-wide instance.
 */
package com.ss.android.application.startprotector.record

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.ss.android.framework.app.AppContextHolder

@Database(entities = [CrashRecord::class], version = 1, exportSchema = false)
abstract class CrashRecordDatabase : RoomDatabase() {
    abstract fun getCrashRecordDao(): CrashRecordDao

    companion object {
        /**
         * The database is built on first access under a lock. allowMainThreadQueries lets DAO
         * calls run on the main thread, where Room would otherwise throw.
         */
        val instance: CrashRecordDatabase by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            Room.databaseBuilder(AppContextHolder.getAppContext(), CrashRecordDatabase::class.java,
                            "crash_event_record.db").allowMainThreadQueries().build()
        }
    }
}
