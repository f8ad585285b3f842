// Stand-in for React Native's DefaultNewArchitectureEntryPoint: the new architecture stays off,
// as BuildConfig.IS_NEW_ARCHITECTURE_ENABLED says.
package com.facebook.react.defaults;

public final class DefaultNewArchitectureEntryPoint {
    /**
     * Always false here; React Native's value is set by load().
     */
    public static final boolean fabricEnabled = false;

    private DefaultNewArchitectureEntryPoint() {
    }
}
