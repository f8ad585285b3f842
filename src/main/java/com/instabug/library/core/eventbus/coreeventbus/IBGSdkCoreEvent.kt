/*
 * A closed set of core events. Being sealed, it lets a when over it cover every case, including
 * the nested Features.Updated.
 */
package com.instabug.library.core.eventbus.coreeventbus

/** Events of the SDK's core that the modules follow. */
sealed class IBGSdkCoreEvent {
    object NetworkActivated : IBGSdkCoreEvent()

    /** The features response, as the server sent it. */
    data class FeaturesFetched(val response: String) : IBGSdkCoreEvent()

    sealed class Features : IBGSdkCoreEvent() {
        object Updated : Features()
    }
}
