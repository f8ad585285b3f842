/*
 * Keeps one DatabaseManager per application context and opens the SDK's SQLite database through
 * it. On first creation the database gets all four tables at schema version 1, and every open
 * hands out a new wrapper around the same writable database.
 */
package com.instabug.library.internal.storage.cache.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.instabug.library.Instabug

/** Opens the SDK's database, creating its tables on first use. */
class DatabaseManager private constructor(private val context: Context) {
    private val helper = object : SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            // Runs only when the database file is first created. IF NOT EXISTS lets a statement
            // meet a table that is already there without failing.
            SCHEMA.forEach { db.execSQL(it) }
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
    }

    /**
     * Synchronized so that threads opening at the same time wait for one another. writableDatabase
     * opens or creates the file on the first call.
     */
    @Synchronized
    fun openDatabase(): SQLiteDatabaseWrapper = SQLiteDatabaseWrapper(helper.writableDatabase)

    companion object {
        private const val DATABASE_NAME = "instabug.db"

        private val SCHEMA = listOf(
            "CREATE TABLE IF NOT EXISTS user_attributes_table (key TEXT PRIMARY KEY, value TEXT, type INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS crashes_table (crash_id TEXT PRIMARY KEY, crash_message TEXT)",
            "CREATE TABLE IF NOT EXISTS ndk_crashes_table (session_id TEXT PRIMARY KEY, crash_stack_trace TEXT, " +
                "state_file TEXT, uuid TEXT, sync_state INTEGER DEFAULT 0, temp_server_token TEXT)",
            "CREATE TABLE IF NOT EXISTS attachments (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, local_path TEXT, " +
                "type TEXT, duration TEXT, file_type TEXT, encrypted INTEGER DEFAULT 0, report_id TEXT)"
        )

        @Volatile
        private var instance: DatabaseManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): DatabaseManager {
            // requireNotNull throws IllegalArgumentException while the SDK has no application
            // context.
            val context = requireNotNull(Instabug.getApplicationContext())
            // A new application context (a new process, or a new test) gets its own database.
            return instance?.takeIf { it.context === context } ?: DatabaseManager(context).also { instance = it }
        }
    }
}
