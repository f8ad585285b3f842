/*
 * Termination captor for API 30 and later. Its snapshots leave the foreground flag null and record
 * only the session, the process and the times.
 */
package com.instabug.terminations

import android.content.Context
import com.instabug.commons.snapshot.CaptorConfigurations

/** From API 30 the OS gives the exit reason; the snapshot ties this process to its session. */
internal class ModernCaptor(configurations: CaptorConfigurations) : TerminationCaptor(configurations) {
    override fun getSnapshot(context: Context, previousSessionSnapshot: Any?): TerminationSnapshot =
        TerminationSnapshot.next(previousSessionSnapshot)
}
