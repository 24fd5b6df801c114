// A plain stand-in for the firmware web server the app downloads from (fw.php), which can't be had here.
// It serves on 127.0.0.1, at a port chosen at start, the info line of a firmware (fw.php?id=304&info=1,
// fw.php?id=338&info=1) and a zip of its Intel-HEX files (fw.php?id=304, fw.php?id=338), built at each
// request from the files in stubs/firmware/. HttpsRedirect sends the app's https hosts to it.
package com.fensaro.innova.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class FirmwareServer(private val dir: File = File("stubs/firmware")) {

    /** The version the info line offers, as "X.YY" (the app reads these 4 characters). */
    @Volatile
    var version = "1.00"

    /** Every request received, as path and query, e.g. "/fw.php?id=304&info=1". */
    val requests = CopyOnWriteArrayList<String>()

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val port: Int get() = server.address.port

    fun start(): FirmwareServer {
        server.createContext("/fw.php", ::serve)
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun serve(exchange: HttpExchange) {
        requests.add(exchange.requestURI.toString())
        val query = exchange.requestURI.rawQuery.orEmpty().split("&")
            .associate { it.substringBefore("=") to it.substringAfter("=", "") }
        val files = FILES[query["id"]]
        val body = when {
            files == null -> null
            query["info"] == "1" -> "${NAMES[query["id"]]} - ${files.last()} - versione : $version\n".toByteArray()
            else -> zip(files)
        }
        exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
        body?.let { exchange.responseBody.write(it) }
        exchange.close()
    }

    private fun zip(files: List<String>): ByteArray {
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { zip ->
            for (name in files) {
                zip.putNextEntry(ZipEntry(name))
                zip.write(File(dir, name).readBytes())
                zip.closeEntry()
            }
        }
        return bytes.toByteArray()
    }

    companion object {
        /** The product the info line names, by firmware id. */
        val NAMES = mapOf("304" to "INNOVA OUTDOOR", "338" to "INNOVA INDOOR")

        /** The zip's entries by firmware id, in the order the app takes them (outdoor: boot first). */
        val FILES = mapOf(
            "304" to listOf("H750_boot.100.hex", "InnovaOutdoor.hex"),
            "338" to listOf("InnovaIndoor.hex"),
        )
    }
}
