/*
 * Downloads a firmware archive for the connected device type, extracts its hex files into the
 * app's files directory and sends them to the device one block at a time through Global.protocol.
 * A tap on the upgrade card resets the shared FirmwareUtils state and starts a worker thread for
 * the download and extraction, which ends with sendUpdate sending the first block. From then on,
 * update drives the flow: each "noErrors" message makes firmUpgradeOutdoor or firmUpgradeIndoor
 * read and send the next block, "stop" and "continue" pause and resume sending, and error messages
 * restart from the first block. Outdoor types send a boot file and then a firmware file, each
 * closed by an end packet, while indoor types send a single file.
 */
package com.fensaro.innova

import android.bluetooth.BluetoothDevice
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.fensaro.bleconfigurator.protocol.utils.ScannerBLE
import com.fensaro.innova.databinding.ActivityFirmwareBinding
import com.fensaro.innova.protocol.structures.INNOVA_HID_ID
import com.fensaro.innova.protocol.structures.INNOVA_ID
import com.fensaro.innova.protocol.structures.INNOVA_OUTDOOR_RS_OST_ID
import com.fensaro.innova.protocol.structures.INNOVA_OUTDOOR_RS_OWA_ID
import com.fensaro.innova.protocol.structures.INNOVA_OUTDOOR_RS_ST_ID
import com.fensaro.innova.protocol.structures.INNOVA_OUTDOOR_RS_WA_ID
import com.fensaro.innova.protocol.structures.INNOVA_RS_HID_ID
import com.fensaro.innova.protocol.structures.INNOVA_RS_ID
import com.fensaro.innova.protocol.utils.FIRMWARE_UPGRADE_STREAM
import com.fensaro.innova.protocol.utils.FIRMWARE_UPGRADE_STREAM_BOOT
import com.fensaro.innova.protocol.utils.FR_BLOCK_NO_MORE_DATA
import com.fensaro.innova.protocol.utils.FR_BLOCK_OK
import com.fensaro.innova.protocol.utils.FirmwareUtils
import com.fensaro.innova.protocol.utils.NumericFunction
import com.fensaro.innova.protocol.utils.ReadFunction
import com.fensaro.innova.protocol.utils.WriteFunction
import com.fensaro.innova.protocol.utils.readFormatFileBlock
import com.fensaro.innova.utils.EventDispatcher
import com.fensaro.innova.utils.Global
import com.fensaro.innova.utils.LoadingDialog
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Observable
import java.util.Observer
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

/**
 * Observes both EventDispatcher and Global.protocol, so every device reply and scan event reaches
 * this class through update.
 */
class FirmwareActivity : AppCompatActivity(), Observer {
    /**
     * Used only on the outdoor path: it is set once the boot file runs out, which switches
     * firmUpgradeOutdoor over to the firmware file.
     */
    private var bootFinished = false
    /**
     * Set when the last file's end packet has been sent; after that, further "noErrors" messages
     * send nothing until a restart clears it.
     */
    private var firmwareFinished = false
    /**
     * Flow-control flag that update sets on "stop" and "continue" and that worker threads poll,
     * hence volatile; it starts open.
     */
    @Volatile private var isStreamOpen = true

    /**
     * Assigned only for outdoor types; indoor ones leave it as it was.
     */
    private var fileBoot: File? = null
    private var fileFirmware: File? = null
    /**
     * Replaced by a new dialog in sendUpdate, so later dismissDialog calls close the update dialog
     * rather than the download one.
     */
    private lateinit var dialogLoading: LoadingDialog

