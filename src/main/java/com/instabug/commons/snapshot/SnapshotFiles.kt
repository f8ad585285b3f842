/*
 * Helpers for snapshot files: Java serialization to and from a file, and a rename that stays in
 * the same directory.
 */
package com.instabug.commons.snapshot

import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

fun File.writeSerializable(value: Serializable) {
    // use closes the stream even when writing throws.
    ObjectOutputStream(outputStream()).use { it.writeObject(value) }
}

fun File.readSerializableAsAny(): Any? = ObjectInputStream(inputStream()).use { it.readObject() }

/** Renames the file within its directory; the file under the new name is returned. */
fun File.rename(newName: String): File = File(parentFile, newName).also { renameTo(it) }
