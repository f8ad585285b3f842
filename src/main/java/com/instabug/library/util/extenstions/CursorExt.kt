/*
 * Reads cursor columns by name rather than index; each lookup goes through getColumnIndexOrThrow,
 * so a missing column throws instead of yielding an index of -1.
 */
package com.instabug.library.util.extenstions

import android.database.Cursor

fun Cursor.getInt(key: String) = getInt(getColumnIndexOrThrow(key))

fun Cursor.getLong(key: String) = getLong(getColumnIndexOrThrow(key))

fun Cursor.getString(key: String): String = getString(getColumnIndexOrThrow(key))

/**
 * Same call as getString, only typed as nullable.
 */
fun Cursor.getNullableString(key: String): String? = getString(getColumnIndexOrThrow(key))

fun Cursor.getBoolean(key: String) = ExtensionUtils.isOne(getInt(key))

fun Cursor.getBoolean(columnIndex: Int) = ExtensionUtils.isOne(getInt(columnIndex))
