/*
 * Supplies random unsigned ids; a lambda can implement it.
 */
package com.instabug.library.sessionV3.providers

internal fun interface SessionDataProvider {
    fun generateRandomID(): UInt
}
