/*
 * Rates the device as 0 (low), 1 (average) or 2 (high) from OS level, core count, total RAM,
 * per-app memory class and summed maximum CPU frequency. It also hashes the device identity so it
 * can be matched against override lists. classifyDevice checks the cheap signals first and reads
 * memoryClass and the sysfs CPU frequencies only when the device is not already low. The activity
 * manager is fetched once, at construction.
 */
package com.instabug.library.performanceclassification

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import com.instabug.library.BuildFieldsProvider
import com.instabug.library.util.DeviceStateProvider
import com.instabug.library.util.InstabugSDKLogger
import java.io.RandomAccessFile
import java.util.Locale

class DeviceInfoProvider(private val context: Context) {
    private val activityManager: ActivityManager = getActivityManager()

    fun getActivityManager(): ActivityManager {
        return context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    }

    fun getCpuCount(): Int {
        return Runtime.getRuntime().availableProcessors()
    }

    fun getTotalMemory(): Long {
        // The provider's value is treated as megabytes, and values of -1 or below pass through
        // unconverted. For example, 3072 becomes 3221225472 bytes.
        return DeviceStateProvider.getTotalMemory(context).let { memory ->
            // megabytes to bytes
            if(memory <= -1) memory else memory * 1048576L
        }
    }

    fun getDeviceHash(): Int {
        // Returns -1 when either build field is null. The hash covers the uppercased manufacturer
        // followed by the device, so letter case does not change it.
        if (BuildFieldsProvider.provideBuildDevice() == null || BuildFieldsProvider.provideBuildManufacturer() == null) {
            return -1
        }
        val deviceName = "${BuildFieldsProvider.provideBuildManufacturer()!!}${BuildFieldsProvider.provideBuildDevice()!!}"
        return deviceName.uppercase(Locale.ROOT).hashCode()
    }

    fun matchesDeviceList(deviceList: Set<Int>): Boolean {
        val hash = getDeviceHash()
        return deviceList.any { it == hash }
    }

    fun getMaxCpuFrequency(): Int {
        var maxCpuFrequency = 0
        val cpuCount = getCpuCount()
        // Sums each core's cpuinfo_max_freq, which sysfs gives in kHz, after dividing it by 1000.
        // A core whose file cannot be read adds nothing. For example, eight cores at 2400000 sum
        // to 19200.
        for (i in 0 until cpuCount) {
            try {
                val filePath = String.format(
                        Locale.ENGLISH,
                        "/sys/devices/system/cpu/cpu%d/cpufreq/cpuinfo_max_freq",
                        i
                )
                val reader = RandomAccessFile(filePath, "r")
                val cpuInfo = reader.readLine()
                cpuInfo?.let {
                    maxCpuFrequency += (it.toInt() / 1000)
                }
                reader.close()
            } catch (t: Throwable) {
                InstabugSDKLogger.v("IBG-Core", "Error while getting CPU frequency: $t")
            }
        }
        return maxCpuFrequency
    }

    private fun logDeviceInfo(
        deviceClass: String,
        cpuCount: Int?,
        totalMemory: Long?,
        memoryClass: Int? = null,
        maxCpuFrequency: Int? = null
    ) {
        val memoryGb = totalMemory?.let { it / (1024.0 * 1024.0 * 1024.0) }
        InstabugSDKLogger.v(
                "IBG-Core",
                "OS-Version: ${Build.VERSION.SDK_INT}, " +
                        "RAM: ${"%.1f".format(memoryGb)}GB, CPU-Count: $cpuCount, MaxFreq: $maxCpuFrequency," +
                        " MemoryClass: $memoryClass, DeviceClass: $deviceClass"
        )
    }

    fun classifyDevice(): Int {
        val cpuCount = getCpuCount()
        var totalMemory: Long? = null
        var memoryClass: Int? = null
        var maxCpuFrequency: Int? = null
        return try {
            val currentOsVersion = BuildFieldsProvider.provideBuildVersion()
            // Low when the OS is below API 22, there are at most two cores, or RAM is at most 2
            // GiB. A -1 memory reading also lands here.
            totalMemory = getTotalMemory()
            // 2147483648 bytes = 2 GB
            if (currentOsVersion < Build.VERSION_CODES.LOLLIPOP_MR1 ||
                    cpuCount <= 2 ||
                    totalMemory <= 2147483648L
            ) {
                logDeviceInfo("LOW", cpuCount, totalMemory, memoryClass, maxCpuFrequency)

                0
            } else {
                // Average unless every high bar is met: API 24 or later, memory class above 160,
                // at least eight cores, and a summed frequency above 2055. For example, eight
                // cores at 1800 each sum to 14400, which passes that last check.
                memoryClass = activityManager.memoryClass
                maxCpuFrequency = getMaxCpuFrequency()
                if (currentOsVersion < Build.VERSION_CODES.N || memoryClass <= 160 || cpuCount < 8 || maxCpuFrequency <= 2055) {
                    logDeviceInfo("AVERAGE", cpuCount, totalMemory, memoryClass, maxCpuFrequency)

                    1
                } else {
                    logDeviceInfo("HIGH", cpuCount, totalMemory, memoryClass, maxCpuFrequency)

                    2
                }
            }
        } catch (e: OutOfMemoryError) {
            // Any failure during measurement falls back to HIGH (2) and logs whatever values were
            // gathered before the error.
            InstabugSDKLogger.e("IBG-Core", "OOM error while measuring device performance class", e)
            logDeviceInfo("HIGH", cpuCount, totalMemory, memoryClass, maxCpuFrequency)

            2
        } catch (e: java.lang.Exception) {
            InstabugSDKLogger.e("IBG-Core", "Error while measuring device performance class", e)
            logDeviceInfo("HIGH", cpuCount, totalMemory, memoryClass, maxCpuFrequency)

            2
        }
    }
}
