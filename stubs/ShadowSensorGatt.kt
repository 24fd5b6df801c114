// A plain stand-in for the Innova sensor's side of the Bluetooth link, under Robolectric: a BluetoothGatt shadow
// (register it with @Config(shadows = [ShadowSensorGatt::class])) that links the app's GATT client to the
// SensorStandIn of the same address (SPS service, connection, MTU, notifications, writes, disconnect), and
// SensorStandIns, the sensors of a run, which advertise to the app's active BLE scans.
package com.fensaro.innova.stubs

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothGatt
import org.robolectric.shadows.ShadowBluetoothLeScanner
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

val SPS_SERVICE: UUID = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb7")
val SPS_TX: UUID = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb8")
val SPS_FLOW_CTRL: UUID = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb9")
val SPS_RX: UUID = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cba")
private val CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

@Implements(BluetoothGatt::class)
class ShadowSensorGatt : ShadowBluetoothGatt() {
    @field:RealObject lateinit var real: BluetoothGatt
    internal var tx: BluetoothGattCharacteristic? = null
    internal var mtu = 23
    private val sensor get() = SensorStandIns[real.device.address]

    /** Called by connectGatt: a stand-in of this address offers the SPS service and takes the connection. */
    override fun setGattCallback(bluetoothGattCallback: BluetoothGattCallback?) {
        super.setGattCallback(bluetoothGattCallback)
        val sensor = sensor ?: return
        val service = BluetoothGattService(SPS_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        for (uuid in listOf(SPS_TX, SPS_FLOW_CTRL)) {
            val c = BluetoothGattCharacteristic(uuid, PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ)
            c.addDescriptor(BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE))
            allowCharacteristicNotification(c)
            service.addCharacteristic(c)
        }
        service.addCharacteristic(BluetoothGattCharacteristic(SPS_RX, PROPERTY_WRITE or PROPERTY_WRITE_NO_RESPONSE,
            BluetoothGattCharacteristic.PERMISSION_WRITE))
        tx = service.getCharacteristic(SPS_TX)
        addDiscoverableService(service)
        Handler(Looper.getMainLooper()).post { sensor.accept(this) }
    }

    @Implementation
    override fun requestMtu(mtu: Int): Boolean {
        val callback = gattCallback ?: return false
        this.mtu = minOf(mtu, 247)
        callback.onMtuChanged(real, this.mtu, BluetoothGatt.GATT_SUCCESS)
        return true
    }

    @Implementation
    override fun writeDescriptor(descriptor: BluetoothGattDescriptor): Boolean {
        val on = (descriptor.value?.firstOrNull()?.toInt() ?: 0) and 3 != 0 // notifications or indications
        if (descriptor.uuid == CCCD) sensor?.subscribe(this, descriptor.characteristic.uuid, on)
        return super.writeDescriptor(descriptor)
    }

    @Implementation
    override fun writeCharacteristic(characteristic: BluetoothGattCharacteristic): Boolean {
        if (characteristic.uuid == SPS_RX) sensor?.write(this, characteristic.value.copyOf())
        return super.writeCharacteristic(characteristic)
    }

    @Implementation
    override fun writeCharacteristic(characteristic: BluetoothGattCharacteristic, value: ByteArray, writeType: Int): Int {
        if (characteristic.uuid == SPS_RX) sensor?.write(this, value.copyOf())
        return super.writeCharacteristic(characteristic, value, writeType)
    }

    @Implementation
    override fun disconnect() {
        super.disconnect()
        sensor?.linkClosed(this)
    }

    @Implementation
    override fun close() {
        super.close()
        sensor?.linkClosed(this)
    }
}

/** The sensors of a run, by address (clear() between tests), and their advertising. */
object SensorStandIns {
    private val sensors = CopyOnWriteArrayList<SensorStandIn>()
    /** A device near by that is no Innova sensor: it advertises a name but not the SPS service. */
    const val OTHER_ADDRESS = "11:22:33:44:55:66"

    fun add(vararg sensor: SensorStandIn) = sensor.forEach { s -> sensors.removeIf { it.address == s.address }; sensors += s }
    operator fun get(address: String): SensorStandIn? = sensors.firstOrNull { it.address == address }
    fun addresses() = sensors.map { it.address }
    fun clear() = sensors.clear()

    /** Every sensor not connected advertises once to the app's active scans, and so does the other device. */
    fun advertise() {
        sensors.filter { !it.connected }.forEach { advertise(it) }
        advertise(OTHER_ADDRESS, "Other BLE device", null)
    }

    fun advertise(sensor: SensorStandIn) = advertise(sensor.address, sensor.name, SPS_SERVICE)

    private fun advertise(address: String, name: String, service: UUID?) {
        val adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager::class.java).adapter
        val device = adapter.getRemoteDevice(address)
        Shadow.extract<ShadowBluetoothDevice>(device).setName(name)
        // flags, the 128-bit service UUID (least significant byte first), the complete local name
        val uuid = if (service == null) ByteArray(0) else ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN)
            .put(17).put(7).putLong(service.leastSignificantBits).putLong(service.mostSignificantBits).array()
        val record = byteArrayOf(2, 1, 6) + uuid + byteArrayOf((name.length + 1).toByte(), 9) + name.toByteArray()
        val result = ScanResult(device, ScanRecord.parseFromBytes(record), -67, SystemClock.elapsedRealtimeNanos())
        val scanner = adapter.bluetoothLeScanner ?: return
        for (scan in Shadow.extract<ShadowBluetoothLeScanner>(scanner).activeScans) {
            val filters = scan.scanFilters()
            if (filters.isNullOrEmpty() || filters.any { it.matches(result) })
                scan.scanCallback()?.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result)
        }
    }
}
