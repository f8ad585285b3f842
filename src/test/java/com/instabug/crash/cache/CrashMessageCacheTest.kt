/*
 * Checks how CrashMessageCache rebuilds a stored crash message. Short messages come back
 * unchanged. Oversized ones come back with the stack trace cut to the frames limit, keeping the
 * trailing thread counts when they are present.
 */
package com.instabug.crash.cache

import android.content.ContentValues
import com.instabug.commons.di.CommonsLocator
import com.instabug.library.internal.storage.cache.db.DatabaseManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CrashMessageCacheTest {
    private val db = DatabaseManager.getInstance().openDatabase()

    private fun store(id: String, message: String) = message.also {
        db.insert("crashes_table", null, ContentValues().apply { put("crash_id", id); put("crash_message", it) })
    }

    // A JSON crash message of exactly 400,000 characters whose frames run well past the first chunk.
    private fun longMessage(tail: String): String {
        // Each frame is 416 characters of JSON text: 19 of escapes and package prefix, 380 letters
        // and a 17-character suffix. The 600 frames come to 249,600 characters.
        val frame = "\\n\\tat com.example." + "a".repeat(380) + ".run(Main.java:1)"
        val head = "{\"error\":{\"name\":\"E\",\"stackTrace\":\"E: boom" + frame.repeat(600) + "\"},\"threads\":\""
        // Pads the threads string with x so that head, padding, the closing quote and comma, and
        // tail total exactly 400,000 characters.
        return head + "x".repeat(400_000 - head.length - tail.length - 2) + "\"," + tail
    }

    @Test
    fun readsShortWholeAndLongInChunksCutAtFramesLimit() {
        val cache = CrashMessageCache()
        val short = store("short", "{\"error\":{\"name\":\"E\",\"stackTrace\":\"E\"}}")
        assertEquals(short, cache.buildCrashMessage("short", db))

        store("long", longMessage("\"droppedThreads\":3,\"terminatedThreads\":1}"))
        val json = JSONObject(cache.buildCrashMessage("long", db))
        // Splitting leaves the message head plus one piece per frame, hence the minus one.
        val frames = json.getJSONObject("error").getString("stackTrace").split("\n\tat ").size - 1
        assertEquals(CommonsLocator.getThreadingLimitsProvider().getFramesLimit(), frames)
        assertEquals(3, json.getInt("droppedThreads"))
        assertEquals(1, json.getInt("terminatedThreads"))
        // A second read must yield identical JSON.
        assertEquals(json.toString(), JSONObject(cache.buildCrashMessage("long", db)).toString())

        store("noCounts", longMessage("\"other\":1}"))
        val closed = JSONObject(cache.buildCrashMessage("noCounts", db))
        // Without the counts, only the error object survives.
        assertEquals(setOf("error"), closed.keys().asSequence().toSet())
    }
}
