/*
 * The two states a feature can be in.
 */
package com.instabug.library

class Feature {
    enum class State { ENABLED, DISABLED }
}
