/*
 * Reads and writes single attributes by key, one database call per operation. Because key is the
 * table's primary key, each key has at most one row.
 */
package com.instabug.library.internal.storage.cache.db.userAttribute

import android.content.ContentValues
import com.instabug.library.internal.storage.cache.db.DatabaseManager

/**
 * User attributes in the database's user_attributes_table. Those set through [insert] have type 0;
 * type 1 marks attributes the user can't change.
 */
object UserAttributeCacheManager {
    private const val TABLE = "user_attributes_table"

    private fun database() = DatabaseManager.getInstance().openDatabase()

    private fun read(key: String, column: String): String? =
        database().query(TABLE, arrayOf(column), "key = ?", arrayOf(key), null, null, null)?.use {
            // Only the first row is read, and a key has no more than one. An empty result gives
            // null.
            if (it.moveToFirst()) it.getString(0) else null
        }

    /** Stores [value] under [key], replacing an earlier value. */
    @JvmStatic
    fun insert(key: String, value: String) {
        val values = ContentValues().apply {
            put("key", key)
            put("value", value)
            put("type", 0)
        }
        // A replaced row takes type 0 along with the new value.
        database().insertWithOnConflict(TABLE, null, values)
    }

    @JvmStatic
    fun retrieve(key: String): String? = read(key, "value")

    /** The attribute's type, or -1 when there is no such attribute. */
    @JvmStatic
    fun getType(key: String): Int = read(key, "type")?.toInt() ?: -1

    @JvmStatic
    fun delete(key: String) {
        database().delete(TABLE, "key = ?", arrayOf(key))
    }
}
