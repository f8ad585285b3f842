/*
 * Each crash gets a random uuid id unless one is passed in; its attachments are a mutable list of
 * uris filled in while the crash is handled.
 */
package com.instabug.crash.models

import android.net.Uri
import com.instabug.library.model.State
import java.util.UUID

/** A fatal crash report: its state and the files attached to it. */
class Crash(val id: String = UUID.randomUUID().toString(), var state: State? = null) {
    val attachments = mutableListOf<Uri>()

    fun addAttachment(uri: Uri) {
        attachments.add(uri)
    }
}
