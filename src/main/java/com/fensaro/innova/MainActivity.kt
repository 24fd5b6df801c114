/*
 * Finds nearby devices over BLE, lets the user pick one and hands the connection to the protocol
 * layer before opening the settings screen. onResume checks permissions first, and only then
 * builds the list, shows the version and runs startUp. startUp registers observers, prompts for
 * Bluetooth and location, and starts a scan filtered on one service UUID. Tapping a result stops
 * the scan and connects. When setup completes, a new BLEProtocol becomes global and either
 * requests data or sends the code stored in config.csi, depending on the device name. Events in
 * update then open SensoreActivity, the code dialog or the firmware recovery screen.
 */
package com.fensaro.innova

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.BLUETOOTH
import android.Manifest.permission.BLUETOOTH_ADMIN
import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.BLUETOOTH_SCAN
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.ParcelUuid
import android.provider.Settings
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.fensaro.bleconfigurator.RipristinoFirmwareActivity
import com.fensaro.bleconfigurator.utils.ManagePermissions
import com.fensaro.innova.bluetooth.ConnectionEventListener
import com.fensaro.innova.bluetooth.ConnectionManager
import com.fensaro.innova.databinding.ActivityMainBinding
import com.fensaro.innova.dialogs.DialogCode
import com.fensaro.innova.protocol.BLEProtocol
import com.fensaro.innova.utils.EventDispatcher
import com.fensaro.innova.utils.Global
import com.fensaro.innova.utils.ScanResultAdapter
import com.fensaro.innova.utils.convertStringToCode
import org.json.JSONObject
import java.io.BufferedReader
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader
import java.util.Observable
import java.util.Observer

/**
 * Request code passed with the enable-Bluetooth intent in promptEnableBluetooth.
 */
private const val ENABLE_BLUETOOTH_REQUEST_CODE = 1
private const val LOCATION_PERMISSION_REQUEST_CODE = 2

/**
 * Scans report only advertisers that list this service UUID, through the ScanFilter built in
 * startBleScan.
 */
private const val SPS_SERVICE = "0783b03e-8535-b5a0-7140-a304d2495cb7"

class MainActivity : AppCompatActivity(), Observer {

    private lateinit var binding : ActivityMainBinding
    private lateinit var managePermissions: ManagePermissions

    /**
     * Pending one-second timer that opens the code dialog after "codeSent"; interrupting it during
     * its sleep cancels the dialog.
     */
    private var threadCodeError : Thread? = null
    /**
     * Pending 700 ms retry started by "isCorruptedSent"; interrupting it during its sleep cancels
     * the retry.
     */
    private var threadIsCorrupted : Thread? = null

    private val PermissionsRequestCode = 313

    private val bluetoothAdapter: BluetoothAdapter by lazy {
        val bluetoothManager = getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothManager.adapter
    }

    private val bleScanner by lazy {
        bluetoothAdapter.bluetoothLeScanner
    }

    private val scanSettings = ScanSettings.Builder()
        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
        .build()

    private val scanResults = mutableListOf<ScanResult>()
    /**
     * Tapping a row stops a running scan first and then connects to that row's device, with this
     * activity as the context.
     */
    private val scanResultAdapter: ScanResultAdapter by lazy {
        ScanResultAdapter(scanResults) { result ->
            if (isScanning) {
                stopBleScan()
            }
            with(result.device) {
                ConnectionManager.connect(this, this@MainActivity)
            }
        }
    }

