/*
 * Uses the caller's calendar as scratch: it is set to the parsed date, its year is replaced, and
 * it is left holding the result. A failed parse leaves the calendar untouched.
 */
package com.instabug.library.model

import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Parses a log date that carries no year with [format] and places it in the year of
 * [appLaunchDate]; the epoch milliseconds are returned, or null when the date can't be parsed.
 */
internal fun String.toLogTimestamp(format: SimpleDateFormat, calendar: Calendar, appLaunchDate: Calendar): Long? =
    runCatching { format.parse(this) }.getOrNull()?.let { date ->
        calendar.time = date
        // SimpleDateFormat gives the epoch's year when the pattern has none, so the launch's year
        // replaces it.
        calendar.set(Calendar.YEAR, appLaunchDate.get(Calendar.YEAR))
        calendar.timeInMillis
    }
