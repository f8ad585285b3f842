/*
 * Removes an attachment's local file, when it has a path, and then its database row for the given
 * report.
 */
package com.instabug.crash.utils

import com.instabug.library.internal.storage.cache.AttachmentsDbHelper
import com.instabug.library.model.Attachment
import java.io.File

/** Deletes an attachment of the report [reportId]: its file and its row. */
fun deleteAttachment(attachment: Attachment, reportId: String) {
    attachment.localPath?.let { File(it).delete() }
    AttachmentsDbHelper.delete(attachment, reportId)
}
