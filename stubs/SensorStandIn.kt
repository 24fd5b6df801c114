// A plain stand-in for the Innova radar sensor (the BLE device the app configures), which can't be had here.
// It holds what a sensor holds (type and firmware version, the 256-byte settings block with the access code,
// snapshot pictures, the firmware blocks it was sent) and answers each frame the app writes on the SPS RX
// characteristic with a reply computed from what it holds and what it received, sent as notifications on
// SPS TX. ShadowSensorGatt links it to the app's BluetoothGatt under Robolectric; SensorStandIns lists them.
package com.fensaro.innova.stubs

import android.os.Handler
import android.os.Looper
import com.fensaro.innova.utils.crcCalc
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

class SensorStandIn(val address: String, val type: Int, var version: Int = 1, var mVersion: Int = 0, accessCode: UInt = 0u) {

    val outdoor = type in 94..99
    val name = when (type) {
        94 -> "INNOVA OUTDOOR RS WA"; 95 -> "INNOVA OUTDOOR RS ST"; 96 -> "INNOVA OUTDOOR RS OWA"
        97 -> "INNOVA OUTDOOR RS OST"; 98 -> "INNOVA OUTDOOR WA"; 99 -> "INNOVA OUTDOOR ST"
        108, 109 -> "INNOVA"; 110, 111 -> "INNOVA HID"
        else -> throw IllegalArgumentException("not an Innova type: $type")
    }

    /** The settings block in Innova_Family's layout for this type, valid to start with. */
    val settings = ByteArray(256).also { b ->
        val w = le(b).putInt(4, 38400).putInt(16, 1).putInt(20, 1).putFloat(24, 1.0f)
        for (i in 0 until 7) w.putFloat(28 + i * 4, 12.0f).putFloat(56 + i * 4, 1.0f)
        // outdoor: MEMS, snapshot and stationary settings at 96..135, then leds, alarm magnitude, inhibition
        if (outdoor) intArrayOf(50, 3, 10, 1, 20, 150, 300, 200, 1, 10).forEachIndexed { i, v -> w.putInt(96 + i * 4, v) }
        val leds = if (outdoor) 136 else 96
        w.putInt(leds, 1).putInt(leds + 4, 50).putInt(leds + 8, 50)
    }

    /** The access code the code command is checked against: the settings' bt_access_value (offset 12). */
    var accessCode: UInt
        get() = settingInt(12).toUInt()
        set(value) { le(settings).putInt(12, value.toInt()) }

    fun settingInt(offset: Int) = le(settings).getInt(offset)
    fun settingFloat(offset: Int) = le(settings).getFloat(offset)

    /** Indoor: its application is damaged; it stays in its boot loader and answers the data request with 17 bytes. */
    @Volatile var corrupted = false
    /** Running its boot loader: it takes firmware frames and answers no other command. */
    @Volatile var bootMode = false
    /** A firmware packet number answered with 0x68 (packet number error), once. */
    @Volatile var refusePacket: Long? = null
    /** The next so many settings reads go out with a spoilt CRC. */
    @Volatile var badCrcReads = 0

    /** The pictures "request snapshot" takes, in turn (e.g. [PICTURES]). */
    val camera = mutableListOf<ByteArray>()
    val snapshots = arrayOfNulls<ByteArray>(6)
    /** Data of each firmware block taken in boot mode, by address. */
    val firmware = linkedMapOf<Long, ByteArray>()

    @Volatile internal var link: ShadowSensorGatt? = null
    val connected get() = link != null
    private val notifying = mutableSetOf<UUID>()
    private val rx = ByteArrayOutputStream()
    private var pictures = 0
    private var tick = 0
    private var lastPacket = 0L
    private var imagesDone = 0

    init { this.accessCode = accessCode }

    internal fun accept(gatt: ShadowSensorGatt) {
        synchronized(this) { link = gatt; notifying.clear(); rx.reset() }
        gatt.notifyConnection(address)
    }

    internal fun linkClosed(gatt: ShadowSensorGatt) {
        if (link === gatt) { link = null; advertiseUntilConnected(300) }
    }

    @Synchronized internal fun subscribe(gatt: ShadowSensorGatt, uuid: UUID, on: Boolean) {
        if (link === gatt) if (on) notifying += uuid else notifying -= uuid
    }

