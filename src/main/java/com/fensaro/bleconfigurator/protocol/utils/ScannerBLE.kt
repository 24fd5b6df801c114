/*
 * Runs a low-latency Bluetooth LE scan limited to devices advertising one service, and forwards
 * each matching device to EventDispatcher. The scanner is fetched once at construction.
 * startBleScan and stopBleScan use the same callback object, which is how the stop call cancels
 * the scan started earlier.
 */
package com.fensaro.bleconfigurator.protocol.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.ParcelUuid
import com.fensaro.innova.utils.EventDispatcher

private const val SPS_SERVICE = "0783b03e-8535-b5a0-7140-a304d2495cb7"

/**
 * Scans for sensors advertising the service and hands each device found to EventDispatcher.
 */
@SuppressLint("MissingPermission")
class ScannerBLE(activity: Activity) {
    private val bleScanner = (activity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter.bluetoothLeScanner

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            // This fires for every advertisement received, so the same device can be dispatched
            // many times during one scan.
            EventDispatcher.sendEvent(result.device)
        }
    }

    fun startBleScan() {
        val scanFilter = ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(SPS_SERVICE)).build()
        val scanSettings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
        bleScanner.startScan(listOf(scanFilter), scanSettings, scanCallback)
    }

    fun stopBleScan() {
        bleScanner.stopScan(scanCallback)
    }
}
