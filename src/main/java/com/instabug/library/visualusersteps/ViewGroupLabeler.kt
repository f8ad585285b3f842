/*
 * Builds a label for a view group from its children's texts, descending into nested groups.
 */
package com.instabug.library.visualusersteps

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/** Labels a group by what its visible, non-private children show. */
internal class ViewGroupLabeler(private val group: ViewGroup) {
    /** For example, visible children "Alice" and "3 messages" give: the view "Alice, 3 messages"; none gives null. */
    fun buildGroupLabel(): String? = childTexts(group).takeIf { it.isNotEmpty() }
        ?.let { "the view \"${it.joinToString(", ").trimLabel()}\"" }

    // A child's text, else its content description, else what its own children show.
    private fun childTexts(group: ViewGroup): List<CharSequence> = (0 until group.childCount)
        .map(group::getChildAt)
        .filter { it.visibility == View.VISIBLE && !it.isPrivateView }
        .flatMap {
            // The first matching branch wins: a TextView with text never adds its description, and
            // a group with a description isn't descended into.
            when {
                it is TextView && it.hasText() -> listOf(it.text)
                it.hasContentDescription() -> listOf(it.contentDescription)
                // Nested groups contribute in child order, depth first, so their texts sit between
                // those of their siblings.
                it is ViewGroup -> childTexts(it)
                else -> emptyList()
            }
        }
}