    /** Bytes the app wrote on RX: frames are gathered by their length field, then checked and answered. */
    @Synchronized internal fun write(gatt: ShadowSensorGatt, bytes: ByteArray) {
        val start = bytes.size >= 2 && bytes[0] == 0x5A.toByte() && bytes[1] == 0xA5.toByte()
        if (link !== gatt || rx.size() == 0 && !start) return
        rx.write(bytes)
        val buf = rx.toByteArray()
        if (buf.size < 4) return
        val len = le(buf).getShort(2).toInt() and 0xFFFF
        if (buf.size < len + 10) return
        rx.reset()
        if (buf[len + 8] != 0x3C.toByte() || buf[len + 9] != 0xC3.toByte()) return
        // The app's requests carry the CRC of one of two spans: length, command and data; or the data alone
        // (nothing, for a request without data).
        val crc = le(buf).getInt(len + 4)
        if (listOf(2 until 4 + len, 5 until 4 + len).none { crcCalc(buf.sliceArray(it)) == crc }) return
        answer(buf.copyOfRange(4, 4 + len))
    }

    private fun answer(p: ByteArray) {
        val cmd = p[0].toInt() and 0xFF
        val sub = if (p.size > 1) p[1].toInt() and 0xFF else -1
        val size = when (cmd) { 1, 8 -> 5; 2, 4, 5, 6, 9, 11 -> 1; 3 -> 257; 7 -> 13; else -> -1 }
        val inBoot = bootMode || corrupted
        when {
            size == p.size -> if (!inBoot) command(cmd, p)
            // indoor data request: stream and command, then type and version of the application, or when it is
            // corrupted 0xFF and the firmware bytes it holds (17 bytes in all)
            p.size == 2 && sub == 0xF9 -> if (!outdoor) reply(byteArrayOf(p[0], p[1]) + when {
                corrupted -> byteArrayOf(0xFF.toByte()) + le(ByteArray(4)).putInt(0, firmware.values.sumOf { it.size }).array()
                else -> byteArrayOf(type.toByte(), version.toByte(), mVersion.toByte())
            })
            p.size == 2 && sub == 0xFA -> { lastPacket = 0; imagesDone = 0; reply(byteArrayOf(0x69)) }
            cmd == 0x0A || sub == 0xF8 -> firmwareFrame(p, inBoot)
        }
    }

    private fun command(cmd: Int, p: ByteArray) {
        val id = byteArrayOf(type.toByte(), version.toByte(), mVersion.toByte())
        when (cmd) {
            1 -> if (le(p).getInt(1).toUInt() == accessCode) reply(id)
            2 -> { val spoil = badCrcReads > 0; if (spoil) badCrcReads--; reply(settings.copyOf(), spoil) }
            3 -> { p.copyInto(settings, 0, 1, 257); reply(id) }
            4 -> reply(testRecord())
            5 -> {
                val free = snapshots.indexOfFirst { it == null }
                if (free >= 0 && camera.isNotEmpty()) snapshots[free] = camera[pictures++ % camera.size]
                reply(id)
            }
            6 -> reply(le(ByteArray(24)).also { b -> snapshots.forEachIndexed { i, s -> b.putInt(i * 4, s?.size ?: 0) } }.array())
            7 -> {
                val pic = snapshots.getOrNull(le(p).getInt(1)) ?: ByteArray(0)
                val from = minOf(le(p).getInt(5).toUInt().toLong(), pic.size.toLong()).toInt()
                val to = minOf(from + le(p).getInt(9).toUInt().toLong(), pic.size.toLong()).toInt()
                reply(pic.copyOfRange(from, to))
            }
            8 -> { le(p).getInt(1).let { if (it in 0..5) snapshots[it] = null }; reply(id) }
            9 -> { snapshots.fill(null); reply(id) }
            11 -> { reply(id); dropLink() }
        }
    }

    /** The test target's farthest and nearest distance (cm). */
    @Volatile var far = 1300
    @Volatile var near = 238

    /** A target crossing the field: 60 requests approaching from [far] to [near], 60 leaving, while the angle
     *  sweeps from -60 to +59 degrees; inhibition is set for requests 30..49 of each round. */
    private fun testRecord(): ByteArray {
        val phase = tick++ % 120
        val step = phase % 60
        val approaching = phase < 60
        val speed = if (approaching) -180 else 180
        val r = le(ByteArray(28)).put(0, 1).put(1, 1).put(2, if (phase in 30..49) 1 else 0).put(3, 1)
        fun target(at: Int, distance: Int, angle: Int) {
            r.putShort(at, distance.toShort()).putShort(at + 2, speed.toShort()).putShort(at + 4, angle.toShort())
                .putShort(at + 6, (20 + maxOf(0, 1400 - distance) / 10).toShort())
        }
        target(4, if (approaching) far - step * (far - near) / 59 else near + step * (far - near) / 59, -6000 + phase * 100)
        target(12, if (approaching) far else near, -6000 + (phase - step) * 100)
        return r.putInt(20, (tick - 1 - step) * 100).putInt(24, (tick - 1) * 100).array()
    }

