/*
 * Collects report data from data stores. prepare starts each report store's asynchronous
 * preparation for a state and a span selection, and finish blocks until every started future
 * completes. Both lock on the instance, so their bodies never run at the same time. The Builder
 * takes its stores from the service locator and can leave out the IBG logs store.
 */
package com.instabug.library.datahub

import com.instabug.library.internal.filestore.SpanSelector
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.model.State
import com.instabug.library.util.extenstions.logFailure
import java.util.concurrent.Future

@Suppress("unused")
class HubReportModifier private constructor(
    private val stores: List<DataStore>
) {

    /**
     * Grows with each prepare call and is never cleared, so finish waits on every future prepared
     * so far.
     */
    private val dataFutures = ArrayList<Future<Boolean>>()

    fun finish() {
        synchronized(this) {
            runCatching {
                dataFutures.forEach { it.get() }
            }.logFailure("Error while finalizing ReportModifier.")
        }
    }

    fun prepare(
        state: State,
        spanSelector: SpanSelector<HubDirectory, SpanDirectory>
    ) {
        synchronized(this) {
            runCatching {
                stores
                    .filterIsInstance<ReportDataStore>()
                    .forEach { store ->
                        dataFutures.add(store.prepareReportData(state, spanSelector))
                    }
            }.logFailure("Error while preparing ReportModifier.")
        }
    }

    class Builder {

        private var withIBGLogs: Boolean = true

        fun buildWithDefaultStores(): HubReportModifier {
            return CoreServiceLocator.getDataStores()
                .filterNot { !withIBGLogs && it is IBGLogsStore }
                .let {
                    HubReportModifier(it)
                }
        }

        fun withIBGLogs(with: Boolean): Builder {
            withIBGLogs = with
            return this
        }
    }
}
