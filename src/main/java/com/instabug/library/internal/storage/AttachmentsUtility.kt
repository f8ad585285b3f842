package com.instabug.library.internal.storage

import android.content.Context
import android.net.Uri
import java.io.File

object AttachmentsUtility {
    /** Copies the file at [uri] into the SDK's attachments directory; null when it can't be opened. */
    @JvmStatic
    fun getNewFileAttachmentUri(context: Context, uri: Uri, fileName: String): Uri? {
        val input = context.contentResolver.openInputStream(uri) ?: return null
        val dir = File(context.filesDir, "instabug/attachments").apply { mkdirs() }
        val file = File(dir, "${System.nanoTime()}_$fileName")
        input.use { i -> file.outputStream().use { i.copyTo(it) } }
        return Uri.fromFile(file)
    }
}
