/*
 * Robolectric tests for core utilities: console log parsing, domains, request retry backoff, the
 * event bus and its operators, Kotlin extensions on JSON, cursors, files, results and views, the
 * priority thread factory, and the user attribute filters. Failure paths are checked through the
 * diagnostics non-fatal list and through the IBG-Core log lines captured by ShadowLog.
 */
package com.instabug.library

import android.content.ContentValues
import android.content.res.ColorStateList
import android.database.MatrixCursor
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Process
import android.util.Log
import android.widget.ProgressBar
import com.instabug.library.core.eventbus.instabugeventbus.InstabugEventBus
import com.instabug.library.core.eventbus.instabugeventbus.operators.distinct
import com.instabug.library.core.eventbus.instabugeventbus.operators.distinctBy
import com.instabug.library.diagnostics.IBGDiagnostics
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.internal.storage.cache.db.DatabaseManager
import com.instabug.library.internal.storage.cache.db.userAttribute.UserAttributeCacheManager
import com.instabug.library.model.ConsoleLogFormatter
import com.instabug.library.networkv2.request.Constants
import com.instabug.library.networkv2.request.Request
import com.instabug.library.networkv2.utils.IBGDomainProvider
import com.instabug.library.networkv2.utils.RequestRetryTracker as Tracker
import com.instabug.library.util.collections.unique
import com.instabug.library.util.extenstions.*
import com.instabug.library.util.filters.Filters
import com.instabug.library.util.filters.UserAttributeFilters.*
import com.instabug.library.util.threading.PriorityThreadFactory
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Calendar
import kotlin.math.pow
import org.json.JSONArray
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CoreUtilitiesTest {
    /**
     * The message text of the most recently reported non-fatal.
     */
    private fun lastReport() = IBGDiagnostics.getReportedNonFatals().last().second
    /**
     * True when a log line of that priority and that exact message went to the IBG-Core tag.
     */
    private fun logged(type: Int, msg: String) = ShadowLog.getLogsForTag("IBG-Core").any { it.type == type && it.msg == msg }

    @Test
    fun consoleLogsBecomeMessageDateAndTimestamp() {
        // Each entry starts with an 18-character "MM-dd HH:mm:ss.SSS" stamp; the rest, leading
        // space included, becomes the message.
        val logs = JSONArray(listOf("03-15 10:20:30.400 first", "12-31 23:59:59.999 second"))
        ConsoleLogFormatter.formatConsoleLogs(logs)
        val first = logs.getJSONObject(0)
        assertEquals(" first", first.getString("message"))
        assertEquals("03-15 10:20:30.400", first.getString("date"))
        val at = Calendar.getInstance().apply { timeInMillis = first.getLong("timestamp") }
        val fields = listOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MILLISECOND)
        // The stamp has no year, so the current year is used. Calendar months count from 0, so
        // March is 2.
        assertEquals(listOf(Calendar.getInstance().get(Calendar.YEAR), 2, 15, 10, 400), fields.map(at::get))
        assertEquals(" second", logs.getJSONObject(1).getString("message"))
    }

    @Test
    fun domainsComeFromTheConfigAndBlankGivesTheDefault() {
        assertEquals("localhost:47443", IBGDomainProvider.getInstabugDomain())
        assertEquals("api-apm.instabug.com", IBGDomainProvider.getAPMDomain())
        assertEquals("https://localhost:47443", Constants.BASE_URL)
    }

    @Test
    fun bugRequestsAreRetriedWithBackoffUpToTheCap() {
        val bug = Request.Builder().endpoint("/bugs/t0k3n/state_logs").build()
        Tracker.resetRetryCount(bug)
        // Six attempts: each one checks shouldRetry, takes the delay, then counts the attempt.
        val delays = (1..6).map {
            assertTrue(Tracker.shouldRetry(bug))
            Tracker.getBackoffDelay(bug).also { Tracker.incrementRetryCount(bug) }
        }
        // The delay for attempt n is e^n truncated: 2, 7, 20, 54, 148, 403.
        assertEquals((1..6).map { Math.E.pow(it).toLong() }, delays)
        // After six counted attempts the cap is reached; a reset reopens retries.
        assertFalse(Tracker.shouldRetry(bug))
        Tracker.resetRetryCount(bug)
        assertTrue(Tracker.shouldRetry(bug))
        assertTrue(Tracker.isTrackedUrl(Request.Builder().endpoint("/bugs").build()))
        val other = Request.Builder().endpoint("/crashes").build()
        Tracker.incrementRetryCount(other)
        // /crashes is not a tracked endpoint and gets no retry after one counted attempt.
        assertFalse(Tracker.shouldRetry(other))
    }

    @Test
    fun eventBusDeliversDropsRepeatsAndDetaches() {
        val source = InstabugEventBus<Int>()
        val all = mutableListOf<Int>(); val distinct = mutableListOf<Int>(); val byParity = mutableListOf<Int>()
        var keyCalls = 0
        source.subscribe { all += it }
        source.distinct().subscribe { distinct += it }
        val subscription = source.distinctBy { keyCalls++; it % 2 }.subscribe { byParity += it }
        // distinct drops only consecutive repeats, so the final 1 after the 4 passes. distinctBy
        // keys on parity as 1,1,0,0,0,1 and passes 1, 2 and the last 1.
        listOf(1, 1, 2, 2, 4, 1).forEach { source.post(it) }
        subscription.dispose()
        source.post(3)
        assertEquals(listOf(1, 1, 2, 2, 4, 1, 3), all)
        assertEquals(listOf(1, 2, 4, 1, 3), distinct)
        assertEquals(listOf(1, 2, 1), byParity)
        // One key computation per post while subscribed; the post of 3 after dispose adds none.
        assertEquals(6, keyCalls)
    }

    @Test
    fun extensionsWorkOnFilesCursorsAndJson() {
        val array = listOf("a", "b").toJsonArray
        // + concatenates the two arrays' items in order, and null + null stays null.
        assertEquals("""["a","b","c"]""", (array + JSONArray(listOf("c"))).toString())
        assertNull((null as JSONArray?) + null)
        assertEquals(setOf("a", "b"), array.toMutableStringSet())
        // Entries with null values are left out of the JSON object.
        assertEquals(mapOf("k" to 1), mapOf("k" to 1, "n" to null).toJsonObject().toMap())
        // Case-insensitive duplicates collapse to one entry, here "A" over the earlier "a".
        assertEquals(listOf("A", "b"), listOf("a", "A", "b").unique(ignoreCase = true).toList())
        // A nullable Boolean converts to an Int as true 1, false 0 and null -1.
        assertEquals(listOf(1, 0, -1), listOf(true, false, null).map { it.toInt() })

        // One row holding an int, a long wider than 32 bits, a string, a null and a 1.
        val cursor = MatrixCursor(arrayOf("i", "l", "s", "n", "b")).apply { addRow(arrayOf(2, 1L shl 40, "x", null, 1)); moveToFirst() }
        // getBoolean reads the 1 as true, while column 0, which holds 2, reads false.
        assertEquals(listOf(2, 1L shl 40, "x", null, true, false),
            listOf(cursor.getInt("i"), cursor.getLong("l"), cursor.getString("s"), cursor.getNullableString("n"), cursor.getBoolean("b"), cursor.getBoolean(0)))

        val dir = File(RuntimeEnvironment.getApplication().filesDir, "ext")
        val file = File(dir, "f.txt")
        // The defensive file helpers return a Result instead of throwing.
        assertTrue(dir.mkdirsDefensive().isSuccess)
        // takeUnlessExists hands back the file while it is absent; takeIfExists hands it back once
        // it exists.
        assertSame(file, file.takeUnlessExists())
        assertTrue(file.createNewFileDefensive().isSuccess)
        assertSame(file, file.takeIfExists())
        file ifNotExists { fail() }
        assertEquals(file.path, file.toDirectory()!!.path)
        // Creating a file that already exists fails. The failure is logged as an error under
        // IBG-Core but not reported as a non-fatal.
        assertTrue(file.createNewFileDefensive().isFailure)
        val message = "Failure while creating new fileCouldn't create new file"
        assertTrue(IBGDiagnostics.getReportedNonFatals().none { it.second == message })
        assertTrue(logged(Log.ERROR, message))
        assertTrue(dir.deleteRecursivelyDefensive().isSuccess && !dir.exists())

        // runOrLogError reports the caught failure as a non-fatal whose text is the prefix plus
        // the message.
        assertTrue(1.runOrLogError(errorMessage = "bad: ") { error("boom") }.isFailure)
        assertEquals("bad: boom", lastReport())
        // resultOrFallback returns the fallback and adds no non-fatal, so the last report is still
        // the earlier one.
        assertEquals(7, runCatching<Int> { error("no") }.resultOrFallback(7, "fallback: "))
        assertEquals("bad: boom", lastReport())

        val out = ByteArrayOutputStream()
        // Copies the input stream's bytes into the output stream.
        out.copyTo("data".byteInputStream())
        assertEquals("data", out.toString())

        var tint: ColorStateList? = null
        ProgressBar(RuntimeEnvironment.getApplication()).apply {
            // Replaces the indeterminate drawable to capture the tint list that
            // setIndeterminateTint applies.
            indeterminateDrawable = object : ColorDrawable() {
                override fun setTintList(list: ColorStateList?) { tint = list }
            }
        }.setIndeterminateTint(Color.RED)
        assertEquals(Color.RED, tint!!.defaultColor)
    }

    @Test
    fun priorityThreadsAreNamedRunAtThePriorityAndLogFailures() {
        var seen: Pair<String, Int>? = null
        // Threads are named with the prefix plus a counter starting at 1, and they run at the
        // given priority.
        PriorityThreadFactory("ibg-test", Process.THREAD_PRIORITY_BACKGROUND).run {
            newThread { seen = Thread.currentThread().name to Process.getThreadPriority(Process.myTid()) }.apply { start(); join() }
            // The throwing task must not escape the thread; the factory logs it under IBG-Core.
            newThread { error("task failed") }.apply { start(); join() }
        }
        assertEquals("ibg-test-1" to Process.THREAD_PRIORITY_BACKGROUND, seen)
        assertTrue(logged(Log.ERROR, "Creating new thread (ibg-test) threw an exception: java.lang.IllegalStateException: task failed"))
    }

    @Test
    fun userAttributesGoThroughTheFilters() {
        // One character over the limit; used as an overlong key here and as an overlong value
        // below.
        val long = "k".repeat(CoreServiceLocator.getUserAttributesCharactersLimit() + 1)
        fun insert(key: String, value: String?) =
            Filters.applyOn(android.util.Pair<String, String>(key, value)).apply(pairTypeFilter()).thenDo(insertAttributeAction())
        fun get(key: String) = Filters.applyOn(key).apply(stringTypeFilter()).thenDoReturn<String?>(retrieveAttributeAction())
        fun delete(key: String) = Filters.applyOn(key).apply(stringTypeFilter()).thenDo(deleteAttributeAction())
        // A type-1 row inserted directly, which the filtered actions must not read, overwrite or
        // delete.
        val sdkOwned = ContentValues().apply { put("key", "plan"); put("value", "sdk"); put("type", 1) }
        DatabaseManager.getInstance().openDatabase().insert("user_attributes_table", null, sdkOwned)

        // The null value is ignored and logged, the overlong key is rejected, and "plan" keeps its
        // stored value.
        listOf("name" to "Ann", "city" to "Rome", "age" to null, long to "v", "plan" to "user").forEach { insert(it.first, it.second) }
        // Filtered reads return null for the skipped entries and for the SDK-owned key.
        assertEquals(listOf("Ann", "Rome", null, null, null), listOf("name", "city", "age", long, "plan").map(::get))
        assertTrue(logged(Log.ERROR, "Passed null value to UserAttribute key: age.Ignoring this attribute."))
        delete("name"); delete("plan")
        // Map deletion matches by key only; the empty value still deletes "city".
        Filters.applyOn(hashMapOf("city" to "")).thenDo(deleteAttributesAction())
        // The unfiltered cache read still finds the SDK-owned value.
        assertEquals(listOf(null, null, "sdk"), listOf("name", "city", "plan").map(UserAttributeCacheManager::retrieve))

        // mapTypeFilter drops the SDK-owned key and the entry with the overlong value.
        val filtered = Filters.applyOn(hashMapOf("a" to "1", "plan" to "2", "b" to long)).apply(mapTypeFilter()).thenGet()
        assertEquals(mapOf("a" to "1"), filtered)
    }
}
