package com.fensaro.innova

import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fensaro.bleconfigurator.RipristinoFirmwareActivity
import com.fensaro.innova.stubs.FirmwareServer
import com.fensaro.innova.stubs.Host
import com.fensaro.innova.stubs.HttpsRedirect
import com.fensaro.innova.stubs.SensorStandIn
import com.fensaro.innova.stubs.SensorStandIns
import com.fensaro.innova.stubs.ShadowSensorGatt
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Jobs 12 (version check and update), 13 (restore) and FirmwareActivity of 15, against both stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowSensorGatt::class])
class FirmwareTest {
    private val fw = FirmwareServer().start().also { HttpsRedirect.install(it.port) }

    /** Long enough for a cold JVM; a pump ends as soon as what it waits for holds. */
    private val LONG = 20000L

    @After fun tearDown() { Host.reset(); fw.stop() }

    /** Starts the app with [sensor] near by and taps its row. */
    private fun open(sensor: SensorStandIn) {
        SensorStandIns.add(sensor)
        Host.prepare()
        Host.start(MainActivity::class.java)
        tapRow()
    }

    private fun tapRow() {
        val rows = Host.top!!.findViewById<RecyclerView>(R.id.scanResultsRecyclerView)
        assertTrue(Host.pump(LONG) { SensorStandIns.advertise(); rows.findViewHolderForAdapterPosition(0) != null })
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    }

    private fun tapDialog(button: Int) = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last().getButton(button).performClick()

    /** Taps the update card, confirms, and waits until the update has ended back on the sensor list. */
    private fun update() {
        Host.top!!.findViewById<View>(R.id.cardViewDownloadFirm).performClick()
        assertTrue(Host.waitFor("Procedere con l'aggiornamento?", LONG))
        tapDialog(AlertDialog.BUTTON_POSITIVE)
        assertTrue(Host.pump(LONG) { Host.top is MainActivity })
    }

    /** The percentage where the latest progress dialog stopped (it starts at 0%). */
    private fun progress() = ShadowDialog.getShownDialogs().mapNotNull { it.findViewById<TextView>(R.id.textViewPercText) }.last().text.toString().removeSuffix("%").toInt()

    /** The data bytes of stubs/firmware/[name] at [from] and above, in address order. */
    private fun hex(name: String, from: Long = 0): List<Byte> {
        var base = 0L
        return File("stubs/firmware/$name").readLines().flatMap { l ->
            if (l.substring(7, 9) == "04") base = l.substring(9, 13).toLong(16) shl 16
            if (l.substring(7, 9) != "00" || base + l.substring(3, 7).toLong(16) < from) emptyList()
            else l.substring(9, l.length - 2).chunked(2).map { it.toInt(16).toByte() }
        }
    }

    private fun held(sensor: SensorStandIn) = sensor.firmware.toSortedMap().values.flatMap { it.toList() }

    /** Sends the firmware hosts to a port where no server listens. */
    private fun serverDown() = HttpsRedirect.install(java.net.ServerSocket(0).use { it.localPort })

    @Test fun outdoorUpdate() {
        fw.version = "1.06"
        val sensor = SensorStandIn("80:EA:CA:00:05:01", 98, version = 1, mVersion = 5)
        open(sensor)
        assertTrue(Host.waitFor("Nuova versione: 1.06", LONG))
        serverDown()   // a failed download stops the update
        Host.top!!.findViewById<View>(R.id.cardViewDownloadFirm).performClick()
        assertTrue(Host.waitFor("Procedere con l'aggiornamento?", LONG))
        tapDialog(AlertDialog.BUTTON_POSITIVE)
        assertTrue(Host.waitFor("Download del firmware fallito", LONG))
        assertFalse(sensor.bootMode)
        HttpsRedirect.install(fw.port)
        update()
        assertTrue("${progress()}", progress() in 1..100)
        assertEquals(hex("H750_boot.100.hex") + hex("InnovaOutdoor.hex"), held(sensor))
        assertTrue(Host.waitFor("Sensore disconnesso", LONG))
        // Running 1.06 now, it is up to date; the update's 5-second resend must not reach the new connection.
        sensor.mVersion = 6
        tapRow()
        assertTrue(Host.waitFor("Il dispositivo è aggiornato", LONG))
        assertEquals(View.GONE, Host.top!!.findViewById<View>(R.id.cardViewDownloadFirm).visibility)
        assertFalse(Host.pump(5000) { sensor.bootMode || Host.top !is SensoreActivity })
    }

