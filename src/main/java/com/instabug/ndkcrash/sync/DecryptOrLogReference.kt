/*
 * Exposes decryptOrLog as a function object so attachments that fail decryption can be filtered
 * out.
 */
package com.instabug.ndkcrash.sync

import com.instabug.library.model.Attachment

internal class DecryptOrLogReference(private val receiver: AttachmentSyncer) :
    Function1<Attachment, Boolean> {

    override fun invoke(attachment: Attachment): Boolean = receiver.decryptOrLog(attachment)
}
