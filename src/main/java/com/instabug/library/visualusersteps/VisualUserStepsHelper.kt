/*
 * Reports whether a view has been marked private by reading a Boolean tag under a dedicated
 * resource id; any other tag value, or no tag, means not private.
 */
package com.instabug.library.visualusersteps

import android.view.View
import com.instabug.library.R

object VisualUserStepsHelper {
    /** A view is private when tagged with [R.id.instabug_private_view] set to true. */
    @JvmStatic
    fun isPrivateView(view: View): Boolean = view.getTag(R.id.instabug_private_view) == true
}
