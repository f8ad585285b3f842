/* native-lib: the example app's crash triggers. Each one ends the process with its signal. */
#include <jni.h>
#include <signal.h>
#include <stdlib.h>

#define TRIGGER(name) JNIEXPORT void JNICALL Java_com_instabug_react_example_nativeLibs_CppNativeLib_##name(JNIEnv *env, jclass cls)

TRIGGER(crashNDK) { volatile int *p = NULL; *p = 1; }
/* Integer division by zero traps on x86_64 only, and a bus error or a trap instruction differ by
   architecture, so those signals are raised. */
TRIGGER(causeSIGFPECrash) { raise(SIGFPE); }
TRIGGER(causeSIGBUSCrash) { raise(SIGBUS); }
TRIGGER(causeSIGTRAPCrash) { raise(SIGTRAP); }
TRIGGER(causeSIGABRTCrash) { abort(); }
TRIGGER(causeSIGSEGVCrash) { raise(SIGSEGV); }
TRIGGER(causeSIGILLCrash) { raise(SIGILL); }
