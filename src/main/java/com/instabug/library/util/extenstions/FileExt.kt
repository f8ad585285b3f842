/*
 * Turns file-system calls that report failure by returning false into failed Results. It logs
 * those failures through onFailure, and adds existence checks that return the file or null.
 */
package com.instabug.library.util.extenstions

import com.instabug.library.internal.filestore.Directory

import java.io.File

/**
 * require throws inside runCatching, so a false return becomes a failure instead of escaping.
 */
fun File.createNewFileDefensive() = runCatching {
    require(createNewFile()) { "Couldn't create new file" }
}.onFailure("Failure while creating new file")

fun File.deleteDefensive() = runCatching {
    require(delete()) { "Couldn't delete file/directory" }
}.onFailure("Failure while deleting file/directory")

fun File.deleteRecursivelyDefensive() = runCatching {
    require(deleteRecursively()) { "Couldn't delete file/directory recursively" }
}.onFailure("Failure while deleting file/directory recursively")

fun File.mkdirDefensive() = runCatching {
    require(mkdir()) { "Couldn't create directory" }
}.onFailure("Failure while creating directory (mkdir)")

fun File.mkdirsDefensive() = runCatching {
    require(mkdirs()) { "Couldn't create directory" }
}.onFailure("Failure while creating directory (mkdirs)")

fun <T : File> T.takeIfExists(): T? = if (exists()) this else null

fun <T : File> T.takeUnlessExists(): T? = if (exists()) null else this

/**
 * Runs block only when the file is absent, and returns the same receiver either way so calls can
 * chain.
 */
infix fun <T : File> T.ifNotExists(block: T.() -> Unit): T = takeUnlessExists()?.also(block) ?: this

/**
 * Null when the file has no parent, as with a bare relative name.
 */
fun File.toDirectory(): Directory? = parentFile?.let { parent ->
    Directory(parent, name)
}
