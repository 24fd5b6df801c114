// Part of the plain stand-in for the firmware server: a setting of the run, not of the app. It sends the
// app's https requests for the firmware hosts it names to the local FirmwareServer over plain http; the
// app's URLs stay as they are, and other hosts go to the JDK's own https handler.
package com.fensaro.innova.stubs

import java.net.Proxy
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler

object HttpsRedirect {

    /** The hosts the app names: firmware.example (SensoreActivity, RipristinoFirmwareActivity), updates.example (FirmwareActivity). */
    val HOSTS = listOf("firmware.example", "updates.example")

    // The factory outlives a Robolectric sandbox, which loads this class again: the host-to-port map
    // ("host=port,host=port") and the installed mark live in System properties.
    private const val MAP = "innova.stubs.https.map"
    private const val INSTALLED = "innova.stubs.https.installed"

    /** Sends https requests for [hosts] to 127.0.0.1:[port]; installs the URL handler factory once per JVM. */
    fun install(port: Int, hosts: List<String> = HOSTS) {
        System.setProperty(MAP, (map() + hosts.associateWith { port }).entries.joinToString(",") { "${it.key}=${it.value}" })
        if (System.getProperty(INSTALLED) != null) return
        val jdk = URL("https://localhost/") // made before the factory is set, so it keeps the JDK's handler
        URL.setURLStreamHandlerFactory { protocol -> if (protocol == "https") Handler(jdk) else null }
        System.setProperty(INSTALLED, "true")
    }

    private fun map(): Map<String, Int> = System.getProperty(MAP).orEmpty().split(",").filter { it.isNotEmpty() }
        .associate { it.substringBefore("=") to it.substringAfter("=").toInt() }

    private class Handler(private val jdk: URL) : URLStreamHandler() {
        override fun getDefaultPort() = 443

        override fun openConnection(u: URL): URLConnection = openConnection(u, null)

        override fun openConnection(u: URL, p: Proxy?): URLConnection {
            val port = map()[u.host]
            return when {
                port != null -> URL("http", "127.0.0.1", port, u.file).openConnection(Proxy.NO_PROXY)
                p == null -> URL(jdk, u.toExternalForm()).openConnection()
                else -> URL(jdk, u.toExternalForm()).openConnection(p)
            }
        }
    }
}
