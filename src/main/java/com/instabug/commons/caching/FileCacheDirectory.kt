/*
 * A cache location that may not be known yet, so it reads as null.
 */
package com.instabug.commons.caching

import java.io.File

/** A cache directory; null while it can't be located. */
interface FileCacheDirectory {
    val fileDirectory: File?
}
