/*
 * A report's attachment list, read whole and grown one file uri at a time, each with its type and
 * encryption flag.
 */
package com.instabug.commons

import android.net.Uri
import com.instabug.library.model.Attachment

/** Something reported with files attached. */
interface AttachmentsHolder {
    var attachments: List<Attachment>

    fun addAttachment(uri: Uri, type: Attachment.Type, encrypted: Boolean)
}
