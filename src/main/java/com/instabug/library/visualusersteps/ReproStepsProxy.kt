/*
 * Shares the current parent across threads through one volatile field.
 */
package com.instabug.library.visualusersteps

/** The repro steps' side the labeler reads: the parent step (screen) touched views are recorded under. */
object ReproStepsProxy : ReproCapturingProxy {
    @Volatile
    var currentParent: String? = null
}
