/*
 * Declares an internal class with no members or constructor parameters.
 */
package com.instabug.ndkcrash.configurations

internal class NDKConfigurationsHolder
