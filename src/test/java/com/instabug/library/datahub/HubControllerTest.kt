/*
 * Tests the data hub controller over real temporary directories. It covers launch initialization
 * with pruning of old launch folders, event dispatch, cleansing, shutdown, the batched directory
 * operations, and the report modifier that reads a span's IBG log files. Controller work runs on
 * an ordered executor, so the tests call drain before asserting.
 */
package com.instabug.library.datahub

import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import com.instabug.library.internal.filestore.CurrentSpanSelector
import com.instabug.library.internal.filestore.Directory
import com.instabug.library.internal.filestore.SpansDirectoryFactory
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.model.State
import com.instabug.library.util.threading.OrderedExecutorService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CompletableFuture

@RunWith(RobolectricTestRunner::class)
class HubControllerTest {
    private val root = Files.createTempDirectory("hub").toFile()
    private val executor = OrderedExecutorService()
    /**
     * Submits an empty task under the controller's key and waits for it. Tasks under one key run
     * in order, so earlier controller work has finished by then.
     */
    private fun drain() = executor.submit("dh-controller-exec") {}.get()

    /**
     * A store double that records each call; its futures are already complete.
     */
    private class Recording : HubDataStore, CoreEventAwareStore {
        val calls = mutableListOf<Any>()
        private fun done(call: Any) = CompletableFuture.completedFuture(call).also { calls.add(call) }
        override fun initializeStore(directory: HubDirectory) = done(directory.name)
        override fun cleanseStore() = done("cleanse")
        override fun shutdown() = done("shutdown")
        override fun onCoreEvent(event: IBGSdkCoreEvent) { calls.add(event) }
    }

    @Test
    fun `initialize, events, cleanse and shutdown over the stores`() {
        val hub = File(root, "data-hub")
        // 101 stale folders: old0 is the oldest at 1,000,000 ms, and each next one is a million ms
        // newer.
        repeat(101) { File(hub, "old$it").apply { mkdirs(); setLastModified(1_000_000L * (it + 1)) } }
        val recording = Recording()
        val logs = IBGLogsStore(executor)
        val controller = HubController(executor, SpansDirectoryFactory { root }, listOf(recording, logs))

        controller.initialize("launch")
        drain()
        assertTrue(File(hub, "launch/ibg-logs/1.txt").isFile)
        // 101 old folders plus the new launch make 102; the two oldest are removed to leave 100.
        assertEquals(100, hub.list()!!.size)
        assertFalse(File(hub, "old0").exists())
        assertFalse(File(hub, "old1").exists())
        assertTrue(File(hub, "old2").exists())

        controller.dispatchEvent(IBGSdkCoreEvent.NetworkActivated)
        drain()
        // The recording store got its directory name at initialize, then the event.
        assertEquals(listOf("data-hub", IBGSdkCoreEvent.NetworkActivated), recording.calls)

        File(hub, "launch/ibg-logs/1.txt").writeText("log")
        File(hub, "launch/ibg-logs/2.txt").writeText("log")
        controller.cleanse()
        drain()
        // Cleanse keeps only the current launch and, in its log store, a single emptied 1.txt.
        assertEquals(listOf("launch"), hub.list()!!.toList())
        assertEquals(listOf("1.txt"), File(hub, "launch/ibg-logs").list()!!.toList())
        assertEquals("", File(hub, "launch/ibg-logs/1.txt").readText())

        // Shutdown completes with true and deletes the whole hub folder.
        assertTrue(controller.shutdown().get())
        assertFalse(hub.exists())
        assertEquals(listOf("cleanse", "shutdown"), recording.calls.drop(2))
    }

    @Test
    fun `batched directory operations on a real directory`() {
        var resets = 0
        val store = object : BatchedStore { override fun reset() { resets++ } }
        val dir = Directory(root, "batches")
        // Creates b.txt from the bare name "b".
        CreateBatchFileOperation("b")(dir)
        File(dir, "c.txt").writeText("x")
        assertTrue(File(dir, "b.txt").isFile)
        ClearBatchedDirectoryOperation(store)(dir)
        assertTrue(dir.isDirectory && dir.list()!!.isEmpty())
        DeleteBatchedDirectoryOperation(store)(dir)
        // Deleting a missing directory again, and then clearing it, do not throw.
        DeleteBatchedDirectoryOperation(store)(dir)
        ClearBatchedDirectoryOperation(store)(dir)
        assertFalse(dir.exists())
        // reset runs twice across the clear, the two deletes and the final clear.
        assertEquals(2, resets)
    }

    @Test
    fun `report modifier adds the span's IBG logs only when asked`() {
        val hub = HubDirectory(root, "s1")
        // The span folder s1 inside the hub directory.
        File(hub, "s1").mkdirs()
        val store = CoreServiceLocator.getDataStores().filterIsInstance<IBGLogsStore>().single()
        store.initializeStore(hub).get()
        File(hub, "s1/ibg-logs/1.txt").writeText("first ")
        File(hub, "s1/ibg-logs/2.txt").writeText("second")

        fun prepared(withLogs: Boolean) = State().also {
            // Builds the modifier with the default stores, prepares the state for the current
            // span, then finishes.
            HubReportModifier.Builder().withIBGLogs(withLogs).buildWithDefaultStores()
                .apply { prepare(it, CurrentSpanSelector()); finish() }
        }
        // The span's log files are joined in file order.
        assertEquals("first second", prepared(true).instabugLog)
        assertNull(prepared(false).instabugLog)
    }
}
