/*
 * File operations are plain functions of their input, so they can be passed straight to let or to
 * OperationScopeBuilder. Creation checks for existence first, so calling it again on an existing
 * directory does nothing.
 */
package com.instabug.library.internal.filestore

/** An operation on the file store: takes an input (a file, a directory, a list of them) and gives a result. */
interface FileOperation<in I, out O> : (I) -> O

/** Creates the directory, with any missing parents, when it doesn't exist. */
class CreateDirectoryOperation : FileOperation<Directory, Unit> {
    override fun invoke(input: Directory) {
        if (!input.exists()) input.mkdirs()
    }
}

/** Deletes the directory and everything in it. */
class DeleteOperation : FileOperation<Directory, Unit> {
    override fun invoke(input: Directory) {
        input.deleteRecursively()
    }
}
