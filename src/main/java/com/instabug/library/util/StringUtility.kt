/*
 * String helpers for trimming text and building regexes that match URLs.
 */
package com.instabug.library.util

/**
 * For example, trimString("abcdef", 3) gives "abc...". getRegexFormatForUrl splits the URL at each
 * occurrence of the parameter and escapes the pieces.
 */
object StringUtility {

    /** The string cut to [limit] characters, with "..." appended when it was longer. */
    @JvmStatic
    fun trimString(text: String, limit: Int): String =
        if (text.length > limit) text.substring(0, limit) + "..." else text

    /**
     * A regex that matches [url], with [pathParameter] (such as ":bug_token"), when given,
     * matching any single path segment.
     */
    @JvmStatic
    fun getRegexFormatForUrl(url: String, pathParameter: String?): String =
        if (pathParameter == null) Regex.escape(url)
        else url.split(pathParameter).joinToString("[^/]+") { Regex.escape(it) }
}