    private var isScanning = false
        set(value) {
            field = value
        }

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            // Results are kept unique by device address. A repeat advertisement for an address
            // already listed replaces that row in place, and only a new address appends a row.
            val indexQuery = scanResults.indexOfFirst { it.device.address == result.device.address }
            if (indexQuery != -1) { // A scan result already exists with the same address
                scanResults[indexQuery] = result
                scanResultAdapter.notifyItemChanged(indexQuery)
            } else {
                with(result.device) {
                    println("Found BLE device! Name: ${name ?: "Unnamed"}, address: $address")
                }
                scanResults.add(result)
                scanResultAdapter.notifyItemInserted(scanResults.size - 1)
            }
        }

        override fun onScanFailed(errorCode: Int) {
            println("onScanFailed: code $errorCode")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
    }

    override fun onResume() {
        super.onResume()

        // Android 12 (API 31, S) and later use the BLUETOOTH_SCAN and BLUETOOTH_CONNECT runtime
        // permissions, while older releases use BLUETOOTH and BLUETOOTH_ADMIN; fine location is
        // requested on every version.
        var permissions = mutableListOf(
            ACCESS_FINE_LOCATION
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions.add(BLUETOOTH_SCAN)
            permissions.add(BLUETOOTH_CONNECT)
        }else{
            permissions.add(BLUETOOTH)
            permissions.add(BLUETOOTH_ADMIN)
        }

        managePermissions = ManagePermissions(this, permissions, PermissionsRequestCode)



        // When checkPermissions returns false, nothing else starts on this resume, so the list,
        // the scan and the observers wait for a later onResume.
        if (managePermissions.checkPermissions())
        {
            setupRecyclerView()
            displayVersionName()
            startUp()
        }
    }

    /**
     * Undoes startUp: it removes this observer and the connection listener and stops the scan, so
     * a paused screen gets no events and no results.
     */
    override fun onPause() {
        super.onPause()
        EventDispatcher.deleteObserver(this)
        ConnectionManager.unregisterListener(connectionEventListener)
        stopBleScan()
    }

    /**
     * Shows "v " followed by the package versionName; if the package lookup fails, the label stays
     * blank.
     */
    private fun displayVersionName(){
        var versionName = ""
        try {
            val pinfo = packageManager.getPackageInfo(packageName, 0)
            versionName = "v " + pinfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        runOnUiThread{
            binding.textViewVersionApp.text = versionName
        }
    }

    private fun startUp(){
        // Observers and the connection listener are registered before the scan starts, so a
        // connection made from a result is reported back to this activity.
        EventDispatcher.addObserver(this)
        ConnectionManager.registerListener(connectionEventListener)

        // This only asks the user; the scan below is started whether or not Bluetooth gets
        // enabled.
        if(!bluetoothAdapter.isEnabled)
            promptEnableBluetooth()

        checkLocation()

        checkDarkMode()

        setListener()

        startBleScan()
    }

    private fun checkLocation(){
        // Check Attiva Position
        val manager = getSystemService(LOCATION_SERVICE) as LocationManager
        var enabled = false
        // Any exception from the GPS provider check counts as location being off, so the dialog is
        // shown.
        try {
            enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        } catch (ignored: Exception) {}
        if (!enabled) {
            AlertDialog.Builder(this)
                .setMessage("Posizione non attiva, necessaria per il corretto funzionamento dell'applicazione")
                .setPositiveButton("Attiva",
                    DialogInterface.OnClickListener { dialog, which ->
                        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    })
                .setNegativeButton("Annulla", null)
                .show()
        }
    }

    private fun setListener(){
        // Demo mode uses a BLEProtocol with no device and opens the settings screen without
        // connecting.
        binding.cardViewDemo.setOnClickListener {
            Global.demoMode = true
            Global.protocol = BLEProtocol(null)
            val intent = Intent(this, SensoreActivity ::class.java)
            startActivity(intent)
        }
    }

    private fun checkDarkMode(){
        val nightModeFlags: Int = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK

        // Only UI_MODE_NIGHT_YES selects the dark background; every other night setting gets the
        // light one.
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES)
            setBackDark(true)
        else{
            setBackDark(false)
        }
    }

    private fun setBackDark(isDark : Boolean){
        this.runOnUiThread(Runnable {
            if(isDark)
                    binding.constraintLayout.background = getDrawable(R.drawable.custom_back_home_dark)
                else
                    binding.constraintLayout.background = getDrawable(R.drawable.custom_back_home_light)
        })
    }

    private fun promptEnableBluetooth() {
        if (!bluetoothAdapter.isEnabled) {
            startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), ENABLE_BLUETOOTH_REQUEST_CODE)
        }
    }

    private fun startBleScan() {
        // Each scan starts with an empty list, so rows from an earlier scan are dropped before new
        // results arrive.
        scanResults.clear()
        scanResultAdapter.notifyDataSetChanged()

        val SPS_SERVICE_UUID = ParcelUuid.fromString(SPS_SERVICE)

        val scanFilter = ScanFilter.Builder().setServiceUuid(SPS_SERVICE_UUID).build()
        bleScanner.startScan(listOf(scanFilter), scanSettings, scanCallback)

        isScanning = true
    }

    internal fun stopBleScan() {
        bleScanner.stopScan(scanCallback)
        isScanning = false
    }

    private fun setupRecyclerView() {
        binding.scanResultsRecyclerView.apply {
            adapter = scanResultAdapter
            layoutManager = LinearLayoutManager(
                this@MainActivity,
                RecyclerView.VERTICAL,
                false
            )
            isNestedScrollingEnabled = false
        }

        // Change animations are turned off, so the frequent notifyItemChanged calls from repeated
        // advertisements update rows without animating them.
        val animator = binding.scanResultsRecyclerView.itemAnimator
        if (animator is SimpleItemAnimator) {
            animator.supportsChangeAnimations = false
        }
    }

    /**
     * Reads config.csi from app storage and joins its lines, each prefixed with a newline that the
     * JSON parser treats as whitespace. It then returns the "code" member. A missing file, a read
     * error, a parse error or a missing "code" key all return the same fixed fallback string.
     */
    internal fun getCodeSaved(): String{
        try {
            val inputStream = openFileInput("config.csi")
            val bufferedReader = BufferedReader(InputStreamReader(inputStream))
            val stringBuilder = StringBuilder()
            var line: String? = bufferedReader.readLine()
            while (line != null) {
                stringBuilder.append("\n").append(line)
                line = bufferedReader.readLine()
            }
            inputStream.close()
            val json = stringBuilder.toString()
            val jsonObject = JSONObject(json)
            if (jsonObject.has("code")) {
                return jsonObject.getString("code")
            }
        }catch (e: FileNotFoundException){
            Log.e("login activity", "File not found: $e")
            return "00000000"
        }catch (e: IOException){
            Log.e("login activity", "Can not read file: $e")
            return "00000000"
        }
        catch (ex: Exception){

        }
        return "00000000"
    }

    /**
     * Restarts the one-second code-dialog timer. A timer that is still running is interrupted
     * through stopThread, which also removes every observer from Global.protocol. If the new timer
     * sleeps the full second, it clears Global.clicked and, unless a dialog is already showing,
     * opens DialogCode on the UI thread. An interrupt during the sleep lands in the catch, and
     * nothing is shown.
     */
    private fun startThread(){
        // STOPPO IL THREAD
        if(threadCodeError != null){
            if(threadCodeError!!.isAlive){
                stopThread()
            }
        }
        threadCodeError = Thread{
            try {
                Thread.sleep(1000)
                Global.clicked = false
                if (!com.fensaro.bleconfigurator.Global.dialogIsShowing) {
                    // OPENNING DIALOG
                    runOnUiThread {
                        com.fensaro.bleconfigurator.Global.dialogIsShowing = true
                        DialogCode(this).show()
                    }
                }
            }catch (ex : Exception){
                // THREAD STOPPED
            }
        }
        threadCodeError!!.start()
    }

    /**
     * Alternates the corruption retry between a data request and a code send; it is reset to 0 on
     * each new connection.
     */
    private var countNoResponse = 0

    /**
     * Restarts the 700 ms corruption retry. Worked example: with countNoResponse at 0, the thread
     * calls sendDataRequestIndoor and sets the count to 1. The next run sees 1, resets it to 0 and
     * sends the stored code, so the two requests take turns.
     */
    private fun startThreadCorrupted(){
        // STOPPO IL THREAD
        if(threadIsCorrupted != null){
            if(threadIsCorrupted!!.isAlive){
                stopThreadCorrupted()
            }
        }
        threadIsCorrupted = Thread{
            try {
                Thread.sleep(700)


                if(countNoResponse < 1) {
                    countNoResponse++
                    Global.protocol!!.sendDataRequestIndoor()
                }else{
                    countNoResponse = 0

                    val code = convertStringToCode(getCodeSaved())
                    Global.protocol!!.sendCode(code.toUInt())
                }
            }catch (ex : Exception){
                // THREAD STOPPED
            }
        }
        threadIsCorrupted!!.start()
    }

    /**
     * deleteObservers drops every observer of Global.protocol, this activity included, before the
     * timer is interrupted.
     */
    private fun stopThread(){
        Global.protocol!!.deleteObservers()
        threadCodeError?.interrupt()
    }

    private fun stopThreadCorrupted(){
        threadIsCorrupted?.interrupt()
    }

