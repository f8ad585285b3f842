/*
 * Holds one static helper that tests whether an int equals one.
 */
package com.instabug.library.util.extenstions;

public abstract class ExtensionUtils {

    public static final boolean isOne(int value) {
        return value == 1;
    }

}
