/*
 * Termination captor for devices before API 30. Every snapshot also carries the result of the
 * injected foreground check, run against the context that the capture receives.
 */
package com.instabug.terminations

import android.content.Context
import com.instabug.commons.snapshot.CaptorConfigurations

/** Before API 30 there is no exit reason, so the snapshot also records whether the app was in the foreground. */
internal class LegacyCaptor(
    configurations: CaptorConfigurations,
    private val isInForeground: (Context) -> Boolean,
) : TerminationCaptor(configurations) {
    /**
     * The launch time carries over from the previous snapshot only when that snapshot came from
     * this same process.
     */
    override fun getSnapshot(context: Context, previousSessionSnapshot: Any?): TerminationSnapshot =
        TerminationSnapshot.next(previousSessionSnapshot, isInForeground(context))
}