    /** A firmware frame: 0x0A (outdoor) or a stream number and 0xF8 (indoor), then packet number at 2, address
     *  at 6, number of 32-bit words at 10 and the words; address 0xFFFFFFFF with no words ends an image. */
    private fun firmwareFrame(p: ByteArray, inBoot: Boolean) {
        if (!inBoot) { // application mode: restart into the boot loader (and advertise again)
            reply(byteArrayOf(0x6C))
            dropLink()
            bootMode = true
            return
        }
        if (p.size == 1) return reply(byteArrayOf(0x69))
        val w = le(p)
        val packet = w.getInt(2).toUInt().toLong()
        val address = w.getInt(6).toUInt().toLong()
        val words = w.getInt(10).toUInt().toLong()
        when {
            p.size.toLong() != 14 + words * 4 -> reply(byteArrayOf(0x67))
            packet == refusePacket || packet != lastPacket && packet != lastPacket + 1 -> { refusePacket = null; reply(byteArrayOf(0x68)) }
            address == 0xFFFFFFFFL && words == 0L -> {
                reply(byteArrayOf(0x69))
                if (packet == lastPacket) return
                lastPacket = packet
                // an outdoor update is the boot loader, then the application; the end of the last one restarts it
                if (++imagesDone == if (outdoor) 2 else 1) {
                    lastPacket = 0; imagesDone = 0; bootMode = false; corrupted = false
                    dropLink()
                }
            }
            else -> { lastPacket = packet; firmware[address] = p.copyOfRange(14, p.size); reply(byteArrayOf(0x69)) }
        }
    }

    /** Once the link has ended it advertises every 100 ms until it is connected again (30 s at most). */
    private fun advertiseUntilConnected(times: Int): Unit = post(100) {
        if (link == null && times > 0 && SensorStandIns[address] === this) {
            SensorStandIns.advertise(this)
            advertiseUntilConnected(times - 1)
        }
    }

    private fun dropLink() = post(AIR_TIME_MS) {
        link?.let { link = null; it.notifyDisconnection(address); advertiseUntilConnected(300) }
    }

    /** A frame 5A A5 len data CRC 3C C3 (CRC of length and data), in notifications of at most MTU - 3 bytes. */
    private fun reply(data: ByteArray, spoilCrc: Boolean = false) {
        val f = le(ByteArray(data.size + 10)).put(0, 0x5A).put(1, 0xA5.toByte()).putShort(2, data.size.toShort())
        data.copyInto(f.array(), 4)
        f.putInt(4 + data.size, crcCalc(f.array().copyOfRange(2, 4 + data.size)) xor if (spoilCrc) 1 else 0)
        f.put(data.size + 8, 0x3C).put(data.size + 9, 0xC3.toByte())
        val gatt = link ?: return
        val chunk = gatt.mtu - 3
        for (i in 0 until f.capacity() step chunk) {
            post(AIR_TIME_MS) { notify(gatt, f.array().copyOfRange(i, minOf(i + chunk, f.capacity()))) }
        }
    }

    private fun notify(gatt: ShadowSensorGatt, value: ByteArray) {
        val tx = gatt.tx ?: return
        if (link !== gatt || SPS_TX !in notifying) return
        tx.value = value
        gatt.gattCallback?.onCharacteristicChanged(gatt.real, tx, value)
    }

    /** A reply takes a BLE round trip: the app's own thread that sent the request goes on meanwhile. */
    private val AIR_TIME_MS = 20L

    private fun post(delayMs: Long = 0, r: () -> Unit) { Handler(Looper.getMainLooper()).postDelayed(r, delayMs) }

    private fun le(b: ByteArray) = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN)
}

/** Small real PNG pictures of different sizes (stubs/snapshots/, a few hundred bytes to a few KB), by file name. */
val PICTURES: List<ByteArray> by lazy { File("stubs/snapshots").listFiles()!!.sortedBy { it.name }.map { it.readBytes() } }
