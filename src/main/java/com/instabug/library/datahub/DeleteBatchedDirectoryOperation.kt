/*
 * Deletes a batched directory with everything in it and then resets the linked store; a missing
 * directory is only logged, and failures are logged instead of thrown.
 */
package com.instabug.library.datahub

import com.instabug.library.internal.filestore.Directory
import com.instabug.library.internal.filestore.FileOperation
import com.instabug.library.util.extenstions.deleteRecursivelyDefensive
import com.instabug.library.util.extenstions.logDebug
import com.instabug.library.util.extenstions.logFailure
import com.instabug.library.util.extenstions.logVerbose
import com.instabug.library.util.extenstions.takeIfExists

internal class DeleteBatchedDirectoryOperation(
    private val store: BatchedStore?
) : FileOperation<Directory, Unit> {

    override fun invoke(input: Directory) {
        "[File Op] Deleting batched directory in $input".logDebug()
        runCatching {
            input.takeIfExists()?.run {
                deleteRecursivelyDefensive()
                // The reset happens only when the directory existed, and only after the call that
                // deletes it.
                store?.reset()
            } ?: "[File Op] Directory doesn't exists".logVerbose()
        }.logFailure("[File Op] Failed to delete batched directory (Hub Op).")
    }
}
