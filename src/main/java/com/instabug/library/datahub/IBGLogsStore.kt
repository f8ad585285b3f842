/*
 * Every store call becomes a task on the ordered executor under one key, and the hub and directory
 * fields are set and read inside those tasks. initializeStore points the store at the current
 * span's "ibg-logs" directory and starts its first batch. Before that, both fields are null, so
 * cleanse and shutdown do nothing and reports get no logs.
 */
package com.instabug.library.datahub

import com.instabug.library.internal.filestore.CurrentSpanSelector
import com.instabug.library.internal.filestore.Directory
import com.instabug.library.internal.filestore.SpanSelector
import com.instabug.library.model.State
import com.instabug.library.util.threading.OrderedExecutorService
import java.io.File

/**
 * The SDK's own logs, kept in batch files in each span's "ibg-logs" directory. A report gets the
 * selected span's batches, oldest first.
 */
internal class IBGLogsStore(private val executor: OrderedExecutorService) :
    HubDataStore, ReportDataStore, BatchedStore {

    private var hub: HubDirectory? = null
    private var directory: Directory? = null

    /**
     * Each task is submitted with the same key, and the returned future completes with the task's
     * result.
     */
    private fun <T> submit(task: () -> T) = executor.submit(EXEC_KEY) { task() }

    private fun logsDirectory(span: File) = Directory(span, "ibg-logs")

    override fun initializeStore(directory: HubDirectory) = submit {
        hub = directory
        // With no current span id there is no logs directory, and the reset below then creates
        // nothing.
        this.directory = CurrentSpanSelector().select(directory)?.let(::logsDirectory)
        reset()
    }

    override fun reset() {
        directory?.let(CreateBatchFileOperation(FIRST_BATCH))
    }

    override fun cleanseStore() = submit { directory?.let(ClearBatchedDirectoryOperation(this)) }

    override fun shutdown() = submit {
        val logs = directory
        // The field is cleared before the delete, so a reset or cleanse queued afterwards finds no
        // directory and does nothing. The hub stays set for later reports.
        directory = null
        logs?.let(DeleteBatchedDirectoryOperation(this))
    }

    override fun prepareReportData(state: State, spanSelector: SpanSelector<HubDirectory, SpanDirectory>) = submit {
        // A null hub, no selected span or no logs directory leaves instabugLog null. Otherwise the
        // text of every batch file is joined, in file-name order, with nothing between them.
        state.instabugLog = hub?.let(spanSelector::select)?.let(::logsDirectory)?.listFiles()?.sortedBy { it.name }
            ?.joinToString("") { it.readText() }
        true
    }

    private companion object {
        const val EXEC_KEY = "ibg-logs-store"
        const val FIRST_BATCH = "1"
    }
}
