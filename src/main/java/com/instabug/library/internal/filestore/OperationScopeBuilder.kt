/*
 * Binds a file operation to a span selector, giving a scope that later runs the operation on
 * whatever the selector picks from the directory passed to execute.
 */
package com.instabug.library.internal.filestore

/** Runs an operation on what a selector picks out of a directory; a null directory or selection runs nothing. */
fun interface OperationScope<D> {
    fun execute(directory: D?)
}

/**
 * Both onSpan overloads erase to the same JVM signature, so the JvmName on the list version keeps
 * them apart.
 */
class OperationScopeBuilder<I, O>(private val operation: FileOperation<I, O>) {
    /** The operation runs on the selected span. */
    fun <D> onSpan(selector: SpanSelector<D, I>) =
        OperationScope<D> { dir -> dir?.let(selector::select)?.let { operation(it) } }

    /** A selector of several spans: the operation runs on each. */
    @JvmName("onSpans")
    fun <D> onSpan(selector: SpanSelector<D, List<I>>) = onMultiSpans(selector)

    fun <D> onMultiSpans(selector: SpanSelector<D, List<I>>) =
        OperationScope<D> { dir -> dir?.let(selector::select)?.forEach { operation(it) } }
}
