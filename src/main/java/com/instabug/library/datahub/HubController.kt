/*
 * Coordinates the data hub's stores and its on-disk span directories, and runs every public call
 * as a task on the ordered executor under the shared key "dh-controller-exec". Initialization
 * builds the directory for the current launch, trims the span directories and initializes each
 * store. The result is kept in currentDirectory so that cleansing and shutdown can use it later.
 * Store calls return futures, and each task waits on them before it moves on, so every store step
 * finishes before the directory work that follows it.
 */
package com.instabug.library.datahub

import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import com.instabug.library.internal.filestore.CreateDirectoryOperation
import com.instabug.library.internal.filestore.CurrentSpanSelector
import com.instabug.library.internal.filestore.DeleteOperation
import com.instabug.library.internal.filestore.ExcessSpansSelector
import com.instabug.library.internal.filestore.OldSpansSelector
import com.instabug.library.internal.filestore.OperationScopeBuilder
import com.instabug.library.internal.filestore.SpansDirectoryFactory
import com.instabug.library.util.extenstions.deleteRecursivelyDefensive
import com.instabug.library.util.extenstions.logDebug
import com.instabug.library.util.extenstions.logFailure
import com.instabug.library.util.extenstions.logVerbose
import com.instabug.library.util.extenstions.resultOrFallback
import com.instabug.library.util.threading.OrderedExecutorService
import java.util.concurrent.Future

internal class HubController(
    private val executor: OrderedExecutorService,
    private val directoryFactory: SpansDirectoryFactory,
    private val storesList: List<HubDataStore>
) : DataHubController {

    /**
     * Set only by initialize and cleared by shutdown; it is null before initialize, after
     * shutdown, or when the factory returns null, and in that case shutdown deletes nothing.
     */
    private var currentDirectory: HubDirectory? = null

    override fun initialize(launchId: String) {
        executor.execute("dh-controller-exec") {
            runCatching {
                "[Hub] Hub is being initialized with ALID $launchId".logDebug()
                directoryFactory.setCurrentSpanId(launchId)
                // The factory result is stored even when it is null, replacing any earlier
                // directory.
                currentDirectory = directoryFactory.invoke().also { dir ->
                    if (dir != null) {
                        "[Hub] ALID directory is being created $dir".logVerbose()
                        OperationScopeBuilder(CreateDirectoryOperation())
                            .onSpan(CurrentSpanSelector())
                            .execute(dir)

                        "[Hub] Directories is being trimmed to 100 limit".logVerbose()
                        // Runs after the current directory is created, with ExcessSpansSelector
                        // given a limit of 100.
                        OperationScopeBuilder(DeleteOperation())
                            .onSpan(ExcessSpansSelector(100))
                            .execute(dir)

                        "[Hub] Registered stores is being initialized with $dir".logVerbose()
                        // map calls initializeStore on every store before any future is awaited,
                        // so all of them start first; the futures are then awaited in list order,
                        // and the first one that throws ends the step, which is logged.
                        storesList.map { it.initializeStore(dir) }
                            .forEach { it.get() }
                    } else {
                        "[Hub] Directory creation produced null.".logDebug()
                    }
                }
            }.logFailure("[Hub] Error while initializing hub controller.")
        }
    }

    /**
     * Unlike the other calls, this one returns a future that resolves to true on success, or to
     * false if any step throws.
     */
    override fun shutdown(): Future<Boolean> {
        return executor.submit("dh-controller-exec") {
            runCatching {
                "[Hub] Controller is being shutdown.".logDebug()
                "[Hub] Delegating shutdown command to registered stores ...".logVerbose()
                // Every store is shut down and awaited before the directory is deleted.
                storesList.map { it.shutdown() }.forEach { it.get() }

                "[Hub] Deleting entire hub directory ...".logVerbose()
                currentDirectory?.deleteRecursivelyDefensive()
                currentDirectory = null
                true
            }.resultOrFallback(false, "[Hub] Error while shutting down data hub.")
        }
    }

    override fun dispatchEvent(event: IBGSdkCoreEvent) {
        executor.execute("dh-controller-exec") {
            runCatching {
                "[Hub] Controller received new event $event".logDebug()
                "[Hub] Delegating event to registered stores ...".logVerbose()
                // Only stores that implement CoreEventAwareStore receive the event, and nothing is
                // awaited; if one store throws, delivery to the stores after it stops.
                storesList.filterIsInstance<CoreEventAwareStore>().forEach { it.onCoreEvent(event) }
            }.logFailure("[Hub] Error while delegating new event to hub data stores.")
        }
    }

    override fun cleanse() {
        executor.execute("dh-controller-exec") {
            runCatching {
                "[Hub] Controller is being cleansed.".logDebug()
                "[Hub] Delegating cleansing command to registered store ...".logVerbose()
                // Stores are cleansed and awaited before the old span directories are deleted.
                storesList.map { it.cleanseStore() }.forEach { it.get() }

                "[Hub] Deleting old spans directories ...".logVerbose()
                OperationScopeBuilder(DeleteOperation())
                    .onMultiSpans(OldSpansSelector())
                    .execute(currentDirectory)
            }.logFailure("[Hub] Error while cleansing hub data stores.")
        }
    }
}
