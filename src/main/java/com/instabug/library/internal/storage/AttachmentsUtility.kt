/*
 * Copies picked files into app storage and keeps each attachment's encryption flag in step with
 * its file and its database row. crypt does the AES work in both directions with one key kept in
 * the core preferences. The two public methods change the flag and the row only after crypt has
 * rewritten the file.
 */
package com.instabug.library.internal.storage

import android.content.Context
import android.net.Uri
import android.os.Build
import android.util.Base64
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.internal.storage.cache.AttachmentsDbHelper
import com.instabug.library.model.Attachment
import java.io.File
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** Attachment files are kept encrypted (AES, key in the app's preferences) below Marshmallow only. */
object AttachmentsUtility {
    /** Copies the file at [uri] into the SDK's attachments directory; null when it can't be opened. */
    @JvmStatic
    fun getNewFileAttachmentUri(context: Context, uri: Uri, fileName: String): Uri? {
        // A failed open and a null stream both give null before any file is made.
        val input = runCatching { context.contentResolver.openInputStream(uri) }.getOrNull() ?: return null
        val dir = File(context.filesDir, "instabug/attachments").apply { mkdirs() }
        // The nanoTime prefix keeps two copies with the same file name apart.
        val file = File(dir, "${System.nanoTime()}_$fileName")
        input.use { i -> file.outputStream().use { i.copyTo(it) } }
        return Uri.fromFile(file)
    }

    /** Decrypts an encrypted attachment's file before it is sent and stores it as plain; false when that fails. */
    @JvmStatic
    fun decryptAttachmentAndUpdateDb(attachment: Attachment): Boolean = runCatching {
        if (attachment.isEncrypted) {
            // A null path throws here, and runCatching turns that, like any failure, into false
            // with the flag left as it was.
            crypt(File(attachment.localPath!!), Cipher.DECRYPT_MODE)
            attachment.isEncrypted = false
            AttachmentsDbHelper.update(attachment)
        }
        true
    }.getOrDefault(false)

    /** Encrypts the plain files again where attachments are kept encrypted. */
    @JvmStatic
    fun encryptAttachments(attachments: List<Attachment>) {
        // On Marshmallow and above files stay plain, so nothing is encrypted there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return
        attachments.filter { !it.isEncrypted && it.localPath != null }.forEach {
            // Each file is tried on its own, so one failure leaves that file marked plain while
            // the rest are still encrypted.
            runCatching {
                crypt(File(it.localPath!!), Cipher.ENCRYPT_MODE)
                it.isEncrypted = true
                AttachmentsDbHelper.update(it)
            }
        }
    }

    /** The file's content is <iv><AES/CBC data> when encrypted. */
    internal fun crypt(file: File, mode: Int) {
        val prefs = CoreServiceLocator.corePreferences()!!
        // A missing key is made from 16 random bytes, which gives AES-128, and stored with commit.
        // Because commit writes synchronously, the key is saved before any file is encrypted with
        // it.
        val key = prefs.getString("ib_file_key", null)?.let { Base64.decode(it, Base64.NO_WRAP) }
            ?: ByteArray(16).also(SecureRandom()::nextBytes).also { prefs.edit().putString("ib_file_key", Base64.encodeToString(it, Base64.NO_WRAP)).commit() }
        val bytes = file.readBytes()
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        if (mode == Cipher.ENCRYPT_MODE) {
            cipher.init(mode, SecretKeySpec(key, "AES"))
            // No IV is passed, so the cipher makes a random one, which is stored in front. A
            // 100-byte file pads to 112 bytes, so 128 bytes are written.
            file.writeBytes(cipher.iv + cipher.doFinal(bytes))
        } else {
            cipher.init(mode, SecretKeySpec(key, "AES"), IvParameterSpec(bytes, 0, 16))
            // The first 16 bytes are read back as the IV and the rest is deciphered, which turns
            // the 128-byte example back into 100 bytes.
            file.writeBytes(cipher.doFinal(bytes, 16, bytes.size - 16))
        }
    }
}
