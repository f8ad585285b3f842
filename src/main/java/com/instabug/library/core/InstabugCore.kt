package com.instabug.library.core

import com.instabug.library.diagnostics.IBGDiagnostics
import com.instabug.library.model.v3Session.IBGInMemorySession
import com.instabug.library.sessionV3.di.SessionServiceLocator

/** Core services the SDK's modules share. */
object InstabugCore {
    @JvmStatic
    fun reportError(throwable: Throwable, message: String?) {
        IBGDiagnostics.reportNonFatal(throwable, message)
    }

    @JvmStatic
    @JvmName("getRunningV3Session")
    internal fun getRunningV3Session(): IBGInMemorySession? = SessionServiceLocator.runningSession

    /**
     * Files the SDK keeps are meant to be encrypted on devices before Marshmallow (API 23). No
     * file encryptor exists in the project yet, so the file at [path] is left as written.
     */
    @JvmStatic
    fun encryptBeforeMarshmallow(path: String) {}

    private val extraAttachmentFiles = LinkedHashMap<android.net.Uri, String>()

    /** The files (uri to file name) the app asked to attach to reports. */
    @JvmStatic
    fun getExtraAttachmentFiles(): LinkedHashMap<android.net.Uri, String>? = extraAttachmentFiles
}
