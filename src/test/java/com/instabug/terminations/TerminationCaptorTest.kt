/*
 * Builds captors through TerminationCaptor.CaptorFactory with the context, snapshot directory and
 * executor passed as lambdas, then reads back the one snapshot file. All capture work runs on a
 * single-thread executor, so drain() queues an empty task and waits up to five seconds for it.
 * Once it returns, every task queued earlier has run.
 */
package com.instabug.terminations

import com.instabug.commons.snapshot.readSerializableAsAny
import com.instabug.library.Instabug
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.file.Files
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class TerminationCaptorTest {
    private fun ScheduledExecutorService.drain() = submit {}.get(5, TimeUnit.SECONDS)

    @Test
    fun `modern captor keeps one snapshot that saw the one before, and nothing without a directory`() {
        val dir = File(Files.createTempDirectory("trm").toFile(), "snapshots")
        val executor = Executors.newSingleThreadScheduledExecutor()
        val captor = TerminationCaptor.CaptorFactory.createCaptor({ Instabug.getApplicationContext() }, { dir }, { executor })
        assertTrue(captor is ModernCaptor)

        captor.force(); executor.drain()
        val first = File(dir, "trm-snapshot").readSerializableAsAny() as TerminationSnapshot
        // The pause makes the second timestamp later than the first, as the strict check below
        // needs.
        Thread.sleep(5)
        captor.force(); executor.drain()
        assertEquals(listOf("trm-snapshot"), dir.list()!!.toList())
        val second = File(dir, "trm-snapshot").readSerializableAsAny() as TerminationSnapshot
        assertTrue(second.timestamp > first.timestamp)
        assertEquals(first.timestamp, second.launchedAt)

        val contextReads = AtomicInteger()
        // Without a directory the captor must not even ask for the context, so the counter stays
        // at 0.
        TerminationCaptor.CaptorFactory.createCaptor({ contextReads.incrementAndGet(); null }, { null }, { executor }).force()
        executor.drain()
        assertEquals(0, contextReads.get())
        executor.shutdown()
    }

    @Test
    fun `a cut-off previous snapshot is read as absent and captures go on`() {
        val dir = Files.createTempDirectory("trm").toFile()
        // A snapshot file cut off after five bytes; start() must read it as no previous snapshot
        // rather than fail.
        File(dir, "trm-snapshot").writeBytes(byteArrayOf(-84, -19, 0, 5, 115))
        val executor = Executors.newSingleThreadScheduledExecutor()
        val captor = TerminationCaptor.CaptorFactory.createCaptor({ Instabug.getApplicationContext() }, { dir }, { executor })
        captor.start(); executor.drain()
        val first = File(dir, "trm-snapshot").readSerializableAsAny() as TerminationSnapshot
        // With no readable previous snapshot, launchedAt is the snapshot's own timestamp.
        assertEquals(first.timestamp, first.launchedAt)
        captor.force(); executor.drain()
        assertEquals(first.timestamp, (File(dir, "trm-snapshot").readSerializableAsAny() as TerminationSnapshot).launchedAt)
        assertEquals(false, captor.isShutdown)
        executor.shutdown()
    }
}
