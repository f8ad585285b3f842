package com.instabug.library.networkv2.utils

import com.instabug.library.Instabug
import com.instabug.library.R
import org.json.JSONObject

/**
 * Provides backend domains for IBG services read from the optional `raw/instabug_config` resource.
 * Defaults to the Instabug domains when the config is absent or a key is missing/blank.
 */
object IBGDomainProvider {

    /**
     * Both values are resolved once, when the object is first used, and stay fixed for the rest of
     * the process; null means the built-in default applies.
     */
    private val instabugDomain: String?
    private val apmDomain: String?

    init {
        val json = loadConfig()
        // The has() check keeps a missing key from throwing, and a blank value is treated the same
        // as a missing one.
        instabugDomain = json?.takeIf { it.has("instabug-domain") }
            ?.getString("instabug-domain")
            ?.takeIf { it.isNotBlank() }
        apmDomain = json?.takeIf { it.has("apm-domain") }
            ?.getString("apm-domain")
            ?.takeIf { it.isNotBlank() }
    }

    /**
     * Reads the raw config resource and parses it as JSON.
     * Returns null if it cannot be read or parsed.
     */
    private fun loadConfig(): JSONObject? = try {
        // A null context, a missing resource or a read error all end in null through the safe
        // calls or the outer catch, so startup never fails on config.
        Instabug.getApplicationContext()?.resources
            ?.openRawResource(R.raw.instabug_config)
            ?.bufferedReader()
            ?.readLines()
            ?.joinToString("")
            ?.let { content ->
                try {
                    // Lines are joined without separators; JSON ignores whitespace between tokens,
                    // so only line breaks inside string values are lost.
                    JSONObject(content)
                } catch (e: Throwable) {
                    null
                }
            }
    } catch (e: Throwable) {
        null
    }

    /** Base domain for general Instabug API calls. */
    @JvmStatic
    fun getInstabugDomain(): String = instabugDomain ?: "api.instabug.com"

    /** Base domain for APM calls. */
    @JvmStatic
    fun getAPMDomain(): String = apmDomain ?: "api-apm.instabug.com"

    /** Base domain for the SDK's diagnostic endpoints; it is not read from the config. */
    @JvmStatic
    fun getDiagnosticsDomain(): String = "monitoring.instabug.com"
}
