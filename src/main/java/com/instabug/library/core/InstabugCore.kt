package com.instabug.library.core

import com.instabug.library.diagnostics.IBGDiagnostics

/** Core services the SDK's modules share. */
object InstabugCore {
    @JvmStatic
    fun reportError(throwable: Throwable, message: String?) {
        IBGDiagnostics.reportNonFatal(throwable, message)
    }

    /**
     * Files the SDK keeps are meant to be encrypted on devices before Marshmallow (API 23). No
     * file encryptor exists in the project yet, so the file at [path] is left as written.
     */
    @JvmStatic
    fun encryptBeforeMarshmallow(path: String) {}
}
