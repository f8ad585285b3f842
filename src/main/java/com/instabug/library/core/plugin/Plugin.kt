/*
 * Base of feature modules: init keeps the context only weakly, so a plugin never keeps it alive.
 * Subclasses must check contextWeakReference for null or a cleared reference.
 */
package com.instabug.library.core.plugin

import android.content.Context

/** A feature module that the SDK starts and drives through its lifecycle. */
abstract class Plugin {
    protected var contextWeakReference: java.lang.ref.WeakReference<Context>? = null

    open fun init(context: Context) {
        contextWeakReference = java.lang.ref.WeakReference(context)
    }

    abstract fun start(context: Context)

    abstract fun wake()

    abstract fun sleep()

    abstract fun stop()

    abstract fun isFeatureEnabled(): Boolean

    abstract fun getLastActivityTime(): Long
}
