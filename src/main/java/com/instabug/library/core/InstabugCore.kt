package com.instabug.library.core

import com.instabug.library.diagnostics.IBGDiagnostics

/** Core services the SDK's modules share. */
object InstabugCore {
    @JvmStatic
    fun reportError(throwable: Throwable, message: String?) {
        IBGDiagnostics.reportNonFatal(throwable, message)
    }

    private val extraAttachmentFiles = LinkedHashMap<android.net.Uri, String>()

    /** The files (uri to file name) the app asked to attach to reports. */
    @JvmStatic
    fun getExtraAttachmentFiles(): LinkedHashMap<android.net.Uri, String>? = extraAttachmentFiles
}
