/*
 * Copies an input stream into this output stream, in 1024-byte chunks by default.
 */
package com.instabug.library.util.extenstions

import java.io.InputStream
import java.io.OutputStream

fun OutputStream.copyTo(inputStream: InputStream, bufferSize: Int = 1024) =
    inputStream.copyTo(out = this, bufferSize = bufferSize)
