package com.instabug.library.core

import com.instabug.library.diagnostics.IBGDiagnostics

/** Core services the SDK's modules share. */
object InstabugCore {
    @JvmStatic
    fun reportError(throwable: Throwable, message: String?) {
        IBGDiagnostics.reportNonFatal(throwable, message)
    }
}
