// Stands in for the SDK's API server: takes NDK crash reports, their state logs and their attachments over HTTPS on
// this machine, and keeps what it received.
package com.instabug.apiserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.SSLContext

/**
 * Serves on localhost:[port] with [sslContext]'s certificate. A crash report gets {"id": <a new id>}; the state logs
 * and attachments of a known id get {}; once [rateLimit]'s number of requests was served, every request gets 429 with
 * {"period": <seconds>}.
 */
class ApiServer(port: Int, sslContext: SSLContext) {
    class Received(val method: String, val path: String, val headers: Map<String, String>, val body: String, val code: Int)

    val received = CopyOnWriteArrayList<Received>()
    private val crashIds = HashSet<String>()
    private var served = 0
    private var limit = Int.MAX_VALUE
    private var period = 0

    private val server = HttpsServer.create(InetSocketAddress("localhost", port), 0).apply {
        httpsConfigurator = HttpsConfigurator(sslContext)
        createContext("/") { handle(it) }
        start()
    }

    @Synchronized
    fun rateLimit(requests: Int, periodSeconds: Int) {
        limit = requests
        period = periodSeconds
    }

    fun stop() = server.stop(0)

    private fun handle(it: HttpExchange) = try {
        val body = it.requestBody.readBytes().decodeToString()
        val path = it.requestURI.path
        val (code, answer) = synchronized(this) {
            val logsOrAttachment = Regex("/crashes/([^/]+)/(state_logs|attachments)").matchEntire(path)
            when {
                served >= limit -> 429 to """{"period":$period}"""
                it.requestMethod != "POST" -> 405 to "{}"
                path == "/crashes/ndk" -> 200 to """{"id":"${(crashIds.size + 1).toString().also(crashIds::add)}"}"""
                logsOrAttachment?.groupValues?.get(1) in crashIds -> 200 to "{}"
                else -> 404 to "{}"
            }.also { (code, _) -> if (code == 200) served++ }
        }
        received.add(Received(it.requestMethod, path, it.requestHeaders.mapValues { (_, v) -> v.first() }, body, code))
        val bytes = answer.toByteArray()
        it.sendResponseHeaders(code, bytes.size.toLong())
        it.responseBody.write(bytes)
    } finally {
        it.close()
    }
}