    private lateinit var binding: ActivityFirmwareBinding
    /**
     * Created only on a "startScan" message; update dereferences it when a BluetoothDevice
     * arrives, so a scan must have started first.
     */
    private var scannerBle: ScannerBLE? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFirmwareBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setListeners()
        // Exposes this activity through Global for debug output.
        Global.contextDebug = this
        Global.debugActivity = this
        dialogLoading = LoadingDialog(this, "Download e estrazione firmware...")
        // Needs Global.protocol to be set already, as onResume and onPause do.
        readData()
    }

    override fun onResume() {
        super.onResume()
        // Set again on every resume so that debug lines go to this screen's list.
        Global.listDebug = binding.listDebugFirm
        // Registered only while the activity is resumed, so protocol messages sent while it is
        // paused are not seen here.
        EventDispatcher.addObserver(this)
        Global.protocol!!.addObserver(this)
    }

    override fun onPause() {
        super.onPause()
        EventDispatcher.deleteObserver(this)
        Global.protocol!!.deleteObserver(this)
    }

    private fun readData() {
        // Pads a one-digit minor version to two digits: version 2 with mVersion 5 shows "2.05",
        // and mVersion 12 shows "2.12".
        var minorVersion = Global.protocol!!.mVersion.toString()
        if (minorVersion.length == 1) {
            minorVersion = "0$minorVersion"
        }
        runOnUiThread { binding.textViewFirmDetected.text = "${Global.protocol!!.version}.$minorVersion" }
        sendGetInfo()
    }

    private fun setListeners() {
        binding.cardViewUpgrade.setOnClickListener {
            bootFinished = false
            firmwareFinished = false
            // Clears all block-reader state, including the stream counter, so a second tap starts
            // from the first block of freshly extracted files.
            FirmwareUtils.data = ByteArray(280)
            FirmwareUtils.numData = 0u
            FirmwareUtils.startApplicationAddress = 0u
            FirmwareUtils.firmwarePacketNumber = 0u
            FirmwareUtils.segmentedAddress = 0u
            FirmwareUtils.extendeddAddress = 0u
            FirmwareUtils.streamNumber.reset()
            sendGetDownloadUnzip()
        }
    }

    private fun sendGetInfo() {
        val url = URL("https://updates.example/fw.php?id=304&info=1")
        // Network I/O runs off the UI thread; only the text update goes back to it.
        Thread {
            val http = url.openConnection() as HttpURLConnection
            http.requestMethod = "GET"
            http.inputStream.bufferedReader().use { streamReader ->
                try {
                    val response = streamReader.readLine()
                    val title = "INNOVA OUTDOOR"
                    if (response.contains(title)) {
                        // Takes the four characters that start 11 past the beginning of
                        // "versione", which is three past its end: if "versione" starts at 20,
                        // index is 31 and the substring covers 31 until 35.
                        val index: Int = response.indexOf("versione") + 11
                        val version = response.substring(index, index + 4)
                        runOnUiThread { binding.textViewFirmUpdated.text = version }
                    }
                } catch (e: Exception) {
                    // A parsing failure, such as a reply shorter than expected, is only printed
                    // and leaves the shown version unchanged.
                    e.printStackTrace()
                }
            }
        }.start()
    }

    private fun sendGetDownloadUnzip() {
        var filename = ""
        // Picks the archive by device type: the four outdoor types get one download and the four
        // indoor types another; any other type does nothing.
        when (Global.protocol!!.type) {
            INNOVA_OUTDOOR_RS_WA_ID.toByte(),
            INNOVA_OUTDOOR_RS_ST_ID.toByte(),
            INNOVA_OUTDOOR_RS_OWA_ID.toByte(),
            INNOVA_OUTDOOR_RS_OST_ID.toByte(),
            -> {
                val url = URL("https://updates.example/fw.php?id=304")
                Thread {
                    // The dialog stays up through download and extraction, and either
                    // downloadFailed or the step before sendUpdate dismisses it.
                    dialogLoading.startLoadingDialog()
                    try {
                        // Copies the response into firmware.zip in 1024-byte chunks, writing only
                        // count bytes each time so the last short chunk isn't padded; each run
                        // overwrites the file.
                        BufferedInputStream(URL("https://updates.example/fw.php?id=304").openStream()).use { stream ->
                            FileOutputStream("$filesDir/firmware.zip").use { out ->
                                val data = ByteArray(1024)
                                var count: Int
                                while (stream.read(data, 0, 1024).also { count = it } != -1) {
                                    out.write(data, 0, count)
                                }
                            }
                        }
                    } catch (e: IOException) {
                        // return@Thread leaves the worker without extracting or sending anything.
                        return@Thread downloadFailed()
                    }
                    val http = url.openConnection() as HttpURLConnection
                    http.requestMethod = "GET"
                    try {
                        val zin = ZipInputStream(FileInputStream(File("$filesDir/firmware.zip")))
                        var ze: ZipEntry?
                        while (zin.nextEntry.also { ze = it } != null) {
                            val input = ByteArrayOutputStream()
                            val buffer = ByteArray(1024)
                            filename = ze!!.name
                            val target = File("$filesDir/$filename")
                            // entries must stay inside the app's files directory
                            if (!target.canonicalPath.startsWith(filesDir.canonicalPath + File.separator)) {
                                zin.closeEntry()
                                continue
                            }
                            val out = FileOutputStream(target)
                            var count: Int
                            // Each chunk passes through input and is reset afterwards, so every
                            // write holds only the bytes just read.
                            while (zin.read(buffer).also { count = it } != -1) {
                                input.write(buffer, 0, count)
                                out.write(input.toByteArray())
                                input.reset()
                            }
                            out.close()
                            zin.closeEntry()
                        }
                        zin.close()
                        // Fixed names are used rather than the entry names, so the archive must
                        // contain these two files.
                        fileBoot = File("$filesDir/H750_boot.100.hex")
                        fileFirmware = File("$filesDir/InnovaOutdoor.hex")
                    } catch (e: IOException) {
                        e.printStackTrace()
                        return@Thread downloadFailed()
                    }
                    dialogLoading.dismissDialog()
                    // Still on the worker thread; sendUpdate starts sending the first block from
                    // here.
                    sendUpdate()
                }.start()
            }
            INNOVA_ID.toByte(),
            INNOVA_RS_ID.toByte(),
            INNOVA_HID_ID.toByte(),
            INNOVA_RS_HID_ID.toByte(),
            -> {
                // Same download and extraction as the outdoor branch, but with a different request
                // and only one hex file kept.
                val url = URL("https://updates.example/fw.php?id=338")
                Thread {
                    dialogLoading.startLoadingDialog()
                    try {
                        BufferedInputStream(URL("https://updates.example/fw.php?id=338").openStream()).use { stream ->
                            FileOutputStream("$filesDir/firmware.zip").use { out ->
                                val data = ByteArray(1024)
                                var count: Int
                                while (stream.read(data, 0, 1024).also { count = it } != -1) {
                                    out.write(data, 0, count)
                                }
                            }
                        }
                    } catch (e: IOException) {
                        return@Thread downloadFailed()
                    }
                    val http = url.openConnection() as HttpURLConnection
                    http.requestMethod = "GET"
                    try {
                        val zin = ZipInputStream(FileInputStream(File("$filesDir/firmware.zip")))
                        var ze: ZipEntry?
                        while (zin.nextEntry.also { ze = it } != null) {
                            val input = ByteArrayOutputStream()
                            val buffer = ByteArray(1024)
                            filename = ze!!.name
                            val target = File("$filesDir/$filename")
                            // entries must stay inside the app's files directory
                            if (!target.canonicalPath.startsWith(filesDir.canonicalPath + File.separator)) {
                                zin.closeEntry()
                                continue
                            }
                            val out = FileOutputStream(target)
                            var count: Int
                            while (zin.read(buffer).also { count = it } != -1) {
                                input.write(buffer, 0, count)
                                out.write(input.toByteArray())
                                input.reset()
                            }
                            out.close()
                            zin.closeEntry()
                        }
                        zin.close()
                        // Indoor types have no boot file, and fileBoot keeps whatever it held
                        // before.
                        fileFirmware = File("$filesDir/InnovaIndoor.hex")
                    } catch (e: IOException) {
                        e.printStackTrace()
                        return@Thread downloadFailed()
                    }
                    dialogLoading.dismissDialog()
                    sendUpdate()
                }.start()
            }
        }
    }

    /** A failed download or extraction stops the update: the zip on disk may be missing, partial or an older one. */
    private fun downloadFailed() {
        dialogLoading.dismissDialog()
        // Called from worker threads, so the toast is posted to the UI thread.
        runOnUiThread { Toast.makeText(this, "Download del firmware fallito", Toast.LENGTH_SHORT).show() }
    }

    private fun sendUpdate() {
        // Opens the hex file from its start and sends its first block; later blocks go out only
        // when update receives "noErrors".
        when (Global.protocol!!.type) {
            INNOVA_OUTDOOR_RS_OWA_ID.toByte(),
            INNOVA_OUTDOOR_RS_OST_ID.toByte(),
            INNOVA_OUTDOOR_RS_WA_ID.toByte(),
            INNOVA_OUTDOOR_RS_ST_ID.toByte(),
            -> {
                // The outdoor sequence begins with the boot file, and firmUpgradeOutdoor switches
                // FirmwareUtils to fileFirmware when that file runs out.
                fileBoot = File("$filesDir/H750_boot.100.hex")
                fileFirmware = File("$filesDir/InnovaOutdoor.hex")
                dialogLoading = LoadingDialog(this, "Aggiornamento firmware in corso...")
                dialogLoading.startLoadingDialog()
                FirmwareUtils.hexFile = fileBoot
                FirmwareUtils.inStream = FileInputStream(fileBoot)
                // If the first read is not FR_BLOCK_OK, nothing is sent and the chain of blocks
                // never starts.
                if (readFormatFileBlock() == FR_BLOCK_OK) Global.protocol!!.upgradeFirmwareOutdoor(formatData())
            }
            INNOVA_ID.toByte(),
            INNOVA_RS_ID.toByte(),
            INNOVA_HID_ID.toByte(),
            INNOVA_RS_HID_ID.toByte(),
            -> {
                fileFirmware = File("$filesDir/InnovaIndoor.hex")
                dialogLoading = LoadingDialog(this, "Aggiornamento firmware in corso...")
                dialogLoading.startLoadingDialog()
                FirmwareUtils.hexFile = fileFirmware
                FirmwareUtils.inStream = FileInputStream(fileFirmware)
                // Reads in indoor mode (true) every time, both for the first block and for the
                // skipped ones.
                if (readFormatFileBlock(true) == FR_BLOCK_OK) {
                    // skip blocks until the one tagged 0x08005000
                    while (ReadFunction.readInt32(FirmwareUtils.data, 6) != 0x08005000u) {
                        readFormatFileBlock(true)
                    }
                }
                // Renumbers the chosen block as packet 1, stamps the first stream number into byte
                // 0, then advances the counter for the next packet.
                FirmwareUtils.firmwarePacketNumber = 1u
                FirmwareUtils.streamNumber.reset()
                FirmwareUtils.data[0] = FirmwareUtils.streamNumber.value
                FirmwareUtils.streamNumber.increment()
                // The packet number goes at offset 2, where formatDataEnd also writes it.
                WriteFunction.writeInt32(FirmwareUtils.firmwarePacketNumber, FirmwareUtils.data, 2)
                Global.protocol!!.upgradeFirmwareOutdoor(formatData())
            }
        }
    }

    private fun formatData(): ByteArray {
        // 14-byte header plus the payload words counted at offset 10
        val data = ByteArray((ReadFunction.readInt32(FirmwareUtils.data, 10) * 4u + 14u).toInt())
        NumericFunction.constrainedCopy(FirmwareUtils.data, 0, data, 0, data.size)
        return data
    }

    /**
     * Builds the 14-byte packet that closes a file: the packet number goes at offset 2, 0xFFFFFFFF
     * takes the place of the block tag at offset 6, and offset 10 stays zero, so the word count is
     * 0.
     */
    private fun formatDataEnd(indoor: Boolean): ByteArray {
        if (indoor) {
            val data = ByteArray(14)
            for (i in 0 until 14) data[i] = 0
            // Incremented before it is written, so the end packet's number is one past the stored
            // value.
            FirmwareUtils.firmwarePacketNumber++
            data[0] = FirmwareUtils.streamNumber.value
            // The indoor packet carries the current stream number in byte 0 and
            // FIRMWARE_UPGRADE_STREAM_BOOT in byte 1; the outdoor branch puts
            // FIRMWARE_UPGRADE_STREAM in byte 0 and leaves byte 1 at zero.
            data[1] = FIRMWARE_UPGRADE_STREAM_BOOT.toByte()
            WriteFunction.writeInt32(FirmwareUtils.firmwarePacketNumber, data, 2)
            WriteFunction.writeInt32(0xFFFFFFFFu, data, 6)
            return data
        } else {
            val data = ByteArray(14)
            for (i in 0 until 14) data[i] = 0
            FirmwareUtils.firmwarePacketNumber++
            data[0] = FIRMWARE_UPGRADE_STREAM.toByte()
            WriteFunction.writeInt32(FirmwareUtils.firmwarePacketNumber, data, 2)
            WriteFunction.writeInt32(0xFFFFFFFFu, data, 6)
            return data
        }
    }

    /**
     * Runs on whichever thread notifies, and arg alone selects the action: a device, a
     * flow-control word, an acknowledgement, an error or a mode change.
     */
    override fun update(obs: Observable?, arg: Any?) {
        if (arg is BluetoothDevice) {
            // Stops the scan before connecting the found device; this needs the scanner created by
            // an earlier "startScan".
            scannerBle!!.stopBleScan()
            Global.protocol!!.initNewDevice(arg, this)
        }
        // Flow control: "stop" makes waiting senders sleep, and "continue" releases them.
        if (arg == "continue") {
            isStreamOpen = true
        } else if (arg == "stop") {
            isStreamOpen = false
        }
        if (arg == "noErrors") {
            // Each acknowledged packet triggers exactly one more, chosen by device type.
            when (Global.protocol!!.type) {
                INNOVA_OUTDOOR_RS_OWA_ID.toByte(),
                INNOVA_OUTDOOR_RS_OST_ID.toByte(),
                INNOVA_OUTDOOR_RS_WA_ID.toByte(),
                INNOVA_OUTDOOR_RS_ST_ID.toByte(),
                -> {
                    firmUpgradeOutdoor()
                }
                INNOVA_ID.toByte(),
                INNOVA_RS_ID.toByte(),
                INNOVA_HID_ID.toByte(),
                INNOVA_RS_HID_ID.toByte(),
                -> {
                    firmUpgradeIndoor()
                }
            }
        } else if (arg == "errorDataSize") {
            // Size and packet-number errors both restart the whole transfer from the first block.
            reStartUpdate()
            runOnUiThread { Toast.makeText(this, "errorDataSize", Toast.LENGTH_SHORT).show() }
        } else if (arg == "errorPackNumber") {
            reStartUpdate()
            runOnUiThread { Toast.makeText(this, "errorPackNumber", Toast.LENGTH_SHORT).show() }
        } else if (arg == "bootMode") {
            // Only records the mode in Global; nothing is sent here.
            Global.bootMode = true
        } else if (arg == "startFirmware") {
            // Blocks the notifying thread in 100 ms steps until "continue" arrives, then sends the
            // block currently held in FirmwareUtils.data again.
            while (!isStreamOpen) Thread.sleep(100)
            Global.protocol!!.upgradeFirmwareOutdoor(formatData())
        } else if (arg == "startScan") {
            Global.printDate("StartScan")
            // Creates a new scanner each time and drops the previous one.
            scannerBle = ScannerBLE(this)
            scannerBle!!.startBleScan()
        }
    }

    /**
     * Runs two phases on one reader: boot-file blocks until FR_BLOCK_NO_MORE_DATA, then
     * firmware-file blocks. Each phase ends with formatDataEnd(false), and once both flags are
     * set, calls do nothing.
     */
    private fun firmUpgradeOutdoor() {
        if (!bootFinished) {
            // Starts a new thread for each acknowledgement, so file reading never runs on the
            // notifying thread.
            Thread {
                when (readFormatFileBlock()) {
                    FR_BLOCK_OK -> {
                        Global.protocol!!.upgradeFirmwareOutdoor(formatData())
                    }
                    FR_BLOCK_NO_MORE_DATA -> {
                        bootFinished = true
                        // Switches the reader to the firmware file before the boot end packet is
                        // sent, so the next "noErrors" reads the first firmware block.
                        FirmwareUtils.hexFile = fileFirmware
                        FirmwareUtils.inStream = FileInputStream(fileFirmware)
                        Global.protocol!!.upgradeFirmwareOutdoor(formatDataEnd(false))
                    }
                    else -> {
                        // Any other read result restarts both phases from the boot file.
                        reStartUpdate()
                    }
                }
            }.start()
        } else if (!firmwareFinished) {
            Thread {
                when (readFormatFileBlock()) {
                    FR_BLOCK_OK -> {
                        Global.protocol!!.upgradeFirmwareOutdoor(formatData())
                    }
                    FR_BLOCK_NO_MORE_DATA -> {
                        firmwareFinished = true
                        Global.protocol!!.upgradeFirmwareOutdoor(formatDataEnd(false))
                        // Dismissed as soon as the final end packet is handed to the protocol,
                        // without waiting for its acknowledgement.
                        dialogLoading.dismissDialog()
                    }
                    else -> {
                        reStartUpdate()
                    }
                }
            }.start()
        }
    }

    /**
     * Single-file form of the outdoor sequence; unlike the outdoor path, it also waits for an open
     * stream before reading.
     */
    private fun firmUpgradeIndoor() {
        if (!firmwareFinished) {
            Thread {
                while (!isStreamOpen) Thread.sleep(100)
                when (readFormatFileBlock(true)) {
                    FR_BLOCK_OK -> {
                        Global.protocol!!.upgradeFirmwareOutdoor(formatData())
                    }
                    FR_BLOCK_NO_MORE_DATA -> {
                        firmwareFinished = true
                        Global.protocol!!.upgradeFirmwareOutdoor(formatDataEnd(true))
                        dialogLoading.dismissDialog()
                    }
                    else -> {
                        reStartUpdate()
                    }
                }
            }.start()
        }
    }

    /**
     * Clears both flags and the shared reader state, then reopens the first file; streamNumber is
     * not reset here.
     */
    private fun reStartUpdate() {
        bootFinished = false
        firmwareFinished = false
        FirmwareUtils.data = ByteArray(280)
        FirmwareUtils.numData = 0u
        FirmwareUtils.startApplicationAddress = 0u
        FirmwareUtils.firmwarePacketNumber = 0u
        FirmwareUtils.segmentedAddress = 0u
        FirmwareUtils.extendeddAddress = 0u
        when (Global.protocol!!.type) {
            INNOVA_OUTDOOR_RS_OWA_ID.toByte(),
            INNOVA_OUTDOOR_RS_OST_ID.toByte(),
            INNOVA_OUTDOOR_RS_WA_ID.toByte(),
            INNOVA_OUTDOOR_RS_ST_ID.toByte(),
            -> {
                FirmwareUtils.hexFile = fileBoot
                FirmwareUtils.inStream = FileInputStream(fileBoot)
            }
            INNOVA_ID.toByte(),
            INNOVA_RS_ID.toByte(),
            INNOVA_HID_ID.toByte(),
            INNOVA_RS_HID_ID.toByte(),
            -> {
                // the indoor start is sendUpdate's: the blocks from 0x08005000, stream numbers from the first
                dialogLoading.dismissDialog()
                return sendUpdate()
            }
        }
        // Outdoor only: sends the first boot block again, and as in sendUpdate, nothing goes out
        // if that read fails.
        if (readFormatFileBlock() == FR_BLOCK_OK) Global.protocol!!.upgradeFirmwareOutdoor(formatData())
    }

    private fun formatFirmUpgrade(): ByteArray {
        val data = ByteArray(1)
        data[0] = 0x0A.toByte()
        return data
    }
}
