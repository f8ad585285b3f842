package com.instabug.library.internal.servicelocator

import android.content.Context
import android.content.SharedPreferences
import com.instabug.library.Instabug
import com.instabug.library.datahub.DataHubController
import com.instabug.library.datahub.DataStore
import com.instabug.library.datahub.HubController
import com.instabug.library.datahub.HubDataStore
import com.instabug.library.datahub.IBGLogsStore
import com.instabug.library.internal.filestore.SpansDirectoryFactory
import com.instabug.library.util.threading.OrderedExecutorService

/** Hands the SDK's core services to its modules. */
object CoreServiceLocator {
    @JvmStatic
    fun getInstabugSharedPreferences(context: Context, name: String): SharedPreferences? =
        context.getSharedPreferences(name, Context.MODE_PRIVATE)

    private val hubExecutor by lazy { OrderedExecutorService() }
    private val hubStores: List<DataStore> by lazy { listOf(IBGLogsStore(hubExecutor)) }

    /** The data hub's stores. */
    @JvmStatic
    fun getDataStores(): List<DataStore> = hubStores

    /** The data hub over [getDataStores]' stores, in the app's files directory. */
    @JvmStatic
    val hubController: DataHubController by lazy {
        HubController(hubExecutor, SpansDirectoryFactory { Instabug.getApplicationContext()?.filesDir },
            hubStores.filterIsInstance<HubDataStore>())
    }
}
