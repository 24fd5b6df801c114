/*
 * Downloads a zipped firmware image, extracts it into the app files directory and streams the
 * extracted hex file to a sensor, block by block, through the shared protocol object. Tapping the
 * start button runs the download and extraction on a worker thread. That thread resets
 * FirmwareUtils, skips ahead to a fixed starting block and sends the first packet. The device then
 * drives the transfer through Observer notifications: "noErrors" sends the next block, "stop" and
 * "continue" pause and resume sending, and "restarted" repeats the initial positioning. The
 * callbacks and worker threads share state through FirmwareUtils and this activity's flags.
 */
package com.fensaro.bleconfigurator

import android.app.AlertDialog
import android.os.Bundle
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.fensaro.bleconfigurator.protocol.utils.ScannerBLE
import com.fensaro.bleconfigurator.utils.ProgressDialog
import com.fensaro.innova.databinding.ActivityRipristinoFirmwareBinding
import com.fensaro.innova.protocol.utils.FIRMWARE_UPGRADE_STREAM_BOOT
import com.fensaro.innova.protocol.utils.FR_BLOCK_NO_MORE_DATA
import com.fensaro.innova.protocol.utils.FR_BLOCK_OK
import com.fensaro.innova.protocol.utils.FirmwareUtils
import com.fensaro.innova.protocol.utils.NumericFunction
import com.fensaro.innova.protocol.utils.ReadFunction
import com.fensaro.innova.protocol.utils.WriteFunction
import com.fensaro.innova.protocol.utils.readFormatFileBlock
import com.fensaro.innova.utils.Global.activitySensor
import com.fensaro.innova.utils.Global.bootMode
import com.fensaro.innova.utils.Global.protocol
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

class RipristinoFirmwareActivity : AppCompatActivity(), Observer {
    private lateinit var binding: ActivityRipristinoFirmwareBinding
    private var scannerBle: ScannerBLE? = null
    /**
     * Set after extraction and again on "restarted". reStartUpdate reopens it, and
     * firmUpgradeIndoor divides by its length to get progress.
     */
    private var fileFirmware: File? = null

    private var bootFinished = false
    /**
     * Set true once the end packet is sent. It stops firmUpgradeIndoor from reading more blocks on
     * any later "noErrors".
     */
    private var firmwareFinished = false
    /**
     * Counts consecutive "wrongCommunication"/"wrongData" notifications, and every other
     * notification resets it to 0. Counts 0, 1 and 2 each trigger a retry, so the fourth error in
     * a row shows the error dialog.
     */
    private var countWorngComm = 0
    private var threadCodeError: Thread? = null
    private var progressDialog: ProgressDialog? = null
    /**
     * Volatile because the Observer callback writes it and the sending worker thread polls it.
     */
    @Volatile private var isStreamOpen = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRipristinoFirmwareBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onResume() {
        super.onResume()
        // Registered in onResume and removed in onStop. deleteObservers removes every observer of
        // protocol, not only this one.
        protocol!!.addObserver(this)
        setListeners()
    }

    override fun onStop() {
        super.onStop()
        if (progressDialog != null) progressDialog!!.dismissDialog()
        protocol!!.deleteObservers()
        // Leaving the screen closes the connection, which ends any transfer in progress.
        protocol!!.closeConnection()
    }

    private fun setListeners() {
        binding.buttonStartRipristino.setOnClickListener{
            sendGetDownloadUnzip()
        }
    }

