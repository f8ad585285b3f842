package com.instabug.library.visualusersteps

import android.view.View

/** Labels touched views of a kind the native labeler doesn't know (such as a cross-platform layer's). */
interface TouchedViewExtractorExtension {
    /** Whether native labeling runs when [extract] yields null. */
    val shouldDependOnNative: Boolean

    /** The described view, or null to leave it to native labeling. */
    fun extract(view: View, touchedView: TouchedView): TouchedView?
}
