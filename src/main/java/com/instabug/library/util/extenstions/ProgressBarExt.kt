package com.instabug.library.util.extenstions

import android.widget.ProgressBar

import androidx.core.graphics.drawable.DrawableCompat

/**
 * Sets the tint for the indeterminate drawable of a [ProgressBar].
 *
 * The tint is only applied if the [ProgressBar] has an indeterminate drawable.
 *
 * @param tint The color to apply as the tint.
 */
fun ProgressBar.setIndeterminateTint(tint: Int) {
    // With no indeterminate drawable there is nothing to tint, so the call does nothing.
    indeterminateDrawable?.let { DrawableCompat.setTint(it, tint) }
}
