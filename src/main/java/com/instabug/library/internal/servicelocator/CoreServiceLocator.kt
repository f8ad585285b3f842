package com.instabug.library.internal.servicelocator

import android.content.Context
import android.content.SharedPreferences

/** Hands the SDK's core services to its modules. */
object CoreServiceLocator {
    @JvmStatic
    fun getInstabugSharedPreferences(context: Context, name: String): SharedPreferences? =
        context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /** The most characters a user attribute's key or value may have. */
    @JvmStatic
    fun getUserAttributesCharactersLimit(): Int = 90
}