// ---------------------------------------------------------------------------------

    private val connectionEventListener by lazy {
        // Built lazily, so the same listener instance is registered in startUp and unregistered in
        // onPause and on "isCorrupted".
        ConnectionEventListener().apply {
            // Sets firstOpen so that SensoreActivity reads the programming on its first resume. It
            // also resets countNoResponse and replaces Global.protocol with one bound to the
            // connected device before observing it.
            onConnectionSetupComplete = { gatt ->

                Global.firstOpen = true
                countNoResponse = 0

                Global.protocol = BLEProtocol(gatt.device)
                Global.protocol!!.addObserver(this@MainActivity)

                when (gatt.device.name) {
                    "INNOVA HID" -> {
                        // Both device names in this when send a data request first; any other name
                        // goes straight to sending the stored code.
                        Global.protocol!!.sendDataRequestIndoor()
                    }
                    "INNOVA" -> {
                        Global.protocol!!.sendDataRequestIndoor()
                    }
                    else -> {
                        // The stored string is converted with convertStringToCode and sent as an
                        // unsigned value.
                        val code = convertStringToCode(getCodeSaved())
                        Global.protocol!!.sendCode(code.toUInt())
                    }
                }
            }
            onDisconnect = {
            }
        }
    }

    /**
     * Protocol and dispatcher events arrive as strings. "codeAccepted" cancels the dialog timer
     * and opens SensoreActivity, and "codeSent" arms the timer. "isCorrupted" drops the connection
     * listener and opens RipristinoFirmwareActivity, "isCorruptedSent" arms the retry, and
     * "closeDialog" registers the listener again.
     */
    override fun update(obs: Observable?, arg: Any?) {
        if(arg == "codeAccepted"){
            println("CODE ACCEPTED MAIN")

            Global.clicked = false

            // An acceptance that arrives while the dialog timer is still sleeping cancels the
            // dialog.
            stopThread()
            Global.protocol!!.deleteObservers()

            // The settings screen opens only when no dialog is marked as showing.
            if (!com.fensaro.bleconfigurator.Global.dialogIsShowing) {
                val intent = Intent(this, SensoreActivity::class.java)
                startActivity(intent)
            }
        }

        if(arg == "codeSent") {
            // No timer is armed while a dialog is already showing, so a repeated code send does
            // not stack dialogs.
            if (!com.fensaro.bleconfigurator.Global.dialogIsShowing)
                startThread()
        }

        if(arg == "isCorrupted"){
            Global.clicked = false

            println("IS CORRUPTED MAIN")
            stopThread()
            Global.protocol!!.deleteObservers()

            // With the listener unregistered, a completed connection no longer creates a new
            // protocol session while the recovery screen is open.
            ConnectionManager.unregisterListener(connectionEventListener)

            val intent = Intent(this, RipristinoFirmwareActivity::class.java)
            startActivity(intent)
        }

        if(arg == "isCorruptedSent"){
            startThreadCorrupted()
        }

        if(arg == "closeDialog"){
            ConnectionManager.registerListener(connectionEventListener)
        }
    }
}
