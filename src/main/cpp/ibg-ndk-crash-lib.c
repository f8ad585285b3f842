/* ibg-ndk-crash-lib: on a fatal signal writes <crash directory>/stacktrace.txt as JSON
   {"signalName", "signalDesc", "backtrace": [frames], "sessionDuration": ms since registering},
   then restores the previous handlers: a fault returns to run the faulting instruction again,
   a sent signal (and a trap, which doesn't repeat) is raised again. The handler only uses
   async-signal-safe calls, apart from backtrace() (primed at registering) and dladdr(). */
#define _GNU_SOURCE /* dladdr */
#include <jni.h>
#include <dlfcn.h>
#include <execinfo.h>
#include <fcntl.h>
#include <signal.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define NSIG_HANDLED 6
static const int sigs[NSIG_HANDLED] = {SIGSEGV, SIGABRT, SIGFPE, SIGILL, SIGBUS, SIGTRAP};
static const char *names[NSIG_HANDLED] = {"SIGSEGV", "SIGABRT", "SIGFPE", "SIGILL", "SIGBUS", "SIGTRAP"};
static const char *descs[NSIG_HANDLED] = {"Segmentation violation (invalid memory reference)", "Abort program",
    "Floating-point exception", "Illegal instruction", "Bus error (bad memory access)", "Trace/breakpoint trap"};
static struct sigaction previous[NSIG_HANDLED];
static volatile sig_atomic_t registered, debug;
static char path[4096];
static long long started;
static char out[65536];
static size_t len;

static long long now_ms(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec * 1000LL + t.tv_nsec / 1000000;
}

static void put(const char *s) {
    for (; *s && len < sizeof out - 1; s++) {
        if ((*s == '"' || *s == '\\') && len < sizeof out - 2) out[len++] = '\\';
        out[len++] = *s < ' ' ? ' ' : *s;
    }
}

static void raw(const char *s) { while (*s && len < sizeof out - 1) out[len++] = *s++; }

static void num(unsigned long long v, unsigned base, int width) {
    char b[24]; int i = 0;
    do { b[i++] = "0123456789abcdef"[v % base]; v /= base; } while (v || i < width);
    while (i && len < sizeof out - 1) out[len++] = b[--i];
}

static void log_raw(const char *s) { if (debug) write(2, s, strlen(s)); }

static void restore(void) {
    for (int i = 0; i < NSIG_HANDLED; i++) sigaction(sigs[i], &previous[i], NULL);
    registered = 0;
}

static void on_signal(int sig, siginfo_t *info, void *context) {
    int i = 0;
    while (i < NSIG_HANDLED - 1 && sigs[i] != sig) i++;
    restore();
    if (path[0]) {
        void *frames[64];
        int n = backtrace(frames, 64);
        len = 0;
        raw("{\"signalName\":\""); raw(names[i]); raw("\",\"signalDesc\":\""); raw(descs[i]); raw("\",\"backtrace\":[");
        for (int f = 0; f < n; f++) {
            Dl_info d;
            int found = dladdr(frames[f], &d) && d.dli_fname;
            raw(f ? ",\"#" : "\"#"); num(f, 10, 2); raw(" pc ");
            num((uintptr_t)frames[f] - (found ? (uintptr_t)d.dli_fbase : 0), 16, 16);
            raw("  "); put(found ? d.dli_fname : "<unknown>");
            if (found && d.dli_sname) {
                raw(" ("); put(d.dli_sname); raw("+"); num((uintptr_t)frames[f] - (uintptr_t)d.dli_saddr, 10, 1); raw(")");
            }
            raw("\"");
        }
        raw("],\"sessionDuration\":"); num((unsigned long long)(now_ms() - started), 10, 1); raw("}");
        int fd = open(path, O_WRONLY | O_CREAT | O_TRUNC, 0644);
        if (fd >= 0) { write(fd, out, len); close(fd); }
        log_raw(fd >= 0 ? "IBG-NDK: crash written to " : "IBG-NDK: couldn't write crash to ");
        log_raw(path); log_raw("\n");
    }
    if (info->si_code <= 0 || sig == SIGTRAP) raise(sig);
}

JNIEXPORT void JNICALL Java_com_instabug_ndkcrash_NDKCrashManagerImpl_setCrashDirectory(JNIEnv *env, jclass cls, jstring directory) {
    path[0] = 0;
    if (directory == NULL) return;
    const char *dir = (*env)->GetStringUTFChars(env, directory, NULL);
    snprintf(path, sizeof path, "%s/stacktrace.txt", dir);
    (*env)->ReleaseStringUTFChars(env, directory, dir);
    if (debug) fprintf(stderr, "IBG-NDK: crash file %s\n", path);
}

JNIEXPORT void JNICALL Java_com_instabug_ndkcrash_NDKCrashManagerImpl_registerNDKCrashHandler(JNIEnv *env, jclass cls) {
    if (registered) return;
    void *prime[1];
    backtrace(prime, 1); /* loads the unwinder now rather than inside the handler */
    stack_t current;
    if (sigaltstack(NULL, &current) == 0 && (current.ss_flags & SS_DISABLE)) {
        stack_t alt = {.ss_sp = malloc(SIGSTKSZ * 4), .ss_size = SIGSTKSZ * 4, .ss_flags = 0};
        if (alt.ss_sp) sigaltstack(&alt, NULL);
    }
    struct sigaction sa;
    memset(&sa, 0, sizeof sa);
    sa.sa_sigaction = on_signal;
    sa.sa_flags = SA_SIGINFO | SA_ONSTACK;
    sigemptyset(&sa.sa_mask);
    for (int i = 0; i < NSIG_HANDLED; i++) sigaction(sigs[i], &sa, &previous[i]);
    started = now_ms();
    registered = 1;
    if (debug) fprintf(stderr, "IBG-NDK: crash handler registered\n");
}

JNIEXPORT void JNICALL Java_com_instabug_ndkcrash_NDKCrashManagerImpl_unregisterNDKCrashHandler(JNIEnv *env, jclass cls) {
    if (!registered) return;
    restore();
    if (debug) fprintf(stderr, "IBG-NDK: crash handler unregistered\n");
}

JNIEXPORT void JNICALL Java_com_instabug_ndkcrash_NDKCrashManagerImpl_setDebugEnabled(JNIEnv *env, jclass cls, jboolean enabled) {
    debug = enabled;
}
