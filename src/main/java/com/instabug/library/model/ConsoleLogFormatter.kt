/*
 * Rewrites a JSON array of raw console log lines in place, turning each line into an object with
 * its message, its date prefix and a timestamp derived from that prefix. formatConsoleLogs creates
 * one date format and two calendars per call and passes them through formatLogEntry into
 * buildLogJson for every entry.
 */
package com.instabug.library.model

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

internal object ConsoleLogFormatter {

    @JvmStatic
    fun formatConsoleLogs(consoleLogs: JSONArray) {
        // This pattern is exactly 18 characters wide, matching the prefix length that buildLogJson
        // cuts off each entry.
        val oldFormat = SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US)
        val calendar = Calendar.getInstance()
        val appLaunchDate = Calendar.getInstance()

        for (i in 0 until consoleLogs.length()) {
            val logEntry = consoleLogs.get(i).toString()
            val formattedLog = formatLogEntry(logEntry, oldFormat, calendar, appLaunchDate)
            // Writing back at index i keeps the array's length and order unchanged.
            consoleLogs.put(i, formattedLog)
        }
    }

    private fun formatLogEntry(
        logEntry: String,
        oldFormat: SimpleDateFormat,
        calendar: Calendar,
        appLaunchDate: Calendar
    ): JSONObject {
        return buildLogJson(logEntry, oldFormat, calendar, appLaunchDate)
    }

    // The first 18 characters of an entry hold its date, the rest is the message.
    private fun buildLogJson(
        logEntry: String,
        oldFormat: SimpleDateFormat,
        calendar: Calendar,
        appLaunchDate: Calendar
    ): JSONObject {
        val logJsonObject = JSONObject()
        // An entry shorter than 18 characters makes subSequence throw.
        val message = logEntry.subSequence(18, logEntry.length)
        val date = logEntry.subSequence(0, 18)
        val timestamp = date.toString().toLogTimestamp(oldFormat, calendar, appLaunchDate)

        logJsonObject.put("message", message)
        logJsonObject.put("date", date)
        return logJsonObject.put("timestamp", timestamp)
    }
}
