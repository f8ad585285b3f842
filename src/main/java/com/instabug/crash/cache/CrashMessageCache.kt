/*
 * Reads a crash's stored JSON message from the crashes table. It returns the message whole when it
 * is at most 150,000 characters and otherwise rebuilds a shortened copy. For long messages it
 * pulls the text in 50,000-character substr chunks, copies it up to the stack trace and cuts the
 * trace at its end or at the frame limit. It then closes the object and appends the dropped and
 * terminated thread counts found near the end. Parse state lives in fields shared by these steps,
 * so one build must finish before the next starts.
 */
package com.instabug.crash.cache

import android.database.Cursor
import com.instabug.commons.di.CommonsLocator
import com.instabug.library.internal.storage.cache.db.SQLiteDatabaseWrapper
import java.util.regex.Pattern

/**
 * Keeps parse state across chunk reads so that a stack trace split between chunks is continued;
 * the builder and the parse state are cleared after a long message is built.
 */
class CrashMessageCache {
    private val messageBuilder = StringBuilder()
    /**
     * Set once a tab stop inside the trace is copied, so the next chunk is read as trace from its
     * first character.
     */
    private var inStackTrace = false
    private var frameCount = 0
    /**
     * Set when the trace's closing quote or the frame limit is reached; it ends the chunk loop.
     */
    private var truncated = false

    /**
     * A missing row or null cursor throws out of this method; only the thread-count step catches
     * its own errors.
     */
    fun buildCrashMessage(id: String, database: SQLiteDatabaseWrapper): String {
        val messageLength = getMessageLength(id, database)
        if (messageLength <= LONG_MESSAGE_LIMIT_IN_CHARACTERS) {
            return getCrashMessage(id, database)
        }
        return buildLongCrashMessage(id, database, messageLength)
    }

    private fun buildLongCrashMessage(crashId: String, dbWrapper: SQLiteDatabaseWrapper, messageLength: Long): String {
        appendMessageInChunks(crashId, dbWrapper, messageLength)
        appendThreadsSafely(crashId, dbWrapper, messageLength)
        // Reset after reading so the next long message starts with an empty builder and fresh
        // trace state.
        return messageBuilder.toString().also {
            messageBuilder.clear()
            inStackTrace = false
            frameCount = 0
            truncated = false
        }
    }

    private fun appendMessageInChunks(crashId: String, dbWrapper: SQLiteDatabaseWrapper, messageLength: Long) {
        var endIndex: Long = 0
        while (!truncated && endIndex < messageLength) {
            // SQLite substr is 1-based, hence endIndex + 1. For a 160,000-character message the
            // chunks start at 1, 50,001, 100,001 and 150,001, the last one 10,000 long.
            val newEndIndex = endIndex + minOf(messageLength - endIndex, DB_FETCH_LIMIT_IN_CHARACTERS)
            val partialMessage = getPartialMessage(dbWrapper, crashId, endIndex + 1, newEndIndex - endIndex)
            appendStackTrace(partialMessage)
            endIndex = newEndIndex
        }
        // Closes the stack-trace string and its object; the trailing comma is left for the thread
        // counts.
        messageBuilder.append("\"},")
    }

    private fun appendThreadsSafely(crashId: String, dbWrapper: SQLiteDatabaseWrapper, messageLength: Long) {
        try {
            // Reads from 10,000 characters before the end through the end of the message, where
            // the thread counts are expected.
            val startIndex = messageLength - THREADS_INFO_LENGTH

            getPartialMessage(dbWrapper, crashId, startIndex, messageLength).also { appendThreadsInfo(it) }
        } catch (e: Throwable) {
            // Even without thread counts, the JSON object is still closed (in place of the comma
            // left for them).
            messageBuilder.setCharAt(messageBuilder.lastIndex, '}')
        }
    }

