/*
 * The SDK's lifecycle states; the state provider starts at NOT_BUILT.
 */
package com.instabug.library

enum class InstabugState { NOT_BUILT, ENABLED, DISABLED }
