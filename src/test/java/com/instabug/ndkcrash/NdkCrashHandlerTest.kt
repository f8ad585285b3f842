/*
 * Runs real native crashes in child JVMs to check the NDK crash handler. NdkCrashChild sets the
 * crash directory, registers the handler, waits 100 ms, optionally unregisters, then calls a
 * crashing native method by name. The parent checks that the child died from the signal and that a
 * registered handler left stacktrace.txt as JSON with the signal, a backtrace through the native
 * library and a session duration, while an unregistered one left nothing.
 */
package com.instabug.ndkcrash

import com.instabug.react.example.nativeLibs.CppNativeLib
import com.instabug.react.example.nativeLibs.runChildJvm
import java.io.File
import java.nio.file.Files
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Child JVM main: sets the crash directory, registers the handler (and unregisters it on "unregister"), then crashes. */
object NdkCrashChild {
    @JvmStatic
    fun main(args: Array<String>) {
        NDKCrashManagerImpl.setCrashDirectory(args[0])
        NDKCrashManagerImpl.registerNDKCrashHandler()
        // The pause makes the recorded session duration at least 100 ms, which the parent asserts.
        Thread.sleep(100)
        // Any third argument, whatever its text, unregisters the handler.
        if (args.size > 2) NDKCrashManagerImpl.unregisterNDKCrashHandler()
        // A static method on the native library class, looked up by the name the parent passed.
        CppNativeLib::class.java.getMethod(args[1]).invoke(null)
    }
}

class NdkCrashHandlerTest {

    // libjsig keeps the handler registered beside the JVM's own and chains to it.
    private val jsig = mapOf("LD_PRELOAD" to File(System.getProperty("java.home"), "lib/libjsig.so").path)

    @Test
    fun fatalSignalLeavesStacktraceAndStillEndsTheProcess() {
        // Each triple holds the child method to call, the expected signal name and that signal's
        // number.
        for ((method, name, number) in listOf(Triple("crashNDK", "SIGSEGV", 11), Triple("causeSIGABRTCrash", "SIGABRT", 6))) {
            val ndkDir = File(Files.createTempDirectory("session").toFile(), "ndk").apply { mkdirs() }
            val (status, output) = runChildJvm(NdkCrashChild::class.java, listOf(ndkDir.path, method), jsig)
            // A process killed by signal n exits with status 128 + n, e.g. 139 for SIGSEGV; the
            // JVM's own crash output naming the signal is accepted too.
            assertTrue("$method: $status $output", status == 128 + number || output.contains(" $name (0x"))
            val json = JSONObject(File(ndkDir, "stacktrace.txt").readText())
            assertEquals(name, json.getString("signalName"))
            assertTrue(json.getString("signalDesc").isNotEmpty())
            assertTrue(json.getJSONArray("backtrace").toString(), json.getJSONArray("backtrace").toString().contains("libnative-lib.so"))
            // At least the 100 ms the child slept before crashing.
            assertTrue(json.getLong("sessionDuration") >= 100)
            // Deletes the whole temporary session directory, not only ndk.
            ndkDir.parentFile.deleteRecursively()
        }
    }

    @Test
    fun unregisteredHandlerWritesNothing() {
        val ndkDir = Files.createTempDirectory("ndk").toFile()
        val (status, _) = runChildJvm(NdkCrashChild::class.java, listOf(ndkDir.path, "causeSIGABRTCrash", "unregister"), jsig)
        // 134 = 128 + 6: with no handler the process still dies from SIGABRT.
        assertEquals(128 + 6, status)
        assertFalse(File(ndkDir, "stacktrace.txt").exists())
        ndkDir.deleteRecursively()
    }
}
