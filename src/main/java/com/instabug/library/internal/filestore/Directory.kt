package com.instabug.library.internal.filestore

import java.io.File

/** A directory of the SDK's file store. */
open class Directory(parent: File, name: String) : File(parent, name)
