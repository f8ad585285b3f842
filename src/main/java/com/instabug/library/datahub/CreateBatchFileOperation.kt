/*
 * Makes sure a directory and a text file named after batchName inside it both exist, creating each
 * only if it is missing, and logs failures instead of throwing.
 */
package com.instabug.library.datahub

import com.instabug.library.internal.filestore.Directory
import com.instabug.library.internal.filestore.FileOperation
import com.instabug.library.util.extenstions.createNewFileDefensive
import com.instabug.library.util.extenstions.logFailure
import com.instabug.library.util.extenstions.mkdirDefensive
import com.instabug.library.util.extenstions.takeUnlessExists
import java.io.File

internal class CreateBatchFileOperation(
    private val batchName: String
) : FileOperation<Directory, Unit> {

    override fun invoke(input: Directory) {
        runCatching {
            input.takeUnlessExists()?.mkdirDefensive()

            // For a batchName of "b1" this is input/b1.txt; an existing file is left untouched, so
            // repeated calls have no further effect.
            File(input, "$batchName.txt").also {
                if (!it.exists()) {
                    it.createNewFileDefensive()
                }
            }
        }.logFailure("[File Op] Failed to create new batch file (Hub Op).")
    }
}
