package com.instabug.library.util.collections

/**
 * Removes duplicities of `String` elements in iterable.
 * @param ignoreCase true duplicate check ignores letter case of the String elements
 * @return collection without duplicates inserted in the same order
 */
fun Collection<String>.unique(ignoreCase: Boolean = false): Collection<String> =
    associateBy { item -> if (ignoreCase) item.lowercase() else item }.values
