/*
 * Runs a JDK HttpServer on a free loopback port for update tests, serving the status and body a
 * test last set and counting requests.
 */
package com.dortedex.smartisland.update

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

/** A local update host: answers /version.json with the status and body a test sets. */
class ManifestServer : AutoCloseable {
    @Volatile var status = 200
    @Volatile var body = ""
    val requests = AtomicInteger()
    /**
     * Port 0 asks the OS for any free port, read back into baseUrl.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/version.json") { exchange ->
            requests.incrementAndGet()
            val bytes = body.toByteArray()
            // Length -1 tells the JDK server that no response body follows.
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }
    val baseUrl = "http://127.0.0.1:${server.address.port}"

    override fun close() = server.stop(0)
}
