/*
 * A mutable attachment record. Its id stays -1 until AttachmentsDbHelper inserts its row.
 */
package com.instabug.library.model

/** A file sent with a report. */
class Attachment(
    var name: String? = null,
    var localPath: String? = null,
    var type: Type? = null,
    var isEncrypted: Boolean = false
) {
    var id: Long = -1
    var duration: String? = null
    var fileType: String? = null

    enum class Type { VISUAL_USER_STEPS, AUDIO }
}
