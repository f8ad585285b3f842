/*
 * Declares static methods implemented in the "native-lib" shared library, which the static
 * initializer loads before any of them can run.
 */
package com.instabug.react.example.nativeLibs;

public class CppNativeLib {
    // Loads the 'native-lib' library when the class is initialized.
    static {
        System.loadLibrary("native-lib");
    }

    public native static void crashNDK();
    public native static void causeSIGFPECrash();
    public native static void causeSIGBUSCrash();
    public native static void causeSIGTRAPCrash();
    public native static void causeSIGABRTCrash();
    public native static void causeSIGSEGVCrash();

    public native static void causeSIGILLCrash();
}
