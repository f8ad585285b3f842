/*
 * Maps Attachment objects to rows of the attachments table and back, keyed by report id. The row
 * id given at insert is kept on the attachment, and update later uses that id to rewrite the
 * encrypted flag.
 */
package com.instabug.library.internal.storage.cache

import android.content.ContentValues
import com.instabug.library.internal.storage.cache.db.DatabaseManager
import com.instabug.library.model.Attachment
import com.instabug.library.util.extenstions.getBoolean
import com.instabug.library.util.extenstions.getLong
import com.instabug.library.util.extenstions.getNullableString

/** The attachments table: the attachments of each report (a crash's session id). */
object AttachmentsDbHelper {
    fun insert(attachment: Attachment, reportId: String): Long {
        val values = ContentValues().apply {
            put("name", attachment.name)
            put("local_path", attachment.localPath)
            put("type", attachment.type?.name)
            put("duration", attachment.duration)
            put("file_type", attachment.fileType)
            put("encrypted", attachment.isEncrypted)
            put("report_id", reportId)
        }
        // The new row id, or -1 when the insert fails, becomes the attachment's id.
        return DatabaseManager.getInstance().openDatabase().insert("attachments", null, values).also { attachment.id = it }
    }

    fun retrieve(reportId: String): List<Attachment> {
        // A null cursor gives an empty list. Rows come in id order, which is insertion order under
        // AUTOINCREMENT.
        val cursor = DatabaseManager.getInstance().openDatabase()
            .query("attachments", null, "report_id = ?", arrayOf(reportId), null, null, "id") ?: return emptyList()
        return cursor.use {
            // toList reads the whole sequence inside use, before the cursor closes. An unknown
            // type name makes valueOf throw.
            generateSequence { if (it.moveToNext()) it else null }.map { row ->
                Attachment(
                    row.getNullableString("name"),
                    row.getNullableString("local_path"),
                    row.getNullableString("type")?.let(Attachment.Type::valueOf),
                    row.getBoolean("encrypted")
                ).apply {
                    id = row.getLong("id")
                    duration = row.getNullableString("duration")
                    fileType = row.getNullableString("file_type")
                }
            }.toList()
        }
    }

    fun update(attachment: Attachment) {
        val values = ContentValues().apply { put("encrypted", attachment.isEncrypted) }
        // Only the encrypted flag is written. An attachment never inserted keeps id -1 and matches
        // no row.
        DatabaseManager.getInstance().openDatabase().update("attachments", values, "id = ?", arrayOf(attachment.id.toString()))
    }

    fun delete(attachment: Attachment, reportId: String) {
        // Rows are matched by path and report together, so the same file listed under another
        // report keeps its row.
        DatabaseManager.getInstance().openDatabase()
            .delete("attachments", "local_path = ? AND report_id = ?", arrayOf(attachment.localPath.toString(), reportId))
    }
}
