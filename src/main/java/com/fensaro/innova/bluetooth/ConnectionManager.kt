/*
 * Runs Bluetooth LE GATT requests one at a time for any number of devices. Each public call wraps
 * a request in an Operation and queues it. doNextOperation starts the head of the queue only while
 * nothing is pending. An operation ends through signalEndOfOperation, either at once when it
 * cannot start or later from the matching BluetoothGattCallback event. deviceGattMap holds each
 * device's open connection; it is added when the link comes up and removed on close, and every
 * operation except Connect needs it. A Connect stays pending until service discovery and the MTU
 * request have ended, and results fan out to every registered listener.
 */
package com.fensaro.innova.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Client Characteristic Configuration descriptor (0x2902). Writing it switches a characteristic's
 * notifications or indications on or off.
 */
private val CCC_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

/** Large enough for the 244-byte frames BLEProtocol writes (3 bytes of ATT header). */
private const val GATT_MTU_SIZE = 247

/**
 * The bytes 0x0A and 0xFF give "0A FF".
 */
fun ByteArray.toHexString(): String = joinToString(" ") { String.format("%02X", it) }

/**
 * GATT client: every operation waits in a queue and runs after the previous one has ended, and every
 * event reaches each registered listener.
 */
@SuppressLint("MissingPermission")
object ConnectionManager {

    private sealed class Operation(val device: BluetoothDevice)
    private class Connect(device: BluetoothDevice, val context: Context) : Operation(device)
    private class Disconnect(device: BluetoothDevice) : Operation(device)
    private class WriteCharacteristic(device: BluetoothDevice, val uuid: UUID, val payload: ByteArray) : Operation(device)
    private class Notifications(device: BluetoothDevice, val uuid: UUID, val enable: Boolean) : Operation(device)

    /**
     * Iteration works on a snapshot, so a listener may register or unregister from inside a
     * callback.
     */
    private val listeners = CopyOnWriteArraySet<ConnectionEventListener>()
    private val deviceGattMap = ConcurrentHashMap<BluetoothDevice, BluetoothGatt>()
    private val operationQueue = ConcurrentLinkedQueue<Operation>()
    /**
     * The one operation still waiting for its end. When it is null, the queue may advance.
     */
    private var pendingOperation: Operation? = null

    fun registerListener(listener: ConnectionEventListener) {
        listeners.add(listener)
    }

    fun unregisterListener(listener: ConnectionEventListener) {
        listeners.remove(listener)
    }

    fun connect(device: BluetoothDevice, context: Context) {
        if (!deviceGattMap.containsKey(device)) enqueueOperation(Connect(device, context))
    }

    fun teardownConnection(device: BluetoothDevice) {
        if (deviceGattMap.containsKey(device)) enqueueOperation(Disconnect(device))
    }

    fun writeCharacteristic(device: BluetoothDevice, uuid: UUID, payload: ByteArray) {
        enqueueOperation(WriteCharacteristic(device, uuid, payload))
    }

    fun enableNotifications(device: BluetoothDevice, uuid: UUID) {
        enqueueOperation(Notifications(device, uuid, true))
    }

    fun disableNotifications(device: BluetoothDevice, uuid: UUID) {
        enqueueOperation(Notifications(device, uuid, false))
    }

    @Synchronized
    private fun enqueueOperation(operation: Operation) {
        operationQueue.add(operation)
        doNextOperation()
    }

    @Synchronized
    private fun signalEndOfOperation() {
        pendingOperation = null
        doNextOperation()
    }

    /** True while doNextOperation loops: an operation that ends inside its own call lets the loop go on. */
    private var running = false

    @Synchronized
    private fun doNextOperation() {
        // execute can end an operation inside its own call and re-enter here on the same thread.
        // This guard returns at once, and the outer loop takes the next operation. With the queue
        // [write to an unconnected device, write B], the loop ends the first write at once and
        // starts B without nesting.
        if (running) return
        running = true
        try {
            while (pendingOperation == null) {
                val operation = operationQueue.poll() ?: break
                pendingOperation = operation
                execute(operation)
            }
        } finally {
            running = false
        }
    }

