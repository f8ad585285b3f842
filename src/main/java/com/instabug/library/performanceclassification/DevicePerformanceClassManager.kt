/*
 * Decides the device performance class and the share of logs to keep, and persists both.
 * onFeaturesReceived stores the server's override device lists and trimming limits, while classify
 * repeats the decision from stored values. In both paths, a device hash found on an override list
 * wins. Otherwise DeviceInfoProvider measures the hardware, and the result is saved to
 * SettingsManager and to a preference. When the feature is disabled, the stored class, override
 * and limit keys are removed.
 */
package com.instabug.library.performanceclassification

import com.instabug.library.Instabug
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.percentagefeatures.PercentageFeatureHelper
import com.instabug.library.settings.CoreSettings
import com.instabug.library.settings.SettingsManager
import com.instabug.library.settings.SettingsPreferences
import com.instabug.library.util.InstabugSDKLogger
import kotlin.properties.ReadWriteProperty
import org.json.JSONArray
import org.json.JSONObject

object DevicePerformanceClassManager : DevicePerformanceClassifier {

    /**
     * Stored class: -1 means none, 0 low, 1 average and 2 high. The trimming limits default to
     * 1.0, which keeps all logs.
     */
    private var storedClassPref: ReadWriteProperty<Any?, Int> = CoreServiceLocator.corePref(
            key = "ibg_device_performance_class_value",
            defaultValue = -1
    )
    private var lowTrimmingPercentagePref: ReadWriteProperty<Any?, Float> = CoreServiceLocator.corePref(
            key = "ibg_low_trimming_percentage",
            defaultValue = 1.0f
    )
    private var averageTrimmingPercentagePref: ReadWriteProperty<Any?, Float> = CoreServiceLocator.corePref(
            key = "ibg_average_trimming_percentage",
            defaultValue = 1.0f
    )


    /**
     * The class key doubles as the preference key, so each class's list lives under its own entry.
     */
    fun setDevicesOverrideList(performanceClass: String, devicesOverrideList: Set<Int>) {
        val overrideDevicesPref = CoreServiceLocator.corePref<Set<Int>>(
                key = performanceClass,
                emptySet()
        )
        writeDevicesSet(overrideDevicesPref, devicesOverrideList)
    }

    private fun writeDevicesSet(property: ReadWriteProperty<Any?, Set<Int>>, set: Set<Int>) {
        // Assigning through the delegated local forwards the write to the preference property.
        var overrideDevices by property
        overrideDevices = set
    }

    private fun readDevicesSet(property: ReadWriteProperty<Any?, Set<Int>>): Set<Int> {
        val overrideDevices by property
        return overrideDevices
    }

    fun getDevicesOverrideList(devicesClassKey: String): Set<Int> {
        val overrideDevicesPref = CoreServiceLocator.corePref<Set<Int>>(
                key = devicesClassKey,
                emptySet()
        )
        return readDevicesSet(overrideDevicesPref)
    }

    fun clearOverriddenDevices() {
        SettingsPreferences.getInstance()?.removeKey("ibg_low_devices_performance_class")
        SettingsPreferences.getInstance()?.removeKey("ibg_average_devices_performance_class")
        SettingsPreferences.getInstance()?.removeKey("ibg_high_devices_performance_class")
    }

    private fun setStoredDevicePerformanceClass(value: Int) {
        // The delegate is called directly, with this property as the KProperty argument, because
        // it is held in a var rather than declared with by.
        storedClassPref.setValue(this, this::storedClassPref, value)
    }

    private fun getStoredDevicePerformanceClass(): Int {
        return storedClassPref.getValue(this, this::storedClassPref)
    }

    private fun setLowTrimmingPercentage(value: Float) {
        lowTrimmingPercentagePref.setValue(this, this::lowTrimmingPercentagePref, value)
    }

    private fun getLowTrimmingPercentage(): Float {
        return lowTrimmingPercentagePref.getValue(this, this::lowTrimmingPercentagePref)
    }

    private fun setAverageTrimmingPercentage(value: Float) {
        averageTrimmingPercentagePref.setValue(this, this::averageTrimmingPercentagePref, value)
    }

    private fun getAverageTrimmingPercentage(): Float {
        return averageTrimmingPercentagePref.getValue(this, this::averageTrimmingPercentagePref)
    }

    private fun getClassLabel(performanceClass: Int): String {
        return when (performanceClass) {
            0 -> "LOW"
            1 -> "AVERAGE"
            2 -> "HIGH"
            else -> "UNDEFINED"
        }
    }

