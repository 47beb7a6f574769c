// Stand-in for the upload auth server and the cloud storage behind it (services not reachable here), a JDK
// HttpServer on 127.0.0.1. GET ?bucket=B&key=K answers {"url": ...}, an upload URL of its own; a PUT to that
// URL stores the body under folder/B/K. A request without a key is answered 400.
// Run alone: mvn -q compile exec:java@storage -Daws.port=8765 -Daws.folder=storage
package aws

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder

class StorageStandIn(port: Int, private val folder: File) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val port: Int get() = server.address.port

    init {
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
    }

    private fun answer(exchange: HttpExchange) {
        val query = (exchange.requestURI.rawQuery ?: "").split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
        val bucket = query["bucket"] ?: ""
        val key = query["key"]
        if (key.isNullOrEmpty()) return send(exchange, 400, "no key")
        when (exchange.requestMethod) {
            "GET" -> {
                val url = "http://" + exchange.requestHeaders.getFirst("Host") + "/upload?bucket=" +
                    URLEncoder.encode(bucket, "UTF-8") + "&key=" + URLEncoder.encode(key, "UTF-8")
                send(exchange, 200, "{\"url\": \"$url\"}")
            }
            "PUT" -> {
                val file = File(File(folder, bucket), key)
                file.parentFile.mkdirs()
                file.outputStream().use { exchange.requestBody.copyTo(it) }
                send(exchange, 200, "")
            }
            else -> send(exchange, 405, "")
        }
    }

    private fun send(exchange: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)
}

fun main() {
    val standIn = StorageStandIn(
        System.getProperty("aws.port", "8765").toInt(), File(System.getProperty("aws.folder", "storage"))
    ).start()
    println("auth server and storage on http://127.0.0.1:${standIn.port}/")
}