    /* Scarica il firmware dal server */
    /* Decomprime il file scaricato */
    /* Lancia l'aggiornamento */
    private fun sendGetDownloadUnzip() {
        // Every counter is reset so that a second tap starts from the beginning of the file. The
        // 280-byte buffer holds one formatted block.
        bootFinished = false
        firmwareFinished = false

        FirmwareUtils.data = ByteArray(280)

        FirmwareUtils.numData = 0u
        FirmwareUtils.startApplicationAddress = 0u
        FirmwareUtils.firmwarePacketNumber = 1u
        FirmwareUtils.segmentedAddress = 0u
        FirmwareUtils.extendeddAddress = 0u
        FirmwareUtils.dataReadProgress = 0

        val urlRemoteStream = URL(REMOTE_FIRMWARE_STREAM)
        /*Download del file da remoto*/
        Thread {
            progressDialog = ProgressDialog(this@RipristinoFirmwareActivity)
            progressDialog!!.startDialog(true)
            try {
                BufferedInputStream(URL(REMOTE_FIRMWARE_STREAM).openStream()).use { stream ->
                    FileOutputStream(getFilesDir().toString() + "/firmware.zip")
                        .use { fileOutputStream ->
                            val dataBuffer = ByteArray(BUFFER_SIZE)
                            var bytesRead: Int
                            // Copies the stream in BUFFER_SIZE chunks until read returns -1. The
                            // dialog is kept at 0 during the download.
                            while (stream.read(dataBuffer, 0, BUFFER_SIZE).also { bytesRead = it } != -1) {
                                progressDialog!!.updateDialog(0)
                                fileOutputStream.write(dataBuffer, 0, bytesRead)
                            }
                        }
                }
            } catch (e: IOException) {
                /* Download fallito: il ripristino si ferma */
                return@Thread downloadFailed()
            }

            val urlConnection = urlRemoteStream.openConnection() as HttpURLConnection

            urlConnection.requestMethod = "GET"

            //Esrazione del file zip scaricato
            val path = getFilesDir().toString() + "/"
            try {
                val zipInputStream = ZipInputStream(
                    FileInputStream(
                        File(path + "firmware.zip")
                    )
                )
                var zipEntry: ZipEntry? = null
                // The trailing separator means only paths inside the files directory match, not a
                // sibling directory that shares the prefix. Entries that resolve elsewhere, such
                // as "../x", are skipped.
                val baseDirPath = File(path).canonicalPath + File.separator
                while ((zipInputStream.nextEntry.also { zipEntry = it }) != null) {
                    val outFile = File(path, zipEntry!!.name)
                    if (!outFile.canonicalPath.startsWith(baseDirPath)) {
                        zipInputStream.closeEntry()
                        continue
                    }
                    progressDialog!!.updateDialog(0)
                    val compressOutputStream = ByteArrayOutputStream()
                    /*creo un buffer*/
                    var read: Int
                    val buffer = ByteArray(1024)
                    val fOut = FileOutputStream(outFile)
                    // Each chunk is written straight to the file, and the in-memory buffer is
                    // reset so the same bytes are never written twice.
                    while ((zipInputStream.read(buffer).also { read = it }) != -1) {
                        compressOutputStream.write(buffer, 0, read)
                        fOut.write(compressOutputStream.toByteArray())
                        compressOutputStream.reset()
                    }
                    fOut.close()
                    zipInputStream.closeEntry()
                }
                zipInputStream.close()
                // Only the entry with this fixed name is used for the transfer. Any other
                // extracted files are left on disk.
                fileFirmware = File(getFilesDir().toString() + "/InnovaIndoor.hex")
            } catch (e: IOException) {
                e.printStackTrace()
                return@Thread downloadFailed()
            }

            FirmwareUtils.hexFile = fileFirmware
            FirmwareUtils.inStream = FileInputStream(fileFirmware!!)

            // Blocks are read and discarded until the 32-bit word at offset 6 of the block equals
            // the fixed value 0x08005000. If the first read is not FR_BLOCK_OK, the loop is
            // skipped.
            if (readFormatFileBlock(true) == FR_BLOCK_OK) {
                while (ReadFunction.readInt32(FirmwareUtils.data, 6) != 0x08005000u) {
                    readFormatFileBlock(true)
                }
            }
            // Byte 0 takes the stream number and bytes 2 to 5 take the packet number, so the first
            // packet sent is number 1 with the stream counter reset.
            FirmwareUtils.firmwarePacketNumber = 0x00000001u
            FirmwareUtils.streamNumber.reset()

            //Scrittura del primo pacchetto da inviare
            FirmwareUtils.data[0] = FirmwareUtils.streamNumber.value
            FirmwareUtils.streamNumber.increment()
            WriteFunction.writeInt32(FirmwareUtils.firmwarePacketNumber, FirmwareUtils.data, 2)

            // The device's reply arrives in update. Each "noErrors" reply sends the next block.
            protocol!!.upgradeFirmwareOutdoor(formatData())
        }.start()
    }

    /** A failed download or extraction stops the update: the zip on disk may be missing, partial or an older one. */
    private fun downloadFailed() {
        // Toast needs the UI thread, but this runs on the worker thread, so the toast is posted
        // with runOnUiThread.
        progressDialog!!.dismissDialog()
        runOnUiThread { Toast.makeText(this, "Download del firmware fallito", Toast.LENGTH_SHORT).show() }
    }

