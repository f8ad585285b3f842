/*
 * Declares an internal class with no members or constructor parameters.
 */
package com.instabug.ndkcrash.models

internal class NDKCrashInfoProvider
