package com.instabug.library.parse

/**
 * Generic interface for parsing an object from a source to a target type.
 */
fun interface Parser<Source, Target> {
    /**
     * Single abstract method, so Kotlin callers can pass a lambda.
     */
    fun parse(source: Source): Target
}