    private fun formatData(): ByteArray {
        // The length is the word at offset 10, counted in 4-byte units, plus a 14-byte header. For
        // example, a word of 64 gives 64 * 4 + 14 = 270 bytes.
        val tempBuffer = ByteArray(ReadFunction.readInt32(FirmwareUtils.data, 10).toInt() * 4 + 14)
        NumericFunction.constrainedCopy(FirmwareUtils.data, 0, tempBuffer, 0, tempBuffer.size)
        return tempBuffer
    }

    private fun formatDataRestart(): ByteArray {
        val datiRestart = ByteArray(2)

        for (i in datiRestart.indices)
            datiRestart[i] = 0
        // The restart packet is two bytes: the current stream number followed by the fixed command
        // byte 0xFA.
        datiRestart[1] = 0xFA.toByte()
        datiRestart[0] = FirmwareUtils.streamNumber.value
        return datiRestart
    }

    /**
     * Comandi di fine scrittura in memoria della master
     * @return: il buffer di dati da inviare al master
     */
    private fun formatDataEnd(): ByteArray {
        val datiFine = ByteArray(14)
        for (i in datiFine.indices)
            datiFine[i] = 0

        // Incremented first, so the end packet's number follows the last data packet.
        FirmwareUtils.firmwarePacketNumber++

        datiFine[0] = FirmwareUtils.streamNumber.value
        datiFine[1] = FIRMWARE_UPGRADE_STREAM_BOOT.toByte()
        WriteFunction.writeInt32(FirmwareUtils.firmwarePacketNumber, datiFine, 2)
        // The word at offset 6 becomes 0xFFFFFFFF and bytes 10 to 13 stay zero.
        WriteFunction.writeInt32(0xFFFFFFFFu, datiFine, 6)

        return datiFine
    }

    /**
     * Ciclo di lettura del file .hex e trasferimento dei dati al sensore
     */
    private fun firmUpgradeIndoor() {

        if (!firmwareFinished) {
            Thread {
        /* Finche' non sono stati ricevuti i dati necessari a poter procedere con la comunicazione */
                while (!isStreamOpen) {
                    Thread.sleep(100)
                }
                progressDialog!!.setAggiornamento()
                val formattoBlocco: Int
                var percentuale = 0.0f

                formattoBlocco = readFormatFileBlock(true)

                // Bytes consumed divided by file length, scaled to 96. For example, 50,000 of
                // 100,000 bytes gives 0.5 * 96 = 48.
                percentuale = FirmwareUtils.dataReadProgress / fileFirmware!!.length().toFloat()
                percentuale *= 96.0f
                progressDialog!!.updateDialog(percentuale.toInt())

                when (formattoBlocco) {
                    //Invio dati Master
                    FR_BLOCK_OK -> {
                        protocol!!.upgradeFirmwareOutdoor(formatData())
                    }
                    //Fine invio dati
                    FR_BLOCK_NO_MORE_DATA -> {
                        // Set before the end packet goes out, so a "noErrors" reply to it does not
                        // read another block.
                        firmwareFinished = true
                        protocol!!.upgradeFirmwareOutdoor(formatDataEnd())
                        this.countWorngComm = 0
                        progressDialog!!.setDisconnessione()
                    }
                    //Caso di errore
                    else -> reStartUpdate()
                }
            }.start()
        }
    }

    /**
     * Clears the same FirmwareUtils fields as sendGetDownloadUnzip (except dataReadProgress) and
     * reopens the hex file. It then sends the restart packet, and the device's "restarted" reply
     * repositions and resends from the start.
     */
    private fun reStartUpdate(){
        bootFinished = false
        firmwareFinished = false

        FirmwareUtils.data = ByteArray(280)

        FirmwareUtils.numData = 0u
        FirmwareUtils.startApplicationAddress = 0u
        FirmwareUtils.firmwarePacketNumber = 1u
        FirmwareUtils.segmentedAddress = 0u
        FirmwareUtils.extendeddAddress = 0u

        FirmwareUtils.hexFile = fileFirmware
        FirmwareUtils.inStream = FileInputStream(fileFirmware!!)

        protocol!!.upgradeFirmwareRestart(formatDataRestart())
    }

