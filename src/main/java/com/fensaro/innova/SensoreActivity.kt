/*
 * Shows the connected device's settings and drives reading, writing and firmware updates for it.
 * onResume registers this activity on the protocol and on the event dispatcher, adapts the screen
 * to protocol.type and starts a background version check; observer events in update drive
 * everything else. A firmware update downloads and unzips an archive, then sends file blocks one
 * at a time. Each "noErrors" event reads and sends the next block, and a five-second thread
 * resends the last block if no reply arrives. The FirmwareUtils fields hold the shared block, the
 * counters and the input stream between these steps; the OUTDOOR types send a boot file and then a
 * firmware file, while the indoor group sends one file.
 */
package com.fensaro.innova

import android.app.AlertDialog
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.fensaro.bleconfigurator.protocol.utils.ScannerBLE
import com.fensaro.bleconfigurator.utils.ProgressDialog
import com.fensaro.innova.databinding.ActivitySensoreBinding
import com.fensaro.innova.dialogs.DialogOpzioni
import com.fensaro.innova.dialogs.DialogRegola
import com.fensaro.innova.dialogs.DialogSnapshot
import com.fensaro.innova.protocol.structures.INNOVA_HID_ID
import com.fensaro.innova.protocol.structures.INNOVA_ID
import com.fensaro.innova.protocol.structures.INNOVA_OUTDOOR_RS_OST_ID
import com.fensaro.innova.protocol.structures.INNOVA_OUTDOOR_RS_OWA_ID
import com.fensaro.innova.protocol.structures.INNOVA_OUTDOOR_RS_ST_ID
import com.fensaro.innova.protocol.structures.INNOVA_OUTDOOR_RS_WA_ID
import com.fensaro.innova.protocol.structures.INNOVA_OUTDOOR_ST_ID
import com.fensaro.innova.protocol.structures.INNOVA_OUTDOOR_WA_ID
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
import com.fensaro.innova.utils.convertStringToCode

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Observable
import java.util.Observer
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

/**
 * Result codes for showFirmUpgradeMsg: UPGRADE_REQUIRED shows the new version and the download
 * card, SAME_VERSION shows the up-to-date message, and ERROR_DOWNLOAD hides the firmware message.
 */
const val UPGRADE_REQUIRED: Int = 1
const val SAME_VERSION: Int = 2
const val ERROR_DOWNLOAD: Int = 3

class SensoreActivity : AppCompatActivity(), Observer {

    private lateinit var binding: ActivitySensoreBinding

    /**
     * Created on "startScan" and stopped when a BluetoothDevice arrives in update, which then
     * hands the device to initNewDevice.
     */
    private var scannerBle: ScannerBLE? = null
    /**
     * Shown on "disconnectedByMe" and dismissed on "disconnected".
     */
    private var loadingDialog: LoadingDialog? = null

    /**
     * Set from the extracted zip entries: the OUTDOOR group uses both files, while the indoor
     * group uses only fileFirmware.
     */
    private var fileBoot: File? = null
    private var fileFirmware: File? = null
    /**
     * Becomes true once the code field is edited. checkCode validates only then, and every
     * programmatic setText on that field is followed by resetting this flag.
     */
    private var codeChanged = false
    /**
     * Counts consecutive "wrongCommunication" or "wrongData" events; most other events reset it to
     * 0.
     */
    private var countWorngComm = 0
    /**
     * Names of the extracted zip entries in archive order; sendUpdate picks files from it by
     * index.
     */
    private val listFiles = arrayListOf<String>()
    /**
     * bootFinished switches firmUpgradeOutdoor from the boot file to the firmware file, and
     * firmwareFinished stops further block sends.
     */
    private var bootFinished = false
    private var firmwareFinished = false
    /**
     * Written by update on "stop" and "continue" and polled by the upgrade threads, so it is
     * volatile. While it is false, sending waits in 100 ms steps.
     */
    @Volatile private var isStreamOpen = true
    /**
     * Five-second resend timer created by startThread; stopThread interrupts it.
     */
    private var threadCodeError: Thread? = null


