/*
 * Span selectors decide which launches' directories an operation or report touches: the current
 * one, every old one, or only the oldest past a limit.
 */
package com.instabug.library.internal.filestore

import com.instabug.library.datahub.HubDirectory
import com.instabug.library.datahub.SpanDirectory

/** Selects span directories (one launch's data each) out of a directory; null when there is none. */
fun interface SpanSelector<in D, out S> {
    fun select(directory: D): S?
}

/** The current launch's span directory. */
class CurrentSpanSelector : SpanSelector<HubDirectory, SpanDirectory> {
    override fun select(directory: HubDirectory) = directory.currentSpanDirectory
}

/** The spans other than the current one. */
class OldSpansSelector : SpanSelector<HubDirectory, List<SpanDirectory>> {
    override fun select(directory: HubDirectory) = directory.oldSpanDirectories
}

/** The oldest spans past the newest [limit] ones, the current span counted among those kept. */
class ExcessSpansSelector(private val limit: Int) : SpanSelector<HubDirectory, List<SpanDirectory>> {
    /**
     * limit must be at least 1, because drop throws on a negative count. With limit 3 and five old
     * spans, the two newest old spans stay with the current one and the three oldest are returned.
     */
    override fun select(directory: HubDirectory) =
        directory.oldSpanDirectories.sortedByDescending { it.lastModified() }.drop(limit - 1)
}