    /**
     * Ricezione delle notifiche disponibili
     * @param obs: arriva la segnalazione ("observable")
     * @param arg: il messaggio della notifica
     */
    override fun update(obs: Observable?, arg: Any?) {
        // Outside boot mode a disconnect unregisters and closes the screen. In boot mode only the
        // error counter is reset.
        if (arg == "disconnected") {
            countWorngComm = 0
            if (!bootMode) {
                protocol!!.unregister()
                protocol!!.deleteObservers()
                /* If the device is disconnected */
                runOnUiThread {
                    Toast.makeText(this@RipristinoFirmwareActivity, "Sensore disconnesso", Toast.LENGTH_SHORT)
                        .show()
                    finish()
                }
            }
        } else if (arg == "continue") {
            countWorngComm = 0

            /* Resume sending. */
            isStreamOpen = true
        } else if (arg == "stop") {
            countWorngComm = 0

            /* Pause sending until "continue" arrives. */
            isStreamOpen = false
        } else if (arg == "noErrors") {
            // Each acknowledgement starts a new thread that reads and sends one block.
            countWorngComm = 0

            /* Update the FW. */
            firmUpgradeIndoor()
        } else if (arg == "errorDataSize") {
            countWorngComm = 0

            /* If there is an errore data size */
            runOnUiThread { Toast.makeText(this, "errorDataSize", Toast.LENGTH_SHORT).show() }
        } else if (arg == "errorPackNumber") {
            // The dialog is built on the callback thread but shown on the UI thread. Its Ok button
            // unregisters, removes observers and closes the screen.
            if (progressDialog != null) progressDialog!!.dismissDialog()

            /* Wrong pack number */
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Attenzione")
            builder.setMessage("Ripristino dell'aggiornamento fallito. Assicurarsi di disalimentare e rialimentare il dispositivo prima dell'avvio della procedura.")
            builder.setPositiveButton("Ok") { dialogInterface, which ->
                protocol!!.unregister()
                protocol!!.deleteObservers()
                finish()
            }
            runOnUiThread {
                val dialog = builder.create()
                dialog.show()
            }
            countWorngComm = 0
        } else if (arg == "bootMode") {
            countWorngComm = 0

            /* Sensor is in boot mode */
            bootMode = true
        } else if (arg == "wrongCommunication" || arg == "wrongData") {
            // With 3 or more errors already counted, no further retry is sent. The counter returns
            // to 0 only through the dialog's Ok button or another notification.
            if (countWorngComm < 3) {
                countWorngComm++
                /* If there is an error in communication */
                protocol!!.receiveProg()
            } else {
                /* Have arrive at 3 errors. We show the error dialog */
                showErrorComm()
            }
        } else if (arg == "restarted") {
            // Repeats the positioning done in sendGetDownloadUnzip on the already extracted file,
            // without downloading it again. The stream is reopened here, so reading starts at the
            // top of the file.
            fileFirmware = File(getFilesDir().toString() + "/InnovaIndoor.hex")
            progressDialog!!.updateDialog(0)

            FirmwareUtils.hexFile = fileFirmware
            FirmwareUtils.inStream = FileInputStream(fileFirmware!!)

            if (readFormatFileBlock(true) == FR_BLOCK_OK) {
                while (ReadFunction.readInt32(FirmwareUtils.data, 6) != 0x08005000u) {
                    readFormatFileBlock(true)
                }
            }
            FirmwareUtils.firmwarePacketNumber = 0x00000001u
            FirmwareUtils.streamNumber.reset()

            //Scrittura del primo pacchetto da inviare
            FirmwareUtils.data[0] = FirmwareUtils.streamNumber.value
            FirmwareUtils.streamNumber.increment()
            WriteFunction.writeInt32(FirmwareUtils.firmwarePacketNumber, FirmwareUtils.data, 2)
            protocol!!.upgradeFirmwareOutdoor(formatData())
        }
    }

    /* Show error of communication */
    private fun showErrorComm() {
        // Builds and shows the dialog on activitySensor, not on this activity.
        val builder = AlertDialog.Builder(activitySensor!!)
        builder.setTitle("Attenzione")
        builder.setMessage("Errore nella lettura dei dati")
        // Resetting the counter on Ok lets the next communication error be retried again.
        builder.setPositiveButton("Ok") { dialogInterface, i -> countWorngComm = 0 }
        activitySensor!!.runOnUiThread {
            val dialog = builder.create()
            dialog.show()
        }
    }

    companion object {
        private const val REMOTE_FIRMWARE_STREAM = "https://firmware.example/fw.php?id=338"
        /**
         * Chunk size used while copying the download to disk.
         */
        private const val BUFFER_SIZE = 1024
    }
}
