/*
 * Empties an existing batched directory file by file and then resets its store; exceptions are
 * logged instead of thrown.
 */
package com.instabug.library.datahub

import com.instabug.library.internal.filestore.Directory
import com.instabug.library.internal.filestore.FileOperation
import com.instabug.library.util.extenstions.deleteDefensive
import com.instabug.library.util.extenstions.logDebug
import com.instabug.library.util.extenstions.logFailure
import com.instabug.library.util.extenstions.takeIfExists
import java.io.File

/**
 * Clears the contents of a batched directory rather than deleting the whole directory,
 * then resets the given store.
 */
internal class ClearBatchedDirectoryOperation(
    private val store: BatchedStore?
) : FileOperation<Directory, Unit> {

    override fun invoke(input: Directory) {
        runCatching {
            "[File Op] Clearing batched directory $input".logDebug()
            input.takeIfExists()?.run {
                // The store is reset only when listFiles returns non-null, so a directory that
                // cannot be listed leaves the store as it is, while an empty listing still resets
                // it.
                listFiles()?.forEach(File::deleteDefensive)?.let { store?.reset() }
            } ?: "[File Op] Input directory does not exist".logDebug()
        }.logFailure("[File Op] Failed to clear batched directory (Hub Op).")
    }
}