    @Test fun indoorUpdate() {
        fw.version = "2.00"
        val sensor = SensorStandIn("80:EA:CA:00:05:02", 108, version = 1, mVersion = 3)
        open(sensor)
        assertTrue(Host.waitFor("Nuova versione: 2.00", LONG))
        update()
        assertTrue("${progress()}", progress() in 1..100)
        assertEquals(hex("InnovaIndoor.hex", 0x08005000), held(sensor))
        assertFalse(sensor.bootMode)
    }

    /** A refused packet fails the restore; after a power cycle the user runs it again: a failed download stops it, then to the end. */
    @Test fun restore() {
        val sensor = SensorStandIn("80:EA:CA:00:05:03", 108).apply { corrupted = true; refusePacket = 2 }
        open(sensor)
        assertTrue(Host.pump(LONG) { Host.top is RipristinoFirmwareActivity })
        Host.top!!.findViewById<View>(R.id.buttonStartRipristino).performClick()
        assertTrue(Host.waitFor("Ripristino dell'aggiornamento fallito", LONG))
        tapDialog(AlertDialog.BUTTON_POSITIVE)
        assertTrue(Host.pump(LONG) { Host.top is MainActivity })
        tapRow()
        assertTrue(Host.pump(LONG) { Host.top is RipristinoFirmwareActivity })
        serverDown()   // the zip of the first run is not sent again
        Host.top!!.findViewById<View>(R.id.buttonStartRipristino).performClick()
        assertTrue(Host.waitFor("Download del firmware fallito", LONG))
        HttpsRedirect.install(fw.port)
        Host.top!!.findViewById<View>(R.id.buttonStartRipristino).performClick()
        assertTrue(Host.pump(LONG) { Host.top is MainActivity })
        assertTrue("${progress()}", progress() in 1..100) // counts this run alone, not the failed one
        assertEquals(hex("InnovaIndoor.hex", 0x08005000), held(sensor))
        assertFalse(sensor.corrupted)
    }

    /** No screen opens FirmwareActivity: it is started over the sensor screen, on that screen's connection. */
    @Test fun firmwareActivity() {
        fw.version = "2.00"
        val sensor = SensorStandIn("80:EA:CA:00:05:05", 108, version = 1, mVersion = 3).apply { refusePacket = 2 }
        open(sensor)
        assertTrue(Host.waitFor("Programmazione letta", LONG))
        val screen = Host.start(FirmwareActivity::class.java)
        val text = { id: Int -> screen.findViewById<TextView>(id).text.toString() }
        assertTrue(Host.pump(LONG) { text(R.id.textViewFirmDetected) == "1.03" && text(R.id.textViewFirmUpdated) == "2.00" })
        serverDown()
        screen.findViewById<View>(R.id.cardViewUpgrade).performClick()
        assertTrue(Host.waitFor("Download del firmware fallito", LONG))
        HttpsRedirect.install(fw.port)
        // the refused packet restarts the update from its first block
        screen.findViewById<View>(R.id.cardViewUpgrade).performClick()
        assertTrue(Host.pump(LONG) { !sensor.connected && held(sensor) == hex("InnovaIndoor.hex", 0x08005000) })
    }

    /** Over an outdoor sensor it keeps the detected type: the next upload writes the outdoor layout, and it updates it. */
    @Test fun firmwareActivityOverAnOutdoorSensor() {
        val sensor = SensorStandIn("80:EA:CA:00:05:06", 94, version = 1, mVersion = 5)
        open(sensor)
        assertTrue(Host.waitFor("Programmazione letta", LONG))
        val screen = Host.start(FirmwareActivity::class.java)
        assertTrue(Host.pump(LONG) { screen.findViewById<TextView>(R.id.textViewFirmUpdated).text == "1.00" })
        screen.onBackPressed()
        assertTrue(Host.pump(LONG) { Host.top is SensoreActivity })
        Host.top!!.findViewById<View>(R.id.cardViewUpload).performClick()
        assertTrue(Host.waitFor("Programmazione inviata", LONG))
        assertEquals(listOf(50, 1), listOf(96, 136).map { sensor.settingInt(it) })   // MEMS sensitivity, leds
        // "Aggiorna" writes the boot and outdoor blocks from packet 1; the sensor then leaves its boot loader
        Host.start(FirmwareActivity::class.java).findViewById<View>(R.id.cardViewUpgrade).performClick()
        assertTrue(Host.pump(LONG) { !sensor.connected && !sensor.bootMode && held(sensor) == hex("H750_boot.100.hex") + hex("InnovaOutdoor.hex") })
    }
}
