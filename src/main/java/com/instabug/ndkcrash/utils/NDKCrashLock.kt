package com.instabug.ndkcrash.utils

/** Held while the NDK crash files are cleaned. */
internal class NDKCrashLock
