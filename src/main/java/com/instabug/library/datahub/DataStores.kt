/*
 * Contracts for the data hub's stores: a store implements only the roles it takes part in.
 * DataHubController drives the HubDataStore ones through initialize, cleanse and shutdown. Each
 * returned Future lets the caller wait until that store's work is done, and a ReportDataStore's
 * Boolean future completes once its data is written into the State.
 */
package com.instabug.library.datahub

import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import com.instabug.library.internal.filestore.SpanSelector
import com.instabug.library.model.State
import java.util.concurrent.Future

/** A store of the data hub. */
interface DataStore

/** A store the hub controller runs: each call is done when its future completes. */
interface HubDataStore : DataStore {
    fun initializeStore(directory: HubDirectory): Future<*>

    fun cleanseStore(): Future<*>

    fun shutdown(): Future<*>
}

/** A store that follows the SDK's core events. */
interface CoreEventAwareStore {
    fun onCoreEvent(event: IBGSdkCoreEvent)
}

/** A store that adds its data of the selected span to a report's state. */
interface ReportDataStore {
    fun prepareReportData(state: State, spanSelector: SpanSelector<HubDirectory, SpanDirectory>): Future<Boolean>
}

/** A store that keeps its data in batch files; reset starts it over after its batches are gone. */
interface BatchedStore {
    fun reset()
}

interface DataHubController {
    fun initialize(launchId: String)

    fun dispatchEvent(event: IBGSdkCoreEvent)

    fun cleanse()

    fun shutdown(): Future<Boolean>
}
