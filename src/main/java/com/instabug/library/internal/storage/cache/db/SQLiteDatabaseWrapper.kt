/*
 * Forwards each call unchanged to the wrapped SQLiteDatabase with the same results: insert gives
 * the row id or -1, and update and delete give the number of rows changed. insertWithOnConflict
 * uses CONFLICT_REPLACE, which deletes a row with the same primary key and inserts the new one
 * whole, without merging columns.
 */
package com.instabug.library.internal.storage.cache.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/** The SDK's database, as its modules use it. */
class SQLiteDatabaseWrapper(private val database: SQLiteDatabase) {

    fun query(
        table: String,
        columns: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        groupBy: String?,
        having: String?,
        orderBy: String?
    ): Cursor? = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy)

    fun insert(table: String, nullColumnHack: String?, values: ContentValues): Long =
        database.insert(table, nullColumnHack, values)

    fun update(table: String, values: ContentValues, whereClause: String?, whereArgs: Array<String>?): Int =
        database.update(table, values, whereClause, whereArgs)

    fun delete(table: String, whereClause: String?, whereArgs: Array<String>?): Int =
        database.delete(table, whereClause, whereArgs)

    /** Inserts the row, replacing the one it conflicts with. */
    fun insertWithOnConflict(table: String, nullColumnHack: String?, values: ContentValues): Long =
        database.insertWithOnConflict(table, nullColumnHack, values, SQLiteDatabase.CONFLICT_REPLACE)
}
