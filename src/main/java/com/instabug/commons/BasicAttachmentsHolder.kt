/*
 * Keeps attachments in a read-only list that is replaced on each add.
 */
package com.instabug.commons

import android.net.Uri
import com.instabug.library.model.Attachment

/** Keeps attachments in a list; an added uri becomes an attachment named after its last segment. */
class BasicAttachmentsHolder : AttachmentsHolder {
    override var attachments: List<Attachment> = emptyList()

    override fun addAttachment(uri: Uri, type: Attachment.Type, encrypted: Boolean) {
        // Each add builds a new list, so a list read earlier stays as it was; a uri with no path
        // segments gets a null name.
        attachments = attachments + Attachment(uri.lastPathSegment, uri.path, type, encrypted)
    }
}