    private fun logClassification(performanceClass: Int, trimmingPercentage: Float) {
        // Converts the fraction to a truncated whole percent; for example, 0.25 logs as 25%.
        val percentage = (trimmingPercentage * 100).toInt()
        InstabugSDKLogger.w(
                "IBG-Core",
                "Device has been classified as ${getClassLabel(performanceClass)}, $percentage% of logs are being saved."
        )
    }

    private fun logOverriddenClass(performanceClass: Int) {
        val classLabel = getClassLabel(performanceClass)
        InstabugSDKLogger.v("IBG-Core", "Device class value has been overridden, Device class: $classLabel")
    }

    private fun selectTrimmingPercentage(
        performanceClass: Int,
        lowTrimmingPercentage: Float,
        averageTrimmingPercentage: Float
    ): Float {
        // Only the low and average classes are trimmed. HIGH and undefined (-1) keep every log.
        return when (performanceClass) {
            0 -> lowTrimmingPercentage
            1 -> averageTrimmingPercentage
            else -> 1.0f
        }
    }

    private fun updateTrimmingPercentage(
        performanceClass: Int,
        lowTrimmingPercentage: Float,
        averageTrimmingPercentage: Float
    ) {
        val trimmingPercentage =selectTrimmingPercentage(
            performanceClass = performanceClass,
            lowTrimmingPercentage = lowTrimmingPercentage,
            averageTrimmingPercentage = averageTrimmingPercentage
        )

        CoreSettings.getInstance().setDeviceTrimmingPercentage(trimmingPercentage)

        // Both callers pass the stored class as well, so the logged label matches the chosen
        // percentage.
        logClassification(
                performanceClass = getStoredDevicePerformanceClass(),
                trimmingPercentage = trimmingPercentage
        )
    }

    private fun saveDeviceClass(performanceClass: Int) {
        // The class is written both to SettingsManager and to this object's preference, which
        // classify and the trimming update read back.
        SettingsManager.getInstance().setDevicePerformanceClass(performanceClass)
        setStoredDevicePerformanceClass(performanceClass)
    }

    private fun clearTrimmingPercentages() {
        SettingsPreferences.getInstance()?.removeKey("ibg_low_trimming_percentage")
        SettingsPreferences.getInstance()?.removeKey("ibg_average_trimming_percentage")
        CoreSettings.getInstance().setDeviceTrimmingPercentage(1.0f)
    }

    private fun resetDevicePerformanceClass() {
        // Sets the class to -1 in SettingsManager, then removes the stored class, override lists
        // and limits. Trimming is reset to 1.0, so a disabled feature keeps every log.
        saveDeviceClass(-1)
        SettingsPreferences.getInstance()?.removeKey("ibg_device_performance_class_value")

        clearOverriddenDevices()

        clearTrimmingPercentages()

        SettingsPreferences.getInstance()?.removeFeature("DEVICE_PERFORMANCE_CLASS")
    }

    private fun detectDevicePerformanceClass(): Int {
        return when {
            // Override lists are checked in the order low, average, high, so a hash on several
            // lists takes the first match. The result is -1 when nothing matches or there is no
            // application context.
            Instabug.getApplicationContext() != null -> {
                val infoProvider = DeviceInfoProvider(Instabug.getApplicationContext()!!)
                when {
                    infoProvider.matchesDeviceList(getDevicesOverrideList("ibg_low_devices_performance_class")) -> 0
                    infoProvider.matchesDeviceList(getDevicesOverrideList("ibg_average_devices_performance_class")) -> 1
                    infoProvider.matchesDeviceList(getDevicesOverrideList("ibg_high_devices_performance_class")) -> 2
                    else -> -1
                }
            }

            else -> -1
        }
    }

    fun applyDetectedClass(): Boolean {
        val detected = detectDevicePerformanceClass()
        // Returns true only when an override matched, and callers then skip hardware measurement.
        return if (detected > -1) {
            saveDeviceClass(detected)
            logOverriddenClass(detected)
            true
        } else {
            false
        }
    }

