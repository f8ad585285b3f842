/*
 * Gives the SDK's modules static access to shared core services: non-fatal error reporting, the
 * running session, file encryption before Marshmallow, and the app's extra attachment files.
 */
package com.instabug.library.core

import com.instabug.library.diagnostics.IBGDiagnostics
import com.instabug.library.internal.storage.AttachmentsUtility
import com.instabug.library.model.v3Session.IBGInMemorySession
import com.instabug.library.sessionV3.di.SessionServiceLocator

/** Core services the SDK's modules share. */
object InstabugCore {
    @JvmStatic
    fun reportError(throwable: Throwable, message: String?) {
        IBGDiagnostics.reportNonFatal(throwable, message)
    }

    /**
     * JvmName gives Java callers a plain method name despite the internal visibility.
     */
    @JvmStatic
    @JvmName("getRunningV3Session")
    internal fun getRunningV3Session(): IBGInMemorySession? = SessionServiceLocator.runningSession

    /** Encrypts the file at [path] in place on devices before Marshmallow (API 23), as attachments are kept there. */
    @JvmStatic
    fun encryptBeforeMarshmallow(path: String) {
        // From API 23 on, the file is left as it is.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) AttachmentsUtility.crypt(java.io.File(path), javax.crypto.Cipher.ENCRYPT_MODE)
    }

    /**
     * Insertion order is kept, so iteration follows the order entries were added; all callers
     * share and can change this one map.
     */
    private val extraAttachmentFiles = LinkedHashMap<android.net.Uri, String>()

    /** The files (uri to file name) the app asked to attach to reports. */
    @JvmStatic
    fun getExtraAttachmentFiles(): LinkedHashMap<android.net.Uri, String>? = extraAttachmentFiles
}
