/*
 * Small helpers for labeling touched views: blank-aware text and description checks, the
 * private-view flag, a trim with a 500 limit, and a finished future holding a TouchedView.
 */
package com.instabug.library.visualusersteps

import android.view.View
import android.widget.TextView
import com.instabug.library.util.StringUtility
import java.util.concurrent.FutureTask

fun View.hasContentDescription():
        Boolean = !contentDescription.isNullOrBlank()

val View.isPrivateView:
        Boolean
    get() = VisualUserStepsHelper.isPrivateView(this)

fun TextView?.hasText():
        Boolean = !this?.text.isNullOrBlank()

// Wraps an already resolved view in a completed future.
private fun runAsFuture(
    view: TouchedView,
): FutureTask<TouchedView> = FutureTask<TouchedView> { view }
    .also { it.run() }

/**
 * The task runs before it is returned, so get() yields the view at once without blocking.
 */
fun touchedViewFuture(
    view: TouchedView,
): FutureTask<TouchedView> = runAsFuture(view)

fun String.trimLabel(): String = StringUtility.trimString(this, 500)
