/*
 * Sends one blocking HTTP request and reports the outcome through callbacks. doRequestOnSameThread
 * sets the method, timeouts and headers, and for non-GET methods lets writeJson or writeMultipart
 * write the body. It then maps the status code to a response or an exception, and exactly one
 * callback runs per call.
 */
package com.instabug.library.networkv2

import com.instabug.library.networkv2.request.Request
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import org.json.JSONObject

/** Sends requests over HTTP(S). */
class NetworkManager {

    /**
     * Sends [request] on the calling thread: type 1 with its parameters as a JSON body, type 2 as a
     * multipart form with its file. 2xx succeeds with the code and body, 429 fails with
     * [RateLimitedException] for the period the body names, anything else (or an I/O error) fails.
     */
    fun doRequestOnSameThread(type: Int, request: Request, callbacks: Request.Callbacks<RequestResponse, Throwable>) {
        // Everything thrown inside becomes a failed result, including the exceptions built from
        // the status code.
        val result = runCatching {
            val connection = URL(request.requestUrl).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = request.requestMethod
                connection.connectTimeout = 15_000
                connection.readTimeout = 15_000
                request.headers.forEach { connection.setRequestProperty(it.key, it.value.toString()) }
                if (request.requestMethod != "GET") {
                    connection.doOutput = true
                    // Types other than 2 get a JSON body; GET sends no body even when parameters
                    // are set.
                    if (type == 2) writeMultipart(connection, request) else writeJson(connection, request)
                }
                val code = connection.responseCode
                // Below 400 the body comes from the input stream, otherwise from the error stream,
                // which may be absent and then leaves the body null.
                val body = (if (code < HttpURLConnection.HTTP_BAD_REQUEST) connection.inputStream else connection.errorStream)?.use { it.readBytes().decodeToString() }
                when (code) {
                    in 200..299 -> RequestResponse(code, body)
                    // A missing body, or one without an integer period, gives a period of 0.
                    429 -> throw RateLimitedException(runCatching { JSONObject(body!!).getInt("period") }.getOrDefault(0))
                    else -> throw IOException("Request to ${request.requestUrl} failed with $code: $body")
                }
            } finally {
                // Runs on success and failure alike, so the connection is always released.
                connection.disconnect()
            }
        }
        result.fold(callbacks::onSucceeded, callbacks::onFailed)
    }

    private fun writeJson(connection: HttpURLConnection, request: Request) {
        val json = JSONObject()
        request.requestBodyParameters.forEach { json.put(it.key, it.value) }
        // Must come before the output stream is opened, because headers can't change once the
        // request is under way.
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(json.toString().toByteArray()) }
    }

    private fun writeMultipart(connection: HttpURLConnection, request: Request) {
        // For boundary b, a parameter email=x is written as --b, its Content-Disposition line, a
        // blank line, then x; the whole body is closed by --b--.
        val boundary = UUID.randomUUID().toString()
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
        connection.outputStream.use { out ->
            fun part(disposition: String, contentType: String?) = out.write(
                ("--$boundary\r\nContent-Disposition: form-data; $disposition\r\n" +
                    (contentType?.let { "Content-Type: $it\r\n" } ?: "") + "\r\n").toByteArray()
            )
            request.requestBodyParameters.forEach {
                part("name=\"${it.key}\"", null)
                out.write("${it.value}\r\n".toByteArray())
            }
            request.fileToUpload?.let { file ->
                part("name=\"${file.key}\"; filename=\"${file.fileName}\"", file.fileType ?: "application/octet-stream")
                File(file.filePath).inputStream().use { it.copyTo(out) }
                out.write("\r\n".toByteArray())
            }
            out.write("--$boundary--\r\n".toByteArray())
        }
    }
}