    /**-Funzione di creazione activity*/
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySensoreBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Global.activitySensor is the context for the dialogs built in sureProceed, showErrorComm
        // and update.
        Global.activitySensor = this
        setListeners()
        // The screen stays on while this activity is showing.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**-Funzione di onResume */
    override fun onResume() {
        super.onResume()
        // Clears the shared dialog flag that MainActivity checks before opening DialogCode or
        // SensoreActivity.
        com.fensaro.bleconfigurator.Global.dialogIsShowing = false
        Global.protocol!!.addObserver(this)
        EventDispatcher.addObserver(this)
        checkDarkMode()
        if (!Global.demoMode) {
            // Outside demo mode, the programming is read only on the first resume after a
            // connection. MainActivity sets firstOpen, and "progReceived" clears it.
            if (Global.firstOpen) Global.protocol!!.receiveProg()
        } else {
            // Demo mode has no device, so fixed sample values fill the fields and the firmware
            // message is hidden.
            runOnUiThread {
                binding.editTextCodeAddress.setText("1")
                binding.spinnerBaud.setSelection(0)
                binding.editTextCodeFirmw.setText("1.00")
                binding.constraintLayoutFirmMsg.visibility = View.GONE
            }
        }

        countWorngComm = 0
        runOnUiThread {
            // constraintLayout912 is hidden for the four types in the first branch and shown for
            // every other type; constraintLayout10 is hidden in both branches. The second when
            // hides the snapshot cards for every listed type, which leaves them for OUTDOOR_RS_WA
            // and OUTDOOR_RS_OWA. The last two whens set the picture and the type label.
            when (Global.protocol!!.type) {
                INNOVA_OUTDOOR_WA_ID.toByte(), INNOVA_OUTDOOR_ST_ID.toByte(), INNOVA_ID.toByte(), INNOVA_HID_ID.toByte() -> {
                    binding.constraintLayout912.visibility = View.GONE
                    binding.constraintLayout10.visibility = View.GONE
                }
                else -> {
                    binding.constraintLayout912.visibility = View.VISIBLE
                    binding.constraintLayout10.visibility = View.GONE
                }
            }
            when (Global.protocol!!.type) {
                INNOVA_OUTDOOR_RS_ST_ID.toByte(), INNOVA_OUTDOOR_RS_OST_ID.toByte(), INNOVA_ID.toByte(), INNOVA_RS_ID.toByte(), INNOVA_HID_ID.toByte(), INNOVA_RS_HID_ID.toByte(), INNOVA_OUTDOOR_WA_ID.toByte(), INNOVA_OUTDOOR_ST_ID.toByte() -> {
                    binding.cardViewSnapshot.visibility = View.GONE
                    binding.cardViewTestSnap.visibility = View.GONE
                }
            }

            when (Global.protocol!!.type) {
                INNOVA_OUTDOOR_RS_WA_ID.toByte(), INNOVA_OUTDOOR_RS_OWA_ID.toByte() -> {
                    binding.imageViewTypeDetector.setImageDrawable(
                        getDrawable(
                            R.drawable.innovaoutdoor_camera
                        )
                    )
                }
                INNOVA_OUTDOOR_RS_ST_ID.toByte(), INNOVA_OUTDOOR_RS_OST_ID.toByte(), INNOVA_OUTDOOR_ST_ID.toByte(), INNOVA_OUTDOOR_WA_ID.toByte() -> {
                    binding.imageViewTypeDetector.setImageDrawable(getDrawable(R.drawable.innova_outdoor_std))
                }
                INNOVA_ID.toByte(), INNOVA_RS_ID.toByte(), INNOVA_HID_ID.toByte(), INNOVA_RS_HID_ID.toByte() -> {
                    binding.imageViewTypeDetector.setImageDrawable(getDrawable(R.drawable.innova))
                }
            }
            when (Global.protocol!!.type) {
                INNOVA_OUTDOOR_RS_WA_ID.toByte() -> binding.textViewDetectorType.text = "Innova Outdoor RS WA"
                INNOVA_OUTDOOR_RS_OWA_ID.toByte() -> binding.textViewDetectorType.text = "Innova Outdoor RS OWA"
                INNOVA_OUTDOOR_RS_ST_ID.toByte() -> binding.textViewDetectorType.text = "Innova Outdoor RS ST"
                INNOVA_OUTDOOR_RS_OST_ID.toByte() -> binding.textViewDetectorType.text = "Innova Outdoor RS OST"
                INNOVA_OUTDOOR_ST_ID.toByte() -> binding.textViewDetectorType.text = "Innova Outdoor ST" // NO RS
                INNOVA_OUTDOOR_WA_ID.toByte() -> binding.textViewDetectorType.text = "Innova Outdoor WA" // NO RS
                INNOVA_ID.toByte() -> binding.textViewDetectorType.text = "Innova"
                INNOVA_RS_ID.toByte() -> binding.textViewDetectorType.text = "Innova RS"
                INNOVA_HID_ID.toByte() -> binding.textViewDetectorType.text = "Innova HID"
                INNOVA_RS_HID_ID.toByte() -> binding.textViewDetectorType.text = "Innova RS HID"
            }
            // A zero access value shows the fixed eight-character placeholder; any other value is
            // shown in hex with every 'f' digit removed.
            if (Global.protocol!!.innova.bt_access_value == 0u) {
                binding.editTextCode.setText("00000000")
            } else {
                binding.editTextCode.setText(convertCodeToString())
            }
            // The setText calls above fire the code watcher, which sets codeChanged. Clearing it
            // afterwards keeps an untouched code from being validated and written.
            codeChanged = false
        }

        // The version check runs on every resume, including demo mode, where showFirmUpgradeMsg
        // only hides the message.
        sendGetInfo()
    }

    /**-Funzione di onPause */
    override fun onPause() {
        super.onPause()
        // Outside demo mode, every observer is removed from both sources, not only this activity;
        // demo mode keeps them registered.
        if (!Global.demoMode) {
            Global.protocol!!.deleteObservers()
            EventDispatcher.deleteObservers()
        }
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The connection is closed only outside demo mode; protocol observers are dropped and demo
        // mode is cleared in both cases before the screen finishes.
        if (!Global.demoMode) {
            Global.protocol!!.closeConnection()
        }
        Global.protocol!!.deleteObservers()
        Global.demoMode = false
        finish()
    }