    private fun applyTrimmingLimits(dvPerf: JSONObject?) {
        // optDouble returns NaN rather than null for a missing key, so let runs whenever dvPerf
        // exists. NaN, zero, negatives and values above 1 fall back to 1.0; for example, 0.3 stays
        // 0.3 and 1.5 becomes 1.0.
        dvPerf?.optDouble("dv_perf_class_low_limit")?.let { value ->
            setLowTrimmingPercentage(
                    if (value > 0 && value <= 1) {
                        value.toFloat()
                    } else {
                        1.0f
                    }
            )
        }
        dvPerf?.optDouble("dv_perf_class_avg_limit")?.let { value ->
            setAverageTrimmingPercentage(
                    if (value > 0 && value <= 1) {
                        value.toFloat()
                    } else {
                        1.0f
                    }
            )
        }
        // Recomputes the active percentage from the class already saved, so this must run after
        // saveDeviceClass.
        updateTrimmingPercentage(
                performanceClass = getStoredDevicePerformanceClass(),
                lowTrimmingPercentage = getLowTrimmingPercentage(),
                averageTrimmingPercentage = getAverageTrimmingPercentage()
        )
    }

    override fun classify() {
        val featureEnabled = SettingsManager.getInstance().isFeatureEnabled("DEVICE_PERFORMANCE_CLASS", false)

        if (!featureEnabled) {
            resetDevicePerformanceClass()
            return
        }

        // A previously stored class is pushed to SettingsManager first. It therefore stays in
        // effect if no override matches and no context is available.
        if (getStoredDevicePerformanceClass() > -1) {
            saveDeviceClass(getStoredDevicePerformanceClass())
        }

        // An override match wins. Otherwise the hardware is measured, which needs an application
        // context.
        if (!applyDetectedClass() && Instabug.getApplicationContext() != null) {
            val infoProvider = DeviceInfoProvider(Instabug.getApplicationContext()!!)
            saveDeviceClass(infoProvider.classifyDevice())
        }

        // Uses the limits stored from the last features response, or 1.0 if none were received.
        updateTrimmingPercentage(
                performanceClass = getStoredDevicePerformanceClass(),
                lowTrimmingPercentage = getLowTrimmingPercentage(),
                averageTrimmingPercentage = getAverageTrimmingPercentage()
        )
    }

    /**
     * getInt throws on a non-numeric entry, and duplicate hashes collapse in the set.
     */
    fun parseDeviceIds(devices: JSONArray): Set<Int> {
        val deviceIds = mutableSetOf<Int>()
        for (i in 0 until devices.length()) {
            val deviceHash = devices.getInt(i)
            deviceIds.add(deviceHash)
        }
        return deviceIds
    }

    override fun onFeaturesReceived(featuresResponse: JSONObject) {
        val diagnostics = featuresResponse.optJSONObject("diagnostics")
        val dvPerf = diagnostics?.optJSONObject("dv_perf")
        // The rollout percentage is stored before the enabled check. A missing dv_perf object
        // stores 0.0, but a dv_perf that lacks dv_perf_class stores NaN.
        PercentageFeatureHelper.setPercentage("DEVICE_PERFORMANCE_CLASS", dvPerf?.optDouble("dv_perf_class") ?: 0.0)

        if (!SettingsManager.getInstance().isFeatureEnabled("DEVICE_PERFORMANCE_CLASS", false)) {
            resetDevicePerformanceClass()
            return
        }

        val dvPerfOverride = dvPerf?.optJSONObject("dv_perf_class_override")
        val lowDevices = dvPerfOverride?.optJSONArray("low_perf_device")
        // Each list is replaced on every response, and an absent array writes an empty set,
        // dropping earlier overrides.
        lowDevices?.let {
            setDevicesOverrideList("ibg_low_devices_performance_class", parseDeviceIds(it))
        } ?: setDevicesOverrideList("ibg_low_devices_performance_class", emptySet())

        val averageDevices = dvPerfOverride?.optJSONArray("average_perf_device")
        averageDevices?.let {
            setDevicesOverrideList("ibg_average_devices_performance_class", parseDeviceIds(it))
        } ?: setDevicesOverrideList("ibg_average_devices_performance_class", emptySet())

        val highDevices = dvPerfOverride?.optJSONArray("high_perf_device")
        highDevices?.let {
            setDevicesOverrideList("ibg_high_devices_performance_class", parseDeviceIds(it))
        } ?: setDevicesOverrideList("ibg_high_devices_performance_class", emptySet())

        // Classification is redone after the lists change, so a new override applies at once.
        if (!applyDetectedClass() && Instabug.getApplicationContext() != null) {
            val infoProvider = DeviceInfoProvider(Instabug.getApplicationContext()!!)
            saveDeviceClass(infoProvider.classifyDevice())
        }

        // applyTrimmingLimits reads the class just saved, so it must come last.
        applyTrimmingLimits(dvPerf)
    }

}