    // Copies the chunk, cutting the stack trace at its closing quote or once the frame limit is exceeded
    private fun appendStackTrace(partialMessage: String) {
        var startIndex = partialMessage.indexOf(STACK_BEGINNING) + STACK_BEGINNING.length
        // A trace continued from the previous chunk starts at its first character.
        if (inStackTrace) startIndex = 0

        for (i in partialMessage.indices) {
            val currentChar = partialMessage[i]
            // A backslash followed by t marks one stack frame; the t itself is copied on the next
            // pass as a plain character.
            val isTabStop = currentChar == '\\' && i + 1 < partialMessage.length && partialMessage[i + 1] == 't'

            if ((i < startIndex || (!isTabStop && currentChar != '"'))) {
                messageBuilder.append(currentChar)
                continue
            }

            // frameCount counts escaped tabs, one per frame, across all chunks.
            frameCount++
            if (currentChar == '"' || frameCount > CommonsLocator.getThreadingLimitsProvider().getFramesLimit()) {
                // The quote or the frame over the limit is not copied, and the rest of this chunk
                // and all later chunks are dropped. With a limit of 3, the fourth escaped tab
                // stops the copy.
                truncated = true
                inStackTrace = false
                return
            }

            inStackTrace = true
            messageBuilder.append(currentChar)
        }
    }

    private fun appendThreadsInfo(partialMessage: String) {
        val pattern = Pattern.compile(THREADS_INFO_REGEX)
        val matcher = pattern.matcher(partialMessage)
        // If nothing matches, group() throws and the caller's catch closes the object instead.
        matcher.find()

        // Appends, for example, "droppedThreads":5,"terminatedThreads":2} after the closing quote,
        // brace and comma left by the chunk step.
        matcher.group(1)?.let { messageBuilder.append(it + ",") }
        matcher.group(2)?.let { messageBuilder.append(it + "}") }
    }

    private fun getMessageLength(crashId: String, dbWrapper: SQLiteDatabaseWrapper): Long {
        // require throws IllegalArgumentException when no row has this id.
        queryCrash(dbWrapper, crashId, arrayOf("length($CRASH_MESSAGE) as $MESSAGE_LENGTH"))?.use { cursor ->
            require(cursor.moveToFirst())
            return cursor.getLong(cursor.getColumnIndexOrThrow(MESSAGE_LENGTH))
        } ?: throw IllegalStateException("Cursor is null while retrieving message length")
    }

    private fun getCrashMessage(crashId: String, dbWrapper: SQLiteDatabaseWrapper): String {
        return queryCrash(dbWrapper, crashId, arrayOf(CRASH_MESSAGE))?.use { cursor ->
            require(cursor.moveToFirst())
            cursor.getString(cursor.getColumnIndexOrThrow(CRASH_MESSAGE))
        } ?: throw IllegalStateException("Something went wrong while retrieving crash $crashId message.")
    }

    private fun getPartialMessage(
        dbWrapper: SQLiteDatabaseWrapper,
        crashId: String,
        startIndex: Long,
        length: Long
    ): String {
        val selection = String.format("substr($CRASH_MESSAGE, %d, %d) as $PARTIAL_MESSAGE", startIndex, length)
        return queryCrash(dbWrapper, crashId, arrayOf(selection))?.use { cursor ->
            require(cursor.moveToFirst())
            cursor.getString(cursor.getColumnIndexOrThrow(PARTIAL_MESSAGE))
        } ?: throw IllegalStateException("Something went wrong retrieving partial message for crash $crashId")
    }

    private fun queryCrash(dbWrapper: SQLiteDatabaseWrapper, crashId: String, projection: Array<String>): Cursor? =
        dbWrapper.query(TABLE_CRASHES, projection, "$CRASH_ID = ?", arrayOf(crashId), null, null, null)

    private companion object {
        private const val TABLE_CRASHES = "crashes_table"
        private const val CRASH_ID = "crash_id"
        private const val CRASH_MESSAGE = "crash_message"
        private const val MESSAGE_LENGTH = "message_length"
        private const val PARTIAL_MESSAGE = "partial_message"
        private const val STACK_BEGINNING = "\"stackTrace\":\""
        private const val THREADS_INFO_LENGTH = 10_000L
        private const val LONG_MESSAGE_LIMIT_IN_CHARACTERS = 150_000L
        // 50,000 characters, a third of the long-message limit.
        private const val DB_FETCH_LIMIT_IN_CHARACTERS = LONG_MESSAGE_LIMIT_IN_CHARACTERS / 3
        private const val THREADS_INFO_REGEX = "(\"droppedThreads\":\\d+),(\"terminatedThreads\":\\d+)"
    }
}