    private fun setListeners() {
        binding.cardViewDownload.setOnClickListener {
            // Reading the programming again resets the retry counter, so wrong-data retries start
            // from zero.
            countWorngComm = 0
            if (!Global.demoMode) {
                Global.protocol!!.receiveProg()
            } else {
                runOnUiThread {
                    Toast.makeText(
                        this,
                        "Connessione a dispositivo Innova richiesta",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
        binding.cardViewUpload.setOnClickListener {
            if (!Global.demoMode) {
                // Programming is sent only when both the code and the RS address pass validation;
                // each check shows its own toast when it fails.
                if (checkCode() && checkAddress()) {
                    Global.protocol!!.sendProg()
                }
            } else {
                runOnUiThread {
                    Toast.makeText(
                        this,
                        "Connessione a dispositivo Innova richiesta",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
        binding.cardViewTest.setOnClickListener {
            // Global.settingMode tells TestActivity which card opened it: false comes from
            // cardViewTest and true from cardViewSettori.
            Global.settingMode.boolean = false
            startActivity(Intent(this, TestActivity::class.java))
        }
        binding.cardViewSettori.setOnClickListener {
            Global.settingMode.boolean = true
            startActivity(Intent(this, TestActivity::class.java))
        }

        binding.imageViewDebug.setOnClickListener {
            startActivity(Intent(this, DebugActivity::class.java))
        }

        binding.cardViewTestSnap.setOnClickListener {
            if (!Global.demoMode) {
                startActivity(Intent(this, TestSnapActivity::class.java))
            } else {
                runOnUiThread {
                    Toast.makeText(
                        this,
                        "Connessione a dispositivo Innova richiesta",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
        binding.cardViewRegola.setOnClickListener {
            runOnUiThread { DialogRegola(this).show() }
        }
        binding.cardViewSnapshot.setOnClickListener {
            runOnUiThread { DialogSnapshot(this).show() }
        }
        binding.cardViewOpzioni.setOnClickListener {
            runOnUiThread { DialogOpzioni(this).show() }
        }
        binding.cardViewDownloadFirm.setOnClickListener {
            sureProceed()
        }

        binding.cardViewDisconnessione.setOnClickListener {
            // In demo mode there is no connection to drop, so the screen leaves demo mode and
            // finishes directly.
            if (!Global.demoMode) Global.protocol!!.disconnect()
            else { Global.demoMode = false; finish() }
        }

        binding.editTextCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Any edit, including a programmatic setText, marks the code as changed.
                codeChanged = true
            }

            override fun afterTextChanged(s: Editable) {}
        })
        // The address watcher and the baud listener write straight into the protocol state as the
        // user types or picks a value.
        binding.editTextCodeAddress.addTextChangedListener(RsAddressWatcher())
        binding.spinnerBaud.onItemSelectedListener = BaudRateSelectedListener()
    }

    /**
     * Returns true without doing anything when the code was not edited. An edited code of 4 to 8
     * characters is converted with convertStringToCode and stored in bt_access_value unless the
     * result is -1. A conversion exception returns false, and any other length shows a toast and
     * returns false.
     */
    private fun checkCode(): Boolean {
        if (codeChanged) {
            val codeString: String = binding.editTextCode.text.toString()
            if (codeString.length in 4..8) {
                try {
                    val value = convertStringToCode(binding.editTextCode.text.toString())
                    if (value != -1) Global.protocol!!.innova.bt_access_value = value.toUInt()
                    return true
                } catch (e: Exception) {
                    return false
                }
            }
            runOnUiThread { Toast.makeText(this, "Inserire un codice valido", Toast.LENGTH_SHORT).show() }
            return false
        }
        return true
    }

    private fun checkAddress(): Boolean {
        // The four types in the first branch skip the check. For all other types, the typed
        // address minus one must fall in 0..255, so typed values 1 to 256 pass: "1" gives 0 and
        // passes, "257" gives 256 and fails, and an empty field fails.
        when (Global.protocol!!.type) {
            INNOVA_ID.toByte(), INNOVA_HID_ID.toByte(), INNOVA_OUTDOOR_ST_ID.toByte(), INNOVA_OUTDOOR_WA_ID.toByte() -> {
            }
            else -> {
                val addressString: String = binding.editTextCodeAddress.text.toString()
                if (addressString.isNotEmpty() && addressString.toInt().minus(1) in 0..255) return true
                runOnUiThread { Toast.makeText( this, "Inserire un indirizzo valido", Toast.LENGTH_SHORT).show() }
                return false
            }
        }
        return true
    }

    private fun checkDarkMode() {
        val currentNightMode =
            this.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        // Any night mode other than UI_MODE_NIGHT_YES, including an undefined one, uses the light
        // colours.
        when (currentNightMode) {
            Configuration.UI_MODE_NIGHT_NO -> setBackDark(false)
            Configuration.UI_MODE_NIGHT_YES -> setBackDark(true)
            else -> setBackDark(false)
        }
    }

    private fun setBackDark(isDark: Boolean) {
        // Both branches colour the same ten cards and constraintLayout2, so a new card needs an
        // entry in each branch.
        runOnUiThread {
            if (isDark) {
                binding.cardViewDownload.setCardBackgroundColor(getColor(R.color.greyDarkNight))
                binding.cardViewUpload.setCardBackgroundColor(getColor(R.color.greyDarkNight))
                binding.cardViewTest.setCardBackgroundColor(getColor(R.color.greyDarkNight))
                binding.cardViewSettori.setCardBackgroundColor(getColor(R.color.greyDarkNight))
                binding.cardViewTestSnap.setCardBackgroundColor(getColor(R.color.greyDarkNight))
                binding.cardViewRegola.setCardBackgroundColor(getColor(R.color.greyDarkNight))
                binding.cardViewSnapshot.setCardBackgroundColor(getColor(R.color.greyDarkNight))
                binding.cardViewOpzioni.setCardBackgroundColor(getColor(R.color.greyDarkNight))
                binding.cardViewDownloadFirm.setCardBackgroundColor(getColor(R.color.greyDarkNight))
                binding.cardViewDisconnessione.setCardBackgroundColor(getColor(R.color.greyDarkNight))
                binding.constraintLayout2.setBackgroundColor(getColor(R.color.greyDarkNight))
            } else {
                binding.cardViewDownload.setCardBackgroundColor(getColor(R.color.lightGreyLight))
                binding.cardViewUpload.setCardBackgroundColor(getColor(R.color.lightGreyLight))
                binding.cardViewTest.setCardBackgroundColor(getColor(R.color.lightGreyLight))
                binding.cardViewSettori.setCardBackgroundColor(getColor(R.color.lightGreyLight))
                binding.cardViewTestSnap.setCardBackgroundColor(getColor(R.color.lightGreyLight))
                binding.cardViewRegola.setCardBackgroundColor(getColor(R.color.lightGreyLight))
                binding.cardViewSnapshot.setCardBackgroundColor(getColor(R.color.lightGreyLight))
                binding.cardViewOpzioni.setCardBackgroundColor(getColor(R.color.lightGreyLight))
                binding.cardViewDownloadFirm.setCardBackgroundColor(getColor(R.color.lightGreyLight))
                binding.cardViewDisconnessione.setCardBackgroundColor(getColor(R.color.lightGreyLight))
                binding.constraintLayout2.setBackgroundColor(getColor(R.color.lightGreyLight))
            }
        }
    }

    private fun convertCodeToString(): String {
        // Example: a bt_access_value of 0x1234FFFF prints as "1234ffff" and is shown as "1234".
        val hex = Global.protocol!!.innova.bt_access_value.toString(16)
        return removeFF(hex)
    }

    /**
     * Removes every lowercase 'f' character, at any position in the string.
     */
    fun removeFF(codeString: String): String {
        return codeString.replace("f", "")
    }

    private fun sendGetInfo() {
        var url: URL? = null
        // Picks the info query for the type group; a type in neither group has no URL and hides
        // the firmware message.
        when (Global.protocol!!.type) {
            INNOVA_OUTDOOR_RS_WA_ID.toByte(), INNOVA_OUTDOOR_RS_OWA_ID.toByte(), INNOVA_OUTDOOR_RS_ST_ID.toByte(), INNOVA_OUTDOOR_RS_OST_ID.toByte(), INNOVA_OUTDOOR_ST_ID.toByte(), INNOVA_OUTDOOR_WA_ID.toByte() -> url =
                URL("https://firmware.example/fw.php?id=304&info=1") //304 è il numero identificativo del firmware
            INNOVA_ID.toByte(), INNOVA_RS_ID.toByte(), INNOVA_HID_ID.toByte(), INNOVA_RS_HID_ID.toByte() -> url = URL("https://firmware.example/fw.php?id=338&info=1")
        }
        if (url == null) {
            showFirmUpgradeMsg(ERROR_DOWNLOAD)
            return
        }
        val checkedUrl: URL = url
        // The request runs off the UI thread, and every result reaches the screen through
        // showFirmUpgradeMsg, which posts to the UI thread.
        Thread {
            try {
                val http = checkedUrl.openConnection() as HttpURLConnection
                http.requestMethod = "GET"
                http.inputStream.bufferedReader().use {
                    try {
                        val value: String = it.readLine()
                        // Only a first line that contains one of the two markers is parsed; any
                        // other line, or a failed connection, hides the message.
                        if (value.contains("INNOVA OUTDOOR") || value.contains("INNOVA INDOOR")) {
                            try {
                                // Takes the four characters that start 11 past the first
                                // "versione", for example "3.05". The part before the dot is
                                // compared with protocol.version, and the part after it with
                                // mVersion.
                                val currentVersion = value.substring(
                                    value.indexOf("versione") + 11,
                                    value.indexOf("versione") + 11 + 4
                                )
                                // Worked example with an available "3.05": a device at 2.x gets
                                // UPGRADE_REQUIRED, and one at 4.x gets SAME_VERSION. At 3.02, 5 >
                                // 2 gives UPGRADE_REQUIRED; at 3.05 or 3.07, the result is
                                // SAME_VERSION.
                                val versions = currentVersion.split(".")
                                //Controllo se ci sono differenze tra la versione corrente e quella disponibile
                                if (versions[0].toInt().toUInt() <= Global.protocol!!.version.toUInt()) { // se la versione attuale è uguale o successiva a quella disponibile
                                    if (versions[0].toInt().toUInt() == Global.protocol!!.version.toUInt()) { // a parità di versione, la sotto versione deve essere maggiore di quella attuale
                                        if (versions[1].toInt().toUInt() > Global.protocol!!.mVersion.toUInt()) {
                                            showFirmUpgradeMsg(UPGRADE_REQUIRED, currentVersion)
                                        } else {
                                            showFirmUpgradeMsg(SAME_VERSION)
                                        }
                                    } else {
                                        showFirmUpgradeMsg(SAME_VERSION)
                                    }
                                } else {
                                    showFirmUpgradeMsg(UPGRADE_REQUIRED, currentVersion)
                                }
                            } catch (e: Exception) {
                                // A non-numeric version part lands here and hides the message.
                                showFirmUpgradeMsg(ERROR_DOWNLOAD)
                            }
                        } else {
                            showFirmUpgradeMsg(ERROR_DOWNLOAD)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                showFirmUpgradeMsg(ERROR_DOWNLOAD)
            }
        }.start()
    }


    private fun showFirmUpgradeMsg(value: Int, currentVersion: String? = null) {
        // Demo mode hides the message whatever the result, because there is no device version to
        // compare.
        if (Global.demoMode) {
            runOnUiThread {
                binding.constraintLayoutFirmMsg.visibility = View.GONE
            }
            return
        }
        when (value) {
            UPGRADE_REQUIRED -> {
                runOnUiThread {
                    binding.constraintLayoutFirmMsg.visibility = View.VISIBLE
                    binding.cardViewDownloadFirm.visibility = View.VISIBLE
                    binding.textViewFirmMsg.text = "Nuova versione: $currentVersion"
                }
            }
            SAME_VERSION -> {
                runOnUiThread {
                    binding.constraintLayoutFirmMsg.visibility = View.VISIBLE
                    binding.cardViewDownloadFirm.visibility = View.GONE
                    binding.textViewFirmMsg.text = "Il dispositivo \u00e8 aggiornato"
                }
            }
            ERROR_DOWNLOAD -> {
                runOnUiThread {
                    binding.constraintLayoutFirmMsg.visibility = View.GONE
                }
            }
        }
    }


    /**
     * Created by each download thread and shared by the later upgrade steps, which update it,
     * switch its stage and dismiss it on failure or disconnection.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Resets the FirmwareUtils buffer and address counters. It then downloads the zip for the type
     * group to filesDir/firmware.zip, extracts every entry into filesDir and calls sendUpdate on
     * the same background thread. A download or extraction IOException calls downloadFailed and
     * stops there.
     */
    private fun sendGetDownloadUnzip() {
        bootFinished = false
        firmwareFinished = false
        // A 280-byte working block, filled by readFormatFileBlock and read back by formatData.
        FirmwareUtils.data = ByteArray(280)
        FirmwareUtils.numData = 0u
        FirmwareUtils.startApplicationAddress = 0u
        FirmwareUtils.segmentedAddress = 0u
        FirmwareUtils.extendeddAddress = 0u

        var path: String? = null
        var outPath: String? = null
        var url: URL? = null

        when (Global.protocol!!.type) {

            INNOVA_OUTDOOR_RS_WA_ID.toByte(), INNOVA_OUTDOOR_RS_OWA_ID.toByte(), INNOVA_OUTDOOR_RS_ST_ID.toByte(), INNOVA_OUTDOOR_RS_OST_ID.toByte(), INNOVA_OUTDOOR_ST_ID.toByte(), INNOVA_OUTDOOR_WA_ID.toByte() -> {
                path = filesDir.toString() + "/firmware.zip"
                outPath = filesDir.toString()
                url = URL("https://firmware.example/fw.php?id=304")
                // The OUTDOOR group starts counting packets from 0, and the indoor group from 1.
                FirmwareUtils.firmwarePacketNumber = 0u

                Thread {
                    progressDialog = ProgressDialog(this)
                    progressDialog!!.startDialog(false)
                    val u = URL("https://firmware.example/fw.php?id=304")
                    try {
                        // Download .zip file
                        BufferedInputStream(u.openStream()).use { `in` ->
                            FileOutputStream(path).use { fileOutputStream ->
                                val dataBuffer = ByteArray(1024)
                                var bytesRead: Int
                                // Copies the download in 1024-byte reads until read returns -1.
                                // Each chunk writes only bytesRead bytes, so a short final read
                                // adds no stale bytes.
                                while (`in`.read(dataBuffer, 0, 1024).also { bytesRead = it } != -1) {
                                    progressDialog!!.updateDialog(0)
                                    fileOutputStream.write(dataBuffer, 0, bytesRead)
                                }
                            }
                        }
                    } catch (ioe: IOException) {
                        return@Thread downloadFailed()
                    }
                    val http = url!!.openConnection() as HttpURLConnection
                    http.requestMethod = "GET"
                    try {
                        with(ZipInputStream(FileInputStream(File(path)))) {
                            var ze: ZipEntry? = null
                            while (nextEntry.also { ze = it } != null) {
                                progressDialog!!.updateDialog(0)
                                val byteArrayOutputStream = ByteArrayOutputStream()
                                val buffer = ByteArray(1024)
                                val fileNameFirmware = ze!!.name
                                // entryOutputFile rejects any entry whose path would land outside
                                // filesDir, and its IOException goes to downloadFailed.
                                val outFile = entryOutputFile(outPath!!, fileNameFirmware)
                                // Entry names are recorded in the order the archive lists them;
                                // sendUpdate then treats index 0 as the boot file and index 1 as
                                // the firmware file.
                                listFiles.add(fileNameFirmware)
                                FileOutputStream(outFile).use { fileOutputStream ->
                                    var bytesRead: Int
                                    while (read(buffer).also { bytesRead = it } != -1) {
                                        byteArrayOutputStream.write(buffer, 0, bytesRead)
                                        fileOutputStream.write(byteArrayOutputStream.toByteArray())
                                        byteArrayOutputStream.reset()
                                    }
                                }
                                closeEntry()
                            }
                            close()
                        }
                        // sendUpdate replaces both of these with the files named at listFiles[0]
                        // and listFiles[1].
                        this.fileBoot = File("$filesDir/H750_boot.100.hex")
                        this.fileFirmware = File("$filesDir/InnovaOutdoor.hex")
                    } catch (e: IOException) {
                        e.printStackTrace()
                        return@Thread downloadFailed()
                    }
                    sendUpdate()
                }.start()
            }


            INNOVA_ID.toByte(), INNOVA_RS_ID.toByte(), INNOVA_HID_ID.toByte(), INNOVA_RS_HID_ID.toByte() -> {
                path = filesDir.toString() + "/firmware.zip"
                outPath = filesDir.toString()
                url = URL("https://firmware.example/fw.php?id=338")
                FirmwareUtils.firmwarePacketNumber = 1u
                Thread {
                    progressDialog = ProgressDialog(this)
                    progressDialog!!.startDialog(true)
                    val u = URL("https://firmware.example/fw.php?id=338")
                    try {
                        // Download .zip file
                        BufferedInputStream(u.openStream()).use { `in` ->
                            FileOutputStream(path).use { fileOutputStream ->
                                val dataBuffer = ByteArray(1024)
                                var bytesRead: Int
                                while (`in`.read(dataBuffer, 0, 1024).also { bytesRead = it } != -1) {
                                    progressDialog!!.updateDialog(0)
                                    fileOutputStream.write(dataBuffer, 0, bytesRead)
                                }
                            }
                        }
                    } catch (ioe: IOException) {
                        return@Thread downloadFailed()
                    }
                    val http = url!!.openConnection() as HttpURLConnection
                    http.requestMethod = "GET"
                    try {
                        with(ZipInputStream(FileInputStream(File(path)))) {
                            var ze: ZipEntry? = null
                            while (nextEntry.also { ze = it } != null) {
                                progressDialog!!.updateDialog(0)
                                val byteArrayOutputStream = ByteArrayOutputStream()
                                val buffer = ByteArray(1024)
                                val fileNameFirmware = ze!!.name
                                val outFile = entryOutputFile(outPath!!, fileNameFirmware)
                                listFiles.add(fileNameFirmware)

                                FileOutputStream(outFile).use { fileOutputStream ->
                                    var bytesRead = 0
                                    while (read(buffer).also {
                                            bytesRead = it
                                        } != -1) {
                                        byteArrayOutputStream.write(buffer, 0, bytesRead)
                                        fileOutputStream.write(byteArrayOutputStream.toByteArray())
                                        byteArrayOutputStream.reset()
                                    }
                                }
                                closeEntry()
                            }
                            close()
                        }
                        // Only the firmware file is kept for the indoor group; fileBoot is not set
                        // here.
                        this.fileFirmware = File("$filesDir/InnovaIndoor.hex")
                    } catch (e: IOException) {
                        e.printStackTrace()
                        return@Thread downloadFailed()
                    }
                    sendUpdate()
                }.start()
            }
        }
    }

    /** A failed download or extraction stops the update: the zip on disk may be missing, partial or an older one. */
    private fun downloadFailed() {
        progressDialog!!.dismissDialog()
        runOnUiThread { Toast.makeText(this, "Download del firmware fallito", Toast.LENGTH_SHORT).show() }
    }

    @Throws(FileNotFoundException::class)
    private fun sendUpdate() {
        // dataReadProgress is the read position which, divided by the total file length, drives
        // the progress bar from here on.
        FirmwareUtils.dataReadProgress = 0
        when (Global.protocol!!.type) {

            INNOVA_OUTDOOR_RS_WA_ID.toByte(), INNOVA_OUTDOOR_RS_OWA_ID.toByte(), INNOVA_OUTDOOR_RS_ST_ID.toByte(), INNOVA_OUTDOOR_RS_OST_ID.toByte(), INNOVA_OUTDOOR_ST_ID.toByte(), INNOVA_OUTDOOR_WA_ID.toByte() -> {
                // The boot file goes first. Its first block is read and, if the result is
                // FR_BLOCK_OK, sent at once; each "noErrors" reply then continues in
                // firmUpgradeOutdoor.
                this.fileBoot = File(filesDir.toString() + "/" + this.listFiles[0])
                this.fileFirmware = File(filesDir.toString() + "/" + this.listFiles[1])
                progressDialog!!.updateDialog(0)
                FirmwareUtils.hexFile = this.fileBoot
                FirmwareUtils.inStream = this.fileBoot!!.inputStream()

                val readTypeUpgrade = readFormatFileBlock()

                if (readTypeUpgrade == FR_BLOCK_OK) {
                    // Progress is the read position over the combined size of both files, scaled
                    // to 96. For example, 50,000 of 200,000 bytes shows 24.
                    progressDialog!!.updateDialog(
                        ((FirmwareUtils.dataReadProgress / (this.fileBoot!!.length()
                            .toFloat() + this.fileFirmware!!.length()
                            .toFloat())) * 96).toInt()
                    )
                    Global.protocol!!.upgradeFirmwareOutdoor(formatData())
                }
            }

            INNOVA_ID.toByte(), INNOVA_RS_ID.toByte(), INNOVA_HID_ID.toByte(), INNOVA_RS_HID_ID.toByte() -> {
                this.fileFirmware = File(filesDir.toString() + "/" + this.listFiles[0])
                progressDialog!!.updateDialog(0)
                FirmwareUtils.hexFile = this.fileFirmware
                FirmwareUtils.inStream = this.fileFirmware!!.inputStream()

                // readFormatFileBlock(true) reads the indoor file here. Blocks are skipped until
                // the 32-bit value at offset 6 of the block equals the fixed constant, and that
                // block becomes the first one sent.
                val readTypeUpgrade = readFormatFileBlock(true)

                if (readTypeUpgrade == FR_BLOCK_OK){
                    while (ReadFunction.readInt32(FirmwareUtils.data, 6) != 134238208u) {
                        readFormatFileBlock(true)
                    }
                }
                // The first indoor block gets packet number 1 and the stream number from a freshly
                // reset counter, written into byte 0 and bytes 2 to 5. The counter is then
                // advanced.
                FirmwareUtils.firmwarePacketNumber = 1u
                FirmwareUtils.streamNumber.reset()
                FirmwareUtils.data[0] = FirmwareUtils.streamNumber.value
                FirmwareUtils.streamNumber.increment()
                WriteFunction.writeInt32(FirmwareUtils.firmwarePacketNumber, FirmwareUtils.data, 2)
                // Instead of the block, a one-byte start packet is sent; the prepared block goes
                // out when "startFirmware" arrives.
                Global.protocol!!.upgradeFirmwareOutdoor(formatFirmUpgrade())
            }
        }
    }

    private fun formatData(): ByteArray {
        // Sends only the used part of the block: 14 header bytes plus 4 bytes per unit counted at
        // offset 10. For example, a count of 16 gives 14 + 64 = 78 bytes.
        val length: Int = (14u + ReadFunction.readInt32(FirmwareUtils.data, 10) * 4u).toInt()
        val dataSend = ByteArray(length)
        NumericFunction.constrainedCopy(FirmwareUtils.data, 0, dataSend, 0, length)
        return dataSend
    }

    private fun formatRequestErrors(): ByteArray {
        // Two bytes: the current stream number, then the value 249.
        val data = ByteArray(2)
        for (index in 0..1) {
            data[index] = 0
        }
        data[1] = 249.toByte()
        data[0] = FirmwareUtils.streamNumber.value
        return data
    }

    private fun formatDataRestart(): ByteArray {
        // Same layout as formatRequestErrors, with 250 in byte 1; reStartUpdate sends it to
        // restart an indoor update.
        val data = ByteArray(2)
        for (i in 0..1) {
            data[i] = 0
        }
        data[1] = 250.toByte()
        data[0] = FirmwareUtils.streamNumber.value
        return data
    }

    private fun formatDataEnd(indoor: Boolean): ByteArray {
        // Builds a 14-byte end packet. firmwarePacketNumber is advanced by one before it is
        // written at bytes 2 to 5 (41 becomes 42), and bytes 6 to 9 are set to all-ones. The
        // indoor form puts the stream number in byte 0 and FIRMWARE_UPGRADE_STREAM_BOOT in byte 1.
        // The outdoor form puts FIRMWARE_UPGRADE_STREAM in byte 0 and clears Global.bootMode.
        if (indoor) {
            val data = ByteArray(14)
            for (i in 0..13) {
                data[i] = 0
            }
            FirmwareUtils.firmwarePacketNumber += 1u
            data[0] = FirmwareUtils.streamNumber.value
            data[1] = FIRMWARE_UPGRADE_STREAM_BOOT.toByte()
            WriteFunction.writeInt32(FirmwareUtils.firmwarePacketNumber, data, 2)
            WriteFunction.writeInt32(4294967295u, data, 6)
            return data
        } else {
            Global.bootMode = false
            val data = ByteArray(14)
            for (i in 0..13) {
                data[i] = 0
            }
            FirmwareUtils.firmwarePacketNumber += 1u
            data[0] = FIRMWARE_UPGRADE_STREAM.toByte()
            WriteFunction.writeInt32(FirmwareUtils.firmwarePacketNumber, data, 2)
            WriteFunction.writeInt32(4294967295u, data, 6)
            return data
        }
    }

    private fun firmUpgradeOutdoor() {
        // Called on each "noErrors". While bootFinished is false, it sends the next boot-file
        // block; at the end of the boot file, it switches FirmwareUtils to the firmware file and
        // sends an end packet. After that it sends firmware blocks until their end, then the final
        // end packet. Any other read result restarts the update from the boot file.
        if (!bootFinished) Thread {
            val readTypeUpgrade = readFormatFileBlock()
            progressDialog!!.updateDialog(
                ((FirmwareUtils.dataReadProgress / (this.fileBoot!!.length()
                    .toFloat() + this.fileFirmware!!.length()
                    .toFloat())) * 96).toInt()
            )
            when (readTypeUpgrade) {
                FR_BLOCK_OK -> Global.protocol!!.upgradeFirmwareOutdoor(formatData())
                FR_BLOCK_NO_MORE_DATA -> {
                    bootFinished = true
                    FirmwareUtils.hexFile = this.fileFirmware
                    FirmwareUtils.inStream = this.fileFirmware!!.inputStream()
                    Global.protocol!!.upgradeFirmwareOutdoor(formatDataEnd(false))
                }
                else -> reStartUpdate()
            }
        }.start()
        else if (!firmwareFinished) Thread {
            val readTypeUpgrade = readFormatFileBlock()
            progressDialog!!.updateDialog(
                ((FirmwareUtils.dataReadProgress / (this.fileBoot!!.length()
                    .toFloat() + this.fileFirmware!!.length()
                    .toFloat())) * 96).toInt()
            )
            when (readTypeUpgrade) {
                FR_BLOCK_OK -> Global.protocol!!.upgradeFirmwareOutdoor(formatData())
                FR_BLOCK_NO_MORE_DATA -> {
                    firmwareFinished = true
                    Global.protocol!!.upgradeFirmwareOutdoor(formatDataEnd(false))
                    progressDialog!!.setDisconnessione()
                }
                else -> reStartUpdate()
            }
        }.start()
    }

    private fun firmUpgradeIndoor() {
        // Runs on each "noErrors" for the indoor group. It waits while the device has paused the
        // stream, sends the next block and rearms the five-second resend timer. At the end of the
        // file, it sends the indoor end packet instead.
        if (!firmwareFinished) Thread {
            // Polls every 100 ms until "continue" sets isStreamOpen; a "stop" event holds the
            // upload here.
            while (!isStreamOpen) Thread.sleep(100)
            progressDialog!!.setAggiornamento()
            val readTypeUpgrade = readFormatFileBlock(true)
            progressDialog!!.updateDialog(
                ((FirmwareUtils.dataReadProgress / this.fileFirmware!!.length()
                    .toFloat()) * 96).toInt()
            )
            when (readTypeUpgrade) {
                FR_BLOCK_OK -> {
                    Global.protocol!!.upgradeFirmwareOutdoor(formatData())
                    startThread()
                }
                FR_BLOCK_NO_MORE_DATA -> {
                    firmwareFinished = true
                    Global.protocol!!.upgradeFirmwareOutdoor(formatDataEnd(true))
                    progressDialog!!.setDisconnessione()
                    countWorngComm = 0
                }
                else -> reStartUpdate()
            }
        }.start()
    }

    private fun reStartUpdate() {
        // Clears all transfer state, sets the packet number back to 1, reopens the first file for
        // the type group and reads its first block. The OUTDOOR group resends that block. The
        // indoor group sends the restart request instead, and the device's "restarted" reply
        // starts the upload again in update.
        bootFinished = false
        firmwareFinished = false
        FirmwareUtils.data = ByteArray(280)
        FirmwareUtils.numData = 0u
        FirmwareUtils.startApplicationAddress = 0u
        FirmwareUtils.firmwarePacketNumber = 1u
        FirmwareUtils.segmentedAddress = 0u
        FirmwareUtils.extendeddAddress = 0u

        when (Global.protocol!!.type) {

            INNOVA_OUTDOOR_RS_WA_ID.toByte(), INNOVA_OUTDOOR_RS_OWA_ID.toByte(), INNOVA_OUTDOOR_RS_ST_ID.toByte(), INNOVA_OUTDOOR_RS_OST_ID.toByte(), INNOVA_OUTDOOR_ST_ID.toByte(), INNOVA_OUTDOOR_WA_ID.toByte() -> {
                FirmwareUtils.hexFile = this.fileBoot
                FirmwareUtils.inStream = this.fileBoot!!.inputStream()
                val readTypeUpgrade = readFormatFileBlock()
                if (readTypeUpgrade == FR_BLOCK_OK) Global.protocol!!.upgradeFirmwareOutdoor(formatData())
            }

            INNOVA_ID.toByte(), INNOVA_RS_ID.toByte(), INNOVA_HID_ID.toByte(), INNOVA_RS_HID_ID.toByte()  -> {
                FirmwareUtils.hexFile = this.fileFirmware
                FirmwareUtils.inStream = this.fileFirmware!!.inputStream()
                val readTypeUpgrade = readFormatFileBlock()
                if (readTypeUpgrade == FR_BLOCK_OK) Global.protocol!!.upgradeFirmwareRestart(formatDataRestart())
            }
        }
    }

    private fun sureProceed() {
        val dialog = AlertDialog.Builder(Global.activitySensor)
        dialog.setTitle("ATTENZIONE")
        dialog.setMessage("Procedere con l'aggiornamento? La procedura NON deve subire interruzioni")
        // Nothing is downloaded until the user confirms; "Si" starts sendGetDownloadUnzip.
        dialog.setPositiveButton("Si") { _, _ -> sendGetDownloadUnzip() }
        dialog.setNegativeButton("No") { _, _ -> }
        runOnUiThread {
            val alert = dialog.create()
            alert.show()
        }
    }

    private fun showErrorComm() {
        val dialogError = AlertDialog.Builder(Global.activitySensor)
        dialogError.setTitle("Attenzione")
        dialogError.setMessage("Errore nella lettura dei dati")
        // Pressing Ok resets countWorngComm, so the next wrong-data event retries the read again.
        dialogError.setPositiveButton("Ok") { _, _ ->
            countWorngComm = 0
        }
        Global.activitySensor!!.runOnUiThread {
            val alert = dialogError.create()
            alert.show()
        }
    }

    override fun update(obs: Observable?, arg: Any?) {
        // A BluetoothDevice argument comes from the rescan and is checked on its own. String
        // events are matched in one else-if chain, so each call runs at most one string branch.
        if (arg is BluetoothDevice) {
            // Ends the rescan started by "startScan" and rebinds the protocol to the found device,
            // with this activity as the argument.
            scannerBle!!.stopBleScan()
            Global.protocol!!.initNewDevice(arg, this)
        }
        if (arg == "progSent") {
            countWorngComm = 0
            // After a send with an edited code, a dialog reports that the code changed; otherwise
            // a toast confirms the send.
            if (codeChanged) {
                codeChanged = false
                val dialog = AlertDialog.Builder(Global.activitySensor)
                dialog.setTitle("Attenzione")
                dialog.setMessage("Il codice \u00e8 stato cambiato")
                dialog.setPositiveButton("Ok") { _, _ -> }
                Global.activitySensor!!.runOnUiThread {
                    val alert = dialog.create()
                    alert.show()
                }
            } else {
                runOnUiThread {
                    Toast.makeText(this, "Programmazione inviata", Toast.LENGTH_SHORT).show()
                }
            }
        } else if (arg == "progReceived") {
            Global.firstOpen = false
            countWorngComm = 0
            runOnUiThread {
                Toast.makeText(this, "Programmazione letta", Toast.LENGTH_SHORT).show()
                if (Global.protocol!!.innova.bt_access_value == 0u) {
                    binding.editTextCode.setText("00000000")
                } else {
                    binding.editTextCode.setText(convertCodeToString())
                }
                // Minor versions below 10 are padded: version 3 with mVersion 5 shows as "3.05",
                // the same four-character form that sendGetInfo reads.
                val currentVersion: String =
                    if (Global.protocol!!.mVersion < 10) "0" + Global.protocol!!.mVersion else Global.protocol!!.mVersion.toString()
                binding.editTextCodeFirmw.setText(Global.protocol!!.version.toString() + "." + currentVersion)
                // rs_address is stored zero-based and shown one-based; RsAddressWatcher subtracts
                // one again on input.
                binding.editTextCodeAddress.setText((Global.protocol!!.innova.rs_address + 1u).toString())
                // The OUTDOOR group and the two RS indoor types get different baud lists, and
                // other types keep the spinner's current adapter.
                when (Global.protocol!!.type) {
                    INNOVA_OUTDOOR_RS_WA_ID.toByte(), INNOVA_OUTDOOR_RS_OWA_ID.toByte(), INNOVA_OUTDOOR_RS_ST_ID.toByte(), INNOVA_OUTDOOR_RS_OST_ID.toByte(), INNOVA_OUTDOOR_ST_ID.toByte(), INNOVA_OUTDOOR_WA_ID.toByte() -> {
                        ArrayAdapter.createFromResource(this, R.array.baud_array, android.R.layout.simple_spinner_item)
                            .also { adapter ->
                                // Specify the layout to use when the list of choices appears
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                // Apply the adapter to the spinner
                                binding.spinnerBaud.adapter = adapter
                            }
                    }
                    INNOVA_RS_ID.toByte(), INNOVA_RS_HID_ID.toByte() -> {
                        ArrayAdapter.createFromResource(this, R.array.baud_array_m, android.R.layout.simple_spinner_item)
                            .also { adapter ->
                                // Specify the layout to use when the list of choices appears
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                // Apply the adapter to the spinner
                                binding.spinnerBaud.adapter = adapter
                            }
                    }
                }
                // This is the inverse of BaudRateSelectedListener: 19200 selects 1, 9600 selects
                // 2, and any other rate selects 0.
                when (Global.protocol!!.innova.rs_baudrate) {
                    19200u -> binding.spinnerBaud.setSelection(1)
                    9600u -> binding.spinnerBaud.setSelection(2)
                    else -> binding.spinnerBaud.setSelection(0)
                }
                // Reset after the setText calls above, for the same reason as in onResume.
                codeChanged = false
            }
        } else if (arg == "disconnected") {
            countWorngComm = 0
            // While bootMode is set, from the "bootMode" event until the outdoor end packet clears
            // it, a disconnection is ignored here. Otherwise the session is torn down and the
            // screen closes.
            if (!Global.bootMode) {
                Global.protocol!!.unregister()
                Global.protocol!!.deleteObservers()
                if (progressDialog != null) progressDialog!!.dismissDialog()
                if (loadingDialog != null) loadingDialog!!.dismissDialog()
                runOnUiThread {
                    Toast.makeText(this, "Sensore disconnesso", Toast.LENGTH_SHORT)
                        .show()
                    finish()
                }
            }
        } else if (arg == "disconnectedByMe") {
            loadingDialog = LoadingDialog(this, "Disconnessione in corso")
            loadingDialog!!.startLoadingDialog()
        } else if (arg == "continue") {
            countWorngComm = 0
            // "continue" and "stop" only toggle isStreamOpen; threads waiting on it pick up the
            // change.
            isStreamOpen = true
        } else if (arg == "stop") {
            countWorngComm = 0
            isStreamOpen = false
        } else if (arg == "noErrors") {
            countWorngComm = 0
            when (Global.protocol!!.type) {
                // A "noErrors" reply cancels the resend timer and sends the next block for the
                // type group.
                INNOVA_OUTDOOR_RS_WA_ID.toByte(), INNOVA_OUTDOOR_RS_OWA_ID.toByte(), INNOVA_OUTDOOR_RS_ST_ID.toByte(), INNOVA_OUTDOOR_RS_OST_ID.toByte(), INNOVA_OUTDOOR_WA_ID.toByte(), INNOVA_OUTDOOR_ST_ID.toByte() -> { stopThread(); firmUpgradeOutdoor() }
                INNOVA_ID.toByte(), INNOVA_RS_ID.toByte(), INNOVA_HID_ID.toByte(), INNOVA_RS_HID_ID.toByte() -> {
                    stopThread()
                    firmUpgradeIndoor()
                }
            }
        } else if (arg == "errorDataSize") {
            countWorngComm = 0
            runOnUiThread {
                Toast.makeText(this, "errorDataSize", Toast.LENGTH_SHORT).show()
            }
        } else if (arg == "errorPackNumber") {
            countWorngComm = 0
            runOnUiThread {
                Toast.makeText(this, "errorPackNumber", Toast.LENGTH_SHORT).show()
            }
        } else if (arg == "bootMode") {
            countWorngComm = 0
            Global.bootMode = true
        } else if (arg == "startFirmware") {
            countWorngComm = 0
            // Waits for an open stream, then sends the block prepared by sendUpdate or "restarted"
            // and arms the resend timer. The wait runs on the thread that delivered the event.
            while (!isStreamOpen) Thread.sleep(100)
            Global.protocol!!.upgradeFirmwareOutdoor(formatData())
            startThread()
        } else if (arg == "startScan") {
            countWorngComm = 0
            Global.printDate("StartScan")
            // A fresh ScannerBLE is created for each "startScan", and its result comes back to
            // update as a BluetoothDevice.
            scannerBle = null
            scannerBle = ScannerBLE(this)
            scannerBle!!.startBleScan()
        } else if (arg == "wrongCommunication" || arg == "wrongData") {
            // Allows up to three retries. Counts 0, 1 and 2 each re-read the programming, and a
            // further error with the count at 3 shows the error dialog.
            if (countWorngComm < 3) {
                countWorngComm++
                Global.protocol!!.receiveProg()
            } else {
                showErrorComm()
            }
        } else if (arg == "requestErrors") {
            // A "requestErrors" event is answered with the indoor end packet, which also advances
            // the packet number.
            Global.protocol!!.upgradeFirmwareOutdoor(formatDataEnd(true))
        } else if (arg == "restarted") {
            // Repeats the indoor start of sendUpdate: it skips to the start block and sets packet
            // 1 with the next stream number. It does not reset streamNumber, and it sends the
            // block itself rather than the one-byte start packet.
            this.fileFirmware = File("$filesDir/InnovaIndoor.hex")
            progressDialog!!.updateDialog(0)
            FirmwareUtils.hexFile = this.fileFirmware
            FirmwareUtils.inStream = this.fileFirmware!!.inputStream()
            val readTypeUpgrade = readFormatFileBlock(true)
            if (readTypeUpgrade == FR_BLOCK_OK) {
                while (ReadFunction.readInt32(FirmwareUtils.data, 6) != 134238208u) {
                    readFormatFileBlock(true)
                }
            }
            FirmwareUtils.firmwarePacketNumber = 1u
            FirmwareUtils.data[0] = FirmwareUtils.streamNumber.value
            FirmwareUtils.streamNumber.increment()
            WriteFunction.writeInt32(FirmwareUtils.firmwarePacketNumber, FirmwareUtils.data, 2)
            Global.protocol!!.upgradeFirmwareOutdoor(formatData())
        }
    }

    /**-Thread utilizzato in caso di errore per riprendere l'aggiornamento*/
    private fun startThread() {
        // Each call replaces the timer. After 5 s, it resends formatData() of the current
        // FirmwareUtils.data, and an interrupt from stopThread during the sleep cancels it.
        stopThread()
        threadCodeError = Thread {
            try {
                Thread.sleep(5000)
                Global.protocol!!.upgradeFirmwareOutdoor(formatData())
            } catch (e: Exception) {
            }
        }
        threadCodeError!!.start()
    }

    private fun stopThread() {
        threadCodeError?.interrupt()
    }

    private fun formatFirmUpgrade(): ByteArray {
        // One-byte packet holding 10; sendUpdate sends it for the indoor group in place of the
        // first block.
        val data = byteArrayOf(0)
        data[0] = 10
        return data
    }

    private fun entryOutputFile(baseDir: String, entryName: String): File {
        // Resolves the entry against baseDir and throws IOException unless the canonical result
        // lies strictly inside baseDir. Names such as "../x", or absolute paths outside it, are
        // rejected before any file is written.
        val base = File(baseDir).canonicalFile
        val target = File(base, entryName).canonicalFile
        if (!target.path.startsWith(base.path + File.separator)) {
            throw IOException("Invalid zip entry: $entryName")
        }
        return target
    }
}
