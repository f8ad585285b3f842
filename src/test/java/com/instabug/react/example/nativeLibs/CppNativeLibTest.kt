/*
 * Checks that each native crash trigger of CppNativeLib ends its process with the expected signal.
 * Every trigger runs in its own child JVM from runChildJvm, whose main, NativeCrashChild, finds
 * the trigger by name through reflection. The test then reads the child's exit status and captured
 * output.
 */
package com.instabug.react.example.nativeLibs

import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Runs [main] in a child JVM with this JVM's java, class path and library path (the JVM takes
 * fatal signals itself, so a crash must not happen in the test's own process). Returns the exit
 * status and the output, where the JVM's fatal-error report names the signal it died of.
 */
internal fun runChildJvm(main: Class<*>, args: List<String>, env: Map<String, String> = emptyMap()): Pair<Int, String> {
    val dir = Files.createTempDirectory("child-jvm").toFile()
    val output = File(dir, "output.txt")
    // Turning off core dumps and pointing the fatal-error log into the temporary directory keep a
    // crash from writing those files into the working directory.
    val command = listOf(
        File(System.getProperty("java.home"), "bin/java").path, "-XX:-CreateCoredumpOnCrash",
        "-XX:ErrorFile=" + File(dir, "hs_err.log").path, "-cp", System.getProperty("java.class.path"),
        "-Djava.library.path=" + System.getProperty("java.library.path"), main.name
    ) + args
    val builder = ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output)
    builder.environment().putAll(env)
    val process = builder.start()
    // If the child is still running after 60 seconds, waitFor returns false and the test fails
    // here.
    assertTrue("child JVM timed out", process.waitFor(60, TimeUnit.SECONDS))
    return (process.exitValue() to output.readText()).also { dir.deleteRecursively() }
}

/** Child JVM main: calls the CppNativeLib trigger named by the first argument. */
object NativeCrashChild {
    @JvmStatic
    fun main(args: Array<String>) {
        // Invoking with a null receiver needs the named method to be public, static and without
        // parameters.
        CppNativeLib::class.java.getMethod(args[0]).invoke(null)
    }
}

class CppNativeLibTest {

    @Test
    fun eachTriggerEndsTheProcessWithItsSignal() {
        val triggers = listOf(
            Triple("crashNDK", "SIGSEGV", 11), Triple("causeSIGFPECrash", "SIGFPE", 8),
            Triple("causeSIGBUSCrash", "SIGBUS", 7), Triple("causeSIGTRAPCrash", "SIGTRAP", 5),
            Triple("causeSIGABRTCrash", "SIGABRT", 6), Triple("causeSIGSEGVCrash", "SIGSEGV", 11),
            Triple("causeSIGILLCrash", "SIGILL", 4)
        )
        // A child killed outright by SIGSEGV, signal 11, exits with 128 + 11 = 139.
        for ((method, name, number) in triggers) {
            val (status, output) = runChildJvm(NativeCrashChild::class.java, listOf(method))
            // Signals the JVM handles (SEGV, FPE, BUS, ILL) end in its fatal-error report instead.
            assertTrue("$method: $status $output", status == 128 + number || output.contains(" $name (0x"))
        }
    }
}
