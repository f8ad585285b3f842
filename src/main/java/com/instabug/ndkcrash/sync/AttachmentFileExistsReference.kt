/*
 * Exposes attachmentFileExistsOrLog as a function object, so attachment lists can be filtered by
 * file presence.
 */
package com.instabug.ndkcrash.sync

import com.instabug.library.model.Attachment

internal class AttachmentFileExistsReference(private val receiver: AttachmentSyncer) :
    Function1<Attachment, Boolean> {

    override fun invoke(attachment: Attachment): Boolean = receiver.attachmentFileExistsOrLog(attachment)
}
