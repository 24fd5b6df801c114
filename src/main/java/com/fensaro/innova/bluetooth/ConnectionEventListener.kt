/*
 * Optional callbacks that ConnectionManager calls on every registered instance. A caller sets only
 * the ones it needs, and the null-safe call skips any that are unset.
 */
package com.fensaro.innova.bluetooth

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic

/**
 * Callbacks that a user of ConnectionManager sets; each stays null until set.
 */
class ConnectionEventListener {
    /**
     * Called once service discovery and the MTU request have ended, whether or not either
     * succeeded.
     */
    var onConnectionSetupComplete: ((BluetoothGatt) -> Unit)? = null
    var onDisconnect: ((BluetoothDevice) -> Unit)? = null
    var onCharacteristicRead: ((BluetoothDevice, BluetoothGattCharacteristic) -> Unit)? = null
    var onCharacteristicWrite: ((BluetoothDevice, BluetoothGattCharacteristic) -> Unit)? = null
    var onCharacteristicChanged: ((BluetoothDevice, BluetoothGattCharacteristic) -> Unit)? = null
    var onNotifications: ((BluetoothDevice, BluetoothGattCharacteristic) -> Unit)? = null
    /**
     * Receives the MTU from the exchange, just before onConnectionSetupComplete.
     */
    var onMtuChanged: ((BluetoothDevice, Int) -> Unit)? = null
    var onNotificationsEnabled: ((BluetoothDevice, BluetoothGattCharacteristic) -> Unit)? = null
    var onNotificationsDisabled: ((BluetoothDevice, BluetoothGattCharacteristic) -> Unit)? = null
}