    private fun execute(operation: Operation) {
        if (operation is Connect) {
            // The gatt is stored only when the link comes up. The Connect ends in setupComplete or
            // in the failure branch of onConnectionStateChange.
            operation.device.connectGatt(operation.context, false, callback, BluetoothDevice.TRANSPORT_LE)
            return
        }
        val gatt = deviceGattMap[operation.device]
        // With no connection, this operation is dropped and the next one starts.
        if (gatt == null) {
            signalEndOfOperation()
            return
        }
        when (operation) {
            is Disconnect -> {
                gatt.close()
                deviceGattMap.remove(operation.device)
                listeners.forEach { it.onDisconnect?.invoke(operation.device) }
                signalEndOfOperation()
            }
            is WriteCharacteristic -> {
                val characteristic = gatt.findCharacteristic(operation.uuid)
                if (characteristic == null) {
                    signalEndOfOperation()
                } else {
                    // Asks for a write with response, so onCharacteristicWrite arrives and ends
                    // the operation. If the write cannot start, no callback will come, so the
                    // operation ends here.
                    characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                    characteristic.value = operation.payload
                    if (!gatt.writeCharacteristic(characteristic)) signalEndOfOperation()
                }
            }
            is Notifications -> {
                val characteristic = gatt.findCharacteristic(operation.uuid)
                val descriptor = characteristic?.getDescriptor(CCC_DESCRIPTOR_UUID)
                // setCharacteristicNotification only switches local delivery; the descriptor write
                // tells the remote side. A missing CCC descriptor or a refused switch ends the
                // operation at once.
                if (descriptor == null || !gatt.setCharacteristicNotification(characteristic, operation.enable)) {
                    signalEndOfOperation()
                } else {
                    // Uses indication when the characteristic supports it, otherwise notification.
                    // Disabling writes the same value either way.
                    descriptor.value = if (!operation.enable) BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                        else if (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_INDICATE != 0) BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                        else BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    if (!gatt.writeDescriptor(descriptor)) signalEndOfOperation()
                }
            }
            is Connect -> Unit
        }
    }

    /**
     * Returns null before discovery. If several services hold the UUID, the first one wins.
     */
    private fun BluetoothGatt.findCharacteristic(uuid: UUID): BluetoothGattCharacteristic? =
        services?.firstNotNullOfOrNull { it.getCharacteristic(uuid) }

    private val callback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            val device = gatt.device
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                deviceGattMap[device] = gatt
                gatt.discoverServices()
            } else {
                gatt.close()
                // Only a lost link was ever in the map. A failed connect therefore closes and ends
                // its Connect without calling onDisconnect.
                val wasConnected = deviceGattMap.remove(device) != null
                // Ends this device's pending operation, because its callback can no longer arrive.
                if (pendingOperation?.device == device) signalEndOfOperation()
                if (wasConnected) listeners.forEach { it.onDisconnect?.invoke(device) }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            // If discovery failed or the MTU request did not start, setup ends now. Otherwise
            // onMtuChanged ends it.
            if (status != BluetoothGatt.GATT_SUCCESS || !gatt.requestMtu(GATT_MTU_SIZE)) setupComplete(gatt)
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            listeners.forEach { it.onMtuChanged?.invoke(gatt.device, mtu) }
            // Setup ends whatever status the exchange returned.
            setupComplete(gatt)
        }

        private fun setupComplete(gatt: BluetoothGatt) {
            if (pendingOperation is Connect) signalEndOfOperation()
            listeners.forEach { it.onConnectionSetupComplete?.invoke(gatt) }
        }

        @Deprecated("Deprecated in API 33")
        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            listeners.forEach { it.onCharacteristicRead?.invoke(gatt.device, characteristic) }
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            listeners.forEach { it.onCharacteristicWrite?.invoke(gatt.device, characteristic) }
            // Ends the write on any status, and listeners are not told the status.
            if (pendingOperation is WriteCharacteristic) signalEndOfOperation()
        }

        @Deprecated("Deprecated in API 33")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            listeners.forEach { it.onCharacteristicChanged?.invoke(gatt.device, characteristic) }
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            val characteristic = descriptor.characteristic
            if (descriptor.uuid == CCC_DESCRIPTOR_UUID && status == BluetoothGatt.GATT_SUCCESS) {
                // Only successful CCC writes are reported. Any value other than the disable value,
                // whether notification or indication, counts as enabled.
                if (descriptor.value?.contentEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE) == true)
                    listeners.forEach { it.onNotificationsDisabled?.invoke(gatt.device, characteristic) }
                else
                    listeners.forEach { it.onNotificationsEnabled?.invoke(gatt.device, characteristic) }
            }
            if (pendingOperation is Notifications) signalEndOfOperation()
        }
    }
}
