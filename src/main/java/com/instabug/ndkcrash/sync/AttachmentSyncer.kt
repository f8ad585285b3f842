/*
 * Holds the per-attachment checks run before upload: one that the local file exists and is
 * non-empty, one that decryption succeeds. Each returns false and logs a warning naming the
 * attachment type instead of throwing, and the Reference classes wrap them as filter functions.
 */
package com.instabug.ndkcrash.sync

import com.instabug.commons.logging.logWarning
import com.instabug.library.internal.storage.AttachmentsUtility
import com.instabug.library.model.Attachment
import com.instabug.library.networkv2.NetworkManager
import java.io.File

internal class AttachmentSyncer(val networkManager: NetworkManager) {

    /**
     * A null path, a missing file or a zero-length file each yield false.
     */
    fun attachmentFileExistsOrLog(attachment: Attachment): Boolean {
        val file = attachment.localPath?.let { File(it) }
            ?.takeIf { it.exists() }  // Check if the file exists
            ?.takeIf { it.length() > 0 }  // Check if the file is not empty
        if (file != null) {
            return true
        } else {
            logWarning(String.format("Skipping attachment file of type %s because it's either not found or empty.", attachment.type))
            return false
        }
    }

    fun decryptOrLog(attachment: Attachment): Boolean {
        if (!AttachmentsUtility.decryptAttachmentAndUpdateDb(attachment)) {
            logWarning(String.format("Skipping Attachment file of type %s because it was not decrypted successfully.", attachment.type))
            return false
        }
        return true
    }
}
