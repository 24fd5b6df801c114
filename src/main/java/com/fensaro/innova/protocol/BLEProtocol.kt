/*
 * Builds command frames for a detector reached over a BLE serial service, writes them to one
 * characteristic and turns the notified replies into fields and observer events. Every request
 * method sends the same frame shape: two start bytes, a two-byte length, the command and its
 * payload, four CRC bytes and two end bytes. Before writing, each request method stores its
 * command number in the private command field. The listener passes every characteristic change to
 * decodeResp, which picks the parser from that stored command (and from packetIndex for
 * multi-packet replies), resets command to 0 and notifies observers with a string or a length.
 * Replies are matched only through the stored command, so a request sent before the previous reply
 * arrives makes that reply be parsed as the newer command's. A device must be set, through the
 * constructor or initNewDevice, before any request or register call, since these dereference it
 * with !!.
 */
package com.fensaro.innova.protocol

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.widget.TextView
import com.fensaro.innova.bluetooth.ConnectionEventListener
import com.fensaro.innova.bluetooth.ConnectionManager
import com.fensaro.innova.bluetooth.toHexString
import com.fensaro.innova.protocol.structures.FIRMWARE_PACKET_ERROR_DATASIZE
import com.fensaro.innova.protocol.structures.FIRMWARE_PACKET_ERROR_PACKNUMBER
import com.fensaro.innova.protocol.structures.FIRMWARE_PACKET_NO_ERRORS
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
import com.fensaro.innova.protocol.structures.Innova_Family
import com.fensaro.innova.protocol.structures.test.DetectionRecordWA
import com.fensaro.innova.protocol.utils.FirmwareUtils
import com.fensaro.innova.protocol.utils.NumericFunction
import com.fensaro.innova.protocol.utils.NumericFunction.constrainedCopy
import com.fensaro.innova.protocol.utils.ReadFunction
import com.fensaro.innova.protocol.utils.WriteFunction
import com.fensaro.innova.utils.EventDispatcher
import com.fensaro.innova.utils.Global
import com.fensaro.innova.utils.crcCalc
import com.fensaro.innova.utils.longToBytes
import java.util.Observable
import java.util.UUID

@OptIn(ExperimentalUnsignedTypes::class)
class BLEProtocol(device : BluetoothDevice?): Observable(){
    /**
     * Result of typeDetector, derived from the type byte the detector reports in its replies.
     */
    enum class Detector {NONE, INNOVA_INDOOR, INNOVA_OUTDOOR}

    /**
     * Counts packets already received for a multi-packet reply (commands 2 and 23); decodeResp
     * sets it back to 0 once the frame is complete, and minRespSize also reads it for command 23.
     */
    private var packetIndex = 0
    /**
     * Command number of the request whose reply is awaited; at 0 no branch of decodeResp matches,
     * so multi-byte notifications are ignored.
     */
    private var command : Byte = 0
    /**
     * Reassembly area for the two-packet reply to command 2: the first packet lands at offset 0
     * and the second at offset 244.
     */
    private var resp = ByteArray(512)

    /**
     * Overwritten from byte 4 of the replies to commands 1, 3, 5, 8, 9 and 11, with version and
     * mVersion taken from bytes 5 and 6 of the same replies; until then these defaults make
     * typeDetector report INNOVA_OUTDOOR.
     */
    var type : Byte = INNOVA_OUTDOOR_RS_OWA_ID.toByte()
    var version : Byte = 2
    var mVersion : Byte = 5

    /**
     * Six 32-bit values from the command 6 reply, read from offsets 4, 8, 12, 16, 20 and 24.
     */
    var dimensionSnap = UIntArray(6)
    /**
     * Payload length read from offset 2 of the first reply packet to commands 7 and 23; observers
     * receive it as a UShort when the read ends.
     */
    var dimenData : UShort = 0u
    /**
     * Bytes of the command 23 reply received so far, compared against dimenData + 10 to detect the
     * end of the frame.
     */
    var byteRead = 0
    /**
     * Programming data: sendProg serialises it with prepareData, and the reply to command 2 is
     * loaded with readData and then validated with checkData. testRecord receives 28 bytes of the
     * command 4 reply.
     */
    var innova = Innova_Family()
    var testRecord = DetectionRecordWA()

    /**
     * Raw snap reply: command 7 copies one packet into this 512-byte array, while command 23
     * replaces it with an array sized to the whole frame.
     */
    var bufferSnap = ByteArray(512)

    // CONSTANTS
    var SPS_SERVER_TX = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb8")
    /**
     * Requests are written to SPS_SERVER_RX. Notifications are enabled on SPS_SERVER_TX and
     * SPS_FLOW_CTRL, and every change on either goes to decodeResp.
     */
    var SPS_SERVER_RX = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cba")
    var SPS_FLOW_CTRL = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb9")

    /**
     * UUIDs with notifications on, kept by onNotificationsEnabled and onNotificationsDisabled; a
     * repeated enable adds a second entry, and each disable removes one entry.
     */
    private val notifyingCharacteristics = mutableListOf<UUID>()

    // CONNECTION MANAGER

    /***************************************************************************************************
    *   CONNECTION EVENT LISTENER SETTINGS
     *   @onConnectionSetupComplete : triggered when connection is established
     *   @onNotificationsEnabled : triggered when notification is enabled
     *   @onNotificationsDisabled : triggered when notification is disabled
     *   @onCharacteristicChanged : triggered when a characteristic changes
     *   @onCharacteristicWrite : triggered when a characteristic is written
     *   @onNotifications : triggered when a notification is received
     *   @onCharacteristicRead : triggered when a characteristic is read
     *   @onMtuChanged : triggered when the MTU is changed
     *   @onDisconnect : triggered when the connection is lost
     * **************************************************************************************************/

    private val connectionEventListener by lazy {
        // Created lazily on first access, so one and the same listener instance is registered and
        // unregistered by init, initNewDevice, register, unregister and closeConnection.
        ConnectionEventListener().apply {
            // In boot mode the flag is cleared before startFirmware is dispatched, so a later
            // setup completion is treated as an ordinary connection.
            onConnectionSetupComplete = {
                if (Global.bootMode) {
                    Global.bootMode = false
                    Global.printDate("SendStartUpdate")
                    EventDispatcher.sendEvent("startFirmware")
                }
            }

            // In boot mode the app-wide dispatcher is told to scan again, from a new thread.
            // Otherwise this object's observers get "disconnected", and any exception thrown by an
            // observer is swallowed.
            onDisconnect = {
                if (Global.bootMode) {
                    Global.printDate("Disconnected")
                    Thread {
                        Global.printDate("SendStartScan")
                        EventDispatcher.sendEvent("startScan")
                    }.start()
                } else {
                    try {sendEvent("disconnected")} catch (e: Exception) {}
                }
            }

            // Notifications, reads and MTU changes are ignored; replies are handled through
            // onCharacteristicChanged.
            onNotifications = { _, _ -> }
            onCharacteristicRead = { _, _ -> }


            // When a debug list exists, each written value is shown as a hex line, added on the
            // debug activity's UI thread because views may only be changed there.
            onCharacteristicWrite = { _, characteristic ->
                if (Global.listDebug != null) {
                    val debugLine = TextView(Global.contextDebug)
                    debugLine.text = "Scrivo ${characteristic.value.toHexString()}\n"
                    Global.debugActivity!!.runOnUiThread {
                        Global.listDebug!!.addView(debugLine)
                    }
                }
            }

            onMtuChanged = { _, _ -> }

            // The reply is decoded before the debug check, so decoding happens whether or not a
            // debug list is present.
            onCharacteristicChanged = {_, characteristic ->
                decodeResp(characteristic.value)

                if (Global.listDebug != null) {
                    val debugLine = TextView(Global.contextDebug)
                    debugLine.text = "Leggo ${characteristic.uuid}\t ${characteristic.value.toHexString()}\n"
                    Global.debugActivity!!.runOnUiThread {
                        Global.listDebug!!.addView(debugLine)
                    }
                }
            }

            onNotificationsEnabled = { _, characteristic ->
                notifyingCharacteristics.add(characteristic.uuid)
            }

            onNotificationsDisabled = { _, characteristic ->
                notifyingCharacteristics.remove(characteristic.uuid)
            }

        }
    }

    /**
     * Target of every write and notification call; set by init or initNewDevice, and read with !!
     * by the request and registration methods.
     */
    private var device: BluetoothDevice? = null

    /**
     * The constructor parameter shadows this property, so the device is stored explicitly. With a
     * null device nothing is registered and the property stays null.
     */
    init {
        if (device != null) {
            ConnectionManager.registerListener(connectionEventListener)
            this.device = device
            ConnectionManager.enableNotifications(device, SPS_FLOW_CTRL)
            ConnectionManager.enableNotifications(device, SPS_SERVER_TX)
        }
    }

    /**
     * java.util.Observable ignores notifyObservers unless setChanged was called first, which is
     * why every overload calls the two together.
     */
    private fun sendEvent(msg : String){
        setChanged()
        notifyObservers(msg)
    }

    private fun sendEvent(content : Int){
        setChanged()
        notifyObservers(content)
    }

    private fun sendEvent(content : UInt){
        setChanged()
        notifyObservers(content)
    }

    private fun sendEvent(content : UShort){
        setChanged()
        notifyObservers(content)
    }

    /**
     * Switches to another device. Notifications on the given device are disabled and the listener
     * is removed, then the connection is opened. After that the listener is registered again, the
     * device is stored and notifications are re-enabled on both characteristics.
     */
    fun initNewDevice( device : BluetoothDevice, context : Context){
        ConnectionManager.disableNotifications(device,SPS_FLOW_CTRL)
        ConnectionManager.disableNotifications(device,SPS_SERVER_TX)

        ConnectionManager.unregisterListener(connectionEventListener)
        ConnectionManager.connect(device, context)
        ConnectionManager.registerListener(connectionEventListener)

        this.device = device
        ConnectionManager.enableNotifications(device, SPS_FLOW_CTRL)
        ConnectionManager.enableNotifications(device, SPS_SERVER_TX)
    }

    /**
     * The six outdoor IDs map to INNOVA_OUTDOOR and the four indoor IDs to INNOVA_INDOOR; any
     * other byte, including 0, gives NONE.
     */
    val typeDetector : Detector get() {
        val outdoorTypes = byteArrayOf( INNOVA_OUTDOOR_WA_ID.toByte(),INNOVA_OUTDOOR_ST_ID.toByte(),INNOVA_OUTDOOR_RS_OST_ID.toByte(),INNOVA_OUTDOOR_RS_OWA_ID.toByte(),INNOVA_OUTDOOR_RS_ST_ID.toByte(),INNOVA_OUTDOOR_RS_WA_ID.toByte() )
        val indoorTypes = byteArrayOf( INNOVA_ID.toByte(),INNOVA_RS_ID.toByte(),INNOVA_HID_ID.toByte(),INNOVA_RS_HID_ID.toByte() )

        if ( outdoorTypes.contains(  this.type ) ) { return Detector.INNOVA_OUTDOOR }
        if ( indoorTypes.contains(   this.type ) ) { return Detector.INNOVA_INDOOR }

        return Detector.NONE
    }

    /**
     * Sends command 1 with a 32-bit code. The length field is 5 (command plus four code bytes), so
     * the frame is 2 + 2 + 1 + 4 + 4 + 2 = 15 bytes. The reply fills type, version and mVersion
     * and raises codeAccepted.
     */
    fun sendCode(code : UInt) {
        // command
        val dataCRC2 = ByteArray( 3 + 4 )
        // The CRC input rebuilds frame bytes 2 to 8 (length, command, code) in a separate array;
        // writeInt32 at offset 3 here matches offset 5 in the frame. A change to the frame needs
        // the same change here, or the CRC will not match.
        dataCRC2[0] = 5
        dataCRC2[1] = 0
        dataCRC2[2] = 1
        WriteFunction.writeInt32( code, dataCRC2, 3 )
        val CRC2 = crcCalc( dataCRC2 ).toLong()
        val CRC2Array = longToBytes( CRC2 )

        val dataToSend = ByteArray(2+2+3+4+4)
        dataToSend[0] = 0x5A
        dataToSend[1] = 0xA5.toByte()
        dataToSend[2] = 5
        dataToSend[3] = 0
        dataToSend[4] = 1
        WriteFunction.writeInt32( code, dataToSend, 5 )
        // The CRC bytes are elements 7, 6, 5 and 4 of longToBytes, in that order; checkCRC reads
        // incoming CRCs with the same reversed indexing, so the two must change together.
        dataToSend[9]  = CRC2Array[7]
        dataToSend[10] = CRC2Array[6]
        dataToSend[11] = CRC2Array[5]
        dataToSend[12] = CRC2Array[4]
        // Every frame ends with 0x3C 0xC3 after the CRC, just as it starts with 0x5A 0xA5.
        dataToSend[13] = 0x3C.toByte()
        dataToSend[14] = 0xC3.toByte()

        // Stored before the write so that a fast reply is already routed to the command 1 branch.
        // codeSent is raised right after writeCharacteristic returns and does not depend on any
        // reply.
        command = 1
        ConnectionManager.writeCharacteristic(device!!, SPS_SERVER_RX, dataToSend )
        sendEvent("codeSent")
    }

    /**
     * Sends command 3 with the 256 bytes from innova.prepareData. Length bytes 1 and 1 give 0x0101
     * = 257, the command plus the data. The frame is 5 header bytes + 256 data + 4 CRC + 2 end =
     * 267 bytes.
     */
    fun sendProg() {
        val dataToSend = ByteArray(2+2+1+256+4+2)
        dataToSend[0] = 0x5A
        dataToSend[1] = 0xA5.toByte()
        dataToSend[2] = 1 // Dimension Data
        dataToSend[3] = 1 // Dimension Data
        dataToSend[4] = 3 // Command
        //Data
        val data = innova.prepareData()
        constrainedCopy( data, 0, dataToSend, 2+2+1, 256   )
        // CRC
        var dataCRC = ByteArray( 2+1+256 )
        // The CRC covers 259 bytes from offset 2: both length bytes, the command and the 256 data
        // bytes. It is written at offsets 261 to 264.
        constrainedCopy( dataToSend, 2, dataCRC, 0, dataCRC.size   )
        val CRC = crcCalc( dataCRC  ).toLong()
        val CRCArray = longToBytes( CRC )
        dataToSend[261] = CRCArray[7]
        dataToSend[262] = CRCArray[6]
        dataToSend[263] = CRCArray[5]
        dataToSend[264] = CRCArray[4]
        dataToSend[265] = 0x3C.toByte()
        dataToSend[266] = 0xC3.toByte()
        // The 267-byte frame goes out as two writes: bytes 0 to 243, then bytes 244 to 266 (244 +
        // 23 = 267).
        val p1 = ByteArray(244)
        constrainedCopy( dataToSend, 0, p1, 0, 244 )
        val p2 = ByteArray(23)
        constrainedCopy( dataToSend, 244, p2, 0, 23 )
        // The reply refreshes type, version and mVersion and raises progSent.
        command = 3
        ConnectionManager.writeCharacteristic(device!!, SPS_SERVER_RX, p1)
        ConnectionManager.writeCharacteristic(device!!, SPS_SERVER_RX, p2)
    }

    /**
     * Requests the detector's programming data with command 2, in an 11-byte frame with length 1
     * and no payload. The CRC field comes from crcCalc of an empty array, so every payload-free
     * request here sends the same four CRC bytes.
     */
    fun receiveProg() {
        val CRCArray = ByteArray(0)
        val CRCArrayRev = longToBytes ( crcCalc(CRCArray).toLong())
        val dataToSend = ByteArray(2+2+1+4+2)
        dataToSend[0] = 0x5A
        dataToSend[1] = 0xA5.toByte()
        dataToSend[2] = 1 // Dimension Data
        dataToSend[3] = 0 // Dimension Data
        dataToSend[4] = 2 // Command
        dataToSend[5]  = CRCArrayRev[7]
        dataToSend[6] = CRCArrayRev[6]
        dataToSend[7] = CRCArrayRev[5]
        dataToSend[8] = CRCArrayRev[4]
        dataToSend[9] = 0x3C.toByte()
        dataToSend[10] = 0xC3.toByte()
        // decodeResp collects the reply over two notifications using packetIndex.
        command = 2
        ConnectionManager.writeCharacteristic(device!!, SPS_SERVER_RX, dataToSend)
    }

    /**
     * Command 4 asks for test values; decodeResp copies 28 bytes from offset 4 of the reply into
     * testRecord and raises testValuesReceived.
     */
    fun requestTest() {
        val CRCArray = ByteArray(0)
        val CRCArrayRev = longToBytes ( crcCalc(CRCArray).toLong())
        val dataToSend = ByteArray(2+2+1+4+2)
        dataToSend[0] = 0x5A
        dataToSend[1] = 0xA5.toByte()
        dataToSend[2] = 1 // Dimension Data
        dataToSend[3] = 0 // Dimension Data
        dataToSend[4] = 4 // Command
        dataToSend[5]  = CRCArrayRev[7]
        dataToSend[6] = CRCArrayRev[6]
        dataToSend[7] = CRCArrayRev[5]
        dataToSend[8] = CRCArrayRev[4]
        dataToSend[9] = 0x3C.toByte()
        dataToSend[10] = 0xC3.toByte()
        command = 4
        ConnectionManager.writeCharacteristic(device!!, SPS_SERVER_RX, dataToSend)
    }

    /**
     * Command 5; the reply refreshes type, version and mVersion and raises snapRequested.
     */
    fun requestSnap() {
        val CRCArray = ByteArray(0)
        val CRCArrayRev = longToBytes ( crcCalc(CRCArray).toLong())
        val dataToSend = ByteArray(2+2+1+4+2)
        dataToSend[0] = 0x5A
        dataToSend[1] = 0xA5.toByte()
        dataToSend[2] = 1 // Dimension Data
        dataToSend[3] = 0 // Dimension Data
        dataToSend[4] = 5 // Command
        dataToSend[5]  = CRCArrayRev[7]
        dataToSend[6] = CRCArrayRev[6]
        dataToSend[7] = CRCArrayRev[5]
        dataToSend[8] = CRCArrayRev[4]
        dataToSend[9] = 0x3C.toByte()
        dataToSend[10] = 0xC3.toByte()
        command = 5
        ConnectionManager.writeCharacteristic(device!!, SPS_SERVER_RX, dataToSend)
    }

    /**
     * Command 6; the reply fills the six dimensionSnap entries and raises snapsAcquired.
     */
    fun stateSnap() {
        val CRCArray = ByteArray(0)
        val CRCArrayRev = longToBytes ( crcCalc(CRCArray).toLong())
        val dataToSend = ByteArray(2+2+1+4+2)
        dataToSend[0] = 0x5A
        dataToSend[1] = 0xA5.toByte()
        dataToSend[2] = 1 // Dimension Data
        dataToSend[3] = 0 // Dimension Data
        dataToSend[4] = 6 // Command
        dataToSend[5]  = CRCArrayRev[7]
        dataToSend[6] = CRCArrayRev[6]
        dataToSend[7] = CRCArrayRev[5]
        dataToSend[8] = CRCArrayRev[4]
        dataToSend[9] = 0x3C.toByte()
        dataToSend[10] = 0xC3.toByte()
        command = 6
        ConnectionManager.writeCharacteristic(device!!, SPS_SERVER_RX, dataToSend)
    }

    /**
     * Deletes the snap at the given index with command 8. Length 5 covers the command plus the
     * four index bytes produced by int322Bytes at offsets 5 to 8. The CRC covers bytes 2 to 8, and
     * the trailer is placed from the end (15 - 6 = 9 is the first CRC byte).
     */
    fun deleteSnap( index : UInt ) {
        val indexBytes=NumericFunction.uByteArrayToByteArray(NumericFunction.int322Bytes(index))
        val dataToSend = ByteArray(2+2+3+4+4)
        dataToSend[0] = 0x5A
        dataToSend[1] = 0xA5.toByte()
        dataToSend[2] = 5 // Dimension Data
        dataToSend[3] = 0 // Dimension Data
        dataToSend[4] = 8 // Command
        constrainedCopy (indexBytes, 0, dataToSend, 5, 4 )
        val dataCRC2 = ByteArray( 3+4 )
        constrainedCopy( dataToSend, 2, dataCRC2, 0, dataCRC2.size)
        val CRC2 = crcCalc( dataCRC2 ).toLong()
        val CRC2Array = longToBytes( CRC2 )
        dataToSend[dataToSend.size-6] = CRC2Array[7]
        dataToSend[dataToSend.size-5] = CRC2Array[6]
        dataToSend[dataToSend.size-4] = CRC2Array[5]
        dataToSend[dataToSend.size-3] = CRC2Array[4]
        dataToSend[dataToSend.size-2] = 0x3C.toByte()
        dataToSend[dataToSend.size-1] = 0xC3.toByte()
        command = 8
        ConnectionManager.writeCharacteristic(device!!, SPS_SERVER_RX, dataToSend)
    }

    /**
     * Command 9 with no payload; the reply refreshes type, version and mVersion and raises
     * allSnapsDeleted.
     */
    fun deleteAllSnaps() {
        val CRCArray = ByteArray(0)
        val CRCArrayRev = longToBytes ( crcCalc(CRCArray).toLong())
        val dataToSend = ByteArray(2+2+1+4+2)
        dataToSend[0] = 0x5A
        dataToSend[1] = 0xA5.toByte()
        dataToSend[2] = 1 // Dimension Data
        dataToSend[3] = 0 // Dimension Data
        dataToSend[4] = 9 // Command
        dataToSend[5]  = CRCArrayRev[7]
        dataToSend[6] = CRCArrayRev[6]
        dataToSend[7] = CRCArrayRev[5]
        dataToSend[8] = CRCArrayRev[4]
        dataToSend[9] = 0x3C.toByte()
        dataToSend[10] = 0xC3.toByte()
        command = 9
        ConnectionManager.writeCharacteristic(device!!, SPS_SERVER_RX, dataToSend)
    }


    // LETTURA SNAP (COMANDO 7): indice snap, posizione, dimensione
    fun readSnap( index : UInt, position : UInt, dimension : UInt ) {
        // Length 13 is the command plus index, position and dimension, four bytes each at offsets
        // 5, 9 and 13. The CRC covers the 15 bytes from offset 2 through 16 and sits at 17 to 20
        // of the 23-byte frame. decodeResp reads the reply as one packet of at least 10 bytes.
        val dataToSend = ByteArray(2+2+3+4+4+4+4)
        dataToSend[0] = 0x5A
        dataToSend[1] = 0xA5.toByte()
        dataToSend[2] = 13 // Dimension Data
        dataToSend[3] = 0 // Dimension Data
        dataToSend[4] = 7 // Command
        constrainedCopy (NumericFunction.uByteArrayToByteArray(NumericFunction.int322Bytes(index)), 0, dataToSend, 5, 4 )
        constrainedCopy (NumericFunction.uByteArrayToByteArray(NumericFunction.int322Bytes(position)), 0, dataToSend, 9, 4 )
        constrainedCopy (NumericFunction.uByteArrayToByteArray(NumericFunction.int322Bytes(dimension)), 0, dataToSend, 13, 4 )
        val dataCRC2 = ByteArray( 2+13 )
        constrainedCopy( dataToSend, 2, dataCRC2, 0, dataCRC2.size)
        val CRC2 = crcCalc( dataCRC2 ).toLong()
        val CRC2Array = longToBytes( CRC2 )
        dataToSend[dataToSend.size-6] = CRC2Array[7]
        dataToSend[dataToSend.size-5] = CRC2Array[6]
        dataToSend[dataToSend.size-4] = CRC2Array[5]
        dataToSend[dataToSend.size-3] = CRC2Array[4]
        dataToSend[dataToSend.size-2] = 0x3C.toByte()
        dataToSend[dataToSend.size-1] = 0xC3.toByte()
        command = 7
        ConnectionManager.writeCharacteristic(device!!, SPS_SERVER_RX, dataToSend)
    }

    // Same request as readSnap, the response arrives in several packets
    fun readSnapBig( index : UInt, position : UInt, dimension : UInt ) {
        // The bytes on the wire match readSnap, including command 7; only the locally stored 23
        // differs, and it makes decodeResp assemble the reply across several notifications.
        val dataToSend = ByteArray(2+2+3+4+4+4+4)
        dataToSend[0] = 0x5A
        dataToSend[1] = 0xA5.toByte()
        dataToSend[2] = 13 // Dimension Data
        dataToSend[3] = 0 // Dimension Data
        dataToSend[4] = 7 // Command
        constrainedCopy (NumericFunction.uByteArrayToByteArray(NumericFunction.int322Bytes(index)), 0, dataToSend, 5, 4 )
        constrainedCopy (NumericFunction.uByteArrayToByteArray(NumericFunction.int322Bytes(position)), 0, dataToSend, 9, 4 )
        constrainedCopy (NumericFunction.uByteArrayToByteArray(NumericFunction.int322Bytes(dimension)), 0, dataToSend, 13, 4 )
        val dataCRC2 = ByteArray( 2+13 )
        constrainedCopy( dataToSend, 2, dataCRC2, 0, dataCRC2.size)
        val CRC2 = crcCalc( dataCRC2 ).toLong()
        val CRC2Array = longToBytes( CRC2 )
        dataToSend[dataToSend.size-6] = CRC2Array[7]
        dataToSend[dataToSend.size-5] = CRC2Array[6]
        dataToSend[dataToSend.size-4] = CRC2Array[5]
        dataToSend[dataToSend.size-3] = CRC2Array[4]
        dataToSend[dataToSend.size-2] = 0x3C.toByte()
        dataToSend[dataToSend.size-1] = 0xC3.toByte()
        command = 23
        ConnectionManager.writeCharacteristic(device!!, SPS_SERVER_RX, dataToSend)
    }


    // UPGRADE FIRMWARE
    fun upgradeFirmwareOutdoor( bufferToSend : ByteArray) {
        // The length field is bufferToSend.size as 16 bits, so sizes above 65535 wrap. The buffer
        // follows from offset 4, and the CRC covers the length bytes plus the buffer. Example: a
        // 100-byte buffer gives a 110-byte frame with the CRC at 104 to 107. No command byte is
        // added; the buffer is framed as given.
        val dataToSend = ByteArray(2+2+bufferToSend.size+4+2)
        dataToSend[0] = 0x5A
        dataToSend[1] = 0xA5.toByte()
        constrainedCopy (NumericFunction.uByteArrayToByteArray(NumericFunction.int162Bytes(bufferToSend.size.toUShort())), 0, dataToSend, 2, 2 )
        constrainedCopy(bufferToSend, 0, dataToSend, 4, bufferToSend.size )
        // CRC
        val dataCRC = ByteArray( 2+bufferToSend.size )
        constrainedCopy( dataToSend, 2, dataCRC, 0, dataCRC.size)
        val CRC = crcCalc( dataCRC ).toLong()
        val CRCArray = longToBytes( CRC )
        dataToSend[dataToSend.size-6] = CRCArray[7]
        dataToSend[dataToSend.size-5] = CRCArray[6]
        dataToSend[dataToSend.size-4] = CRCArray[5]
        dataToSend[dataToSend.size-3] = CRCArray[4]
        dataToSend[dataToSend.size-2] = 0x3C.toByte()
        dataToSend[dataToSend.size-1] = 0xC3.toByte()
        // Send
        command = 10
        ConnectionManager.writeCharacteristic(device!!, SPS_SERVER_RX, dataToSend)
    }

    // UPGRADE FIRMWARE
    fun upgradeFirmwareRequestErrors( bufferToSend : ByteArray) {
        // Framing matches upgradeFirmwareOutdoor. The local command 28 makes any reply longer than
        // one byte raise requestErrors.
        val dataToSend = ByteArray(2+2+bufferToSend.size+4+2)
        dataToSend[0] = 0x5A
        dataToSend[1] = 0xA5.toByte()
        constrainedCopy (NumericFunction.uByteArrayToByteArray(NumericFunction.int162Bytes(bufferToSend.size.toUShort())), 0, dataToSend, 2, 2 )
        constrainedCopy(bufferToSend, 0, dataToSend, 4, bufferToSend.size )
        // CRC
        val dataCRC = ByteArray( 2+bufferToSend.size )
        constrainedCopy( dataToSend, 2, dataCRC, 0, dataCRC.size)
        val CRC = crcCalc( dataCRC ).toLong()
        val CRCArray = longToBytes( CRC )
        dataToSend[dataToSend.size-6] = CRCArray[7]
        dataToSend[dataToSend.size-5] = CRCArray[6]
        dataToSend[dataToSend.size-4] = CRCArray[5]
        dataToSend[dataToSend.size-3] = CRCArray[4]
        dataToSend[dataToSend.size-2] = 0x3C.toByte()
        dataToSend[dataToSend.size-1] = 0xC3.toByte()
        // Send
        command = 28
        ConnectionManager.writeCharacteristic(device!!, SPS_SERVER_RX, dataToSend)
    }

    // UPGRADE FIRMWARE
    fun upgradeFirmwareRestart( bufferToSend : ByteArray) {
        // Framing matches upgradeFirmwareOutdoor. The local command 27 makes any reply longer than
        // one byte raise restarted.
        val dataToSend = ByteArray(2+2+bufferToSend.size+4+2)
        dataToSend[0] = 0x5A
        dataToSend[1] = 0xA5.toByte()
        constrainedCopy (NumericFunction.uByteArrayToByteArray(NumericFunction.int162Bytes(bufferToSend.size.toUShort())), 0, dataToSend, 2, 2 )
        constrainedCopy(bufferToSend, 0, dataToSend, 4, bufferToSend.size )
        // CRC
        val dataCRC = ByteArray( 2+bufferToSend.size )
        constrainedCopy( dataToSend, 2, dataCRC, 0, dataCRC.size)
        val CRC = crcCalc( dataCRC ).toLong()
        val CRCArray = longToBytes( CRC )
        dataToSend[dataToSend.size-6] = CRCArray[7]
        dataToSend[dataToSend.size-5] = CRCArray[6]
        dataToSend[dataToSend.size-4] = CRCArray[5]
        dataToSend[dataToSend.size-3] = CRCArray[4]
        dataToSend[dataToSend.size-2] = 0x3C.toByte()
        dataToSend[dataToSend.size-1] = 0xC3.toByte()
        // Send
        command = 27
        ConnectionManager.writeCharacteristic(device!!, SPS_SERVER_RX, dataToSend)
    }


    // INDOOR: Request Data
    fun sendDataRequestIndoor() {
        // Length 2 covers the stream number and the command. The stream number is read from
        // FirmwareUtils and then advanced, so each request carries the next value. The CRC covers
        // the 4 bytes from offset 2, giving a 12-byte frame.
        val commandIndoor = 249   // 0xF9
        val dataToSend = ByteArray(2+2+2+4+2)
        dataToSend[0] = 0x5A
        dataToSend[1] = 0xA5.toByte()
        dataToSend[2] = 2 // Dimension Data
        dataToSend[3] = 0 // Dimension Data
        dataToSend[4] = FirmwareUtils.streamNumber.value // Stream number
        FirmwareUtils.streamNumber.increment()
        dataToSend[5] = commandIndoor.toByte() // Command
        // CRC over dimension, stream number and command
        val dataCRC2 = ByteArray( 4 )
        constrainedCopy( dataToSend, 2, dataCRC2, 0, dataCRC2.size )
        val CRC2 = crcCalc( dataCRC2 ).toLong()
        val CRC2Array = longToBytes( CRC2 )
        dataToSend[6]  = CRC2Array[7]
        dataToSend[7] = CRC2Array[6]
        dataToSend[8] = CRC2Array[5]
        dataToSend[9] = CRC2Array[4]
        dataToSend[10] = 0x3C.toByte()
        dataToSend[11] = 0xC3.toByte()

        // 249 becomes a negative signed byte, which is why decodeResp matches it with
        // 0xf9.toByte() and why minRespSize gives it the default 0. isCorruptedSent follows the
        // write directly.
        command = commandIndoor.toByte()
        ConnectionManager.writeCharacteristic(device!!, SPS_SERVER_RX, dataToSend )
        sendEvent("isCorruptedSent")
    }


    // DISCONNETTIRE DISPOSITIVO
    fun disconnect() {
        // Command 11 with no payload; the reply refreshes type, version and mVersion and raises
        // disconnectedByMe. The BLE link itself is closed only by closeConnection.
        val CRCArray = ByteArray(0)
        val CRCArrayRev = longToBytes ( crcCalc(CRCArray).toLong())
        val dataToSend = ByteArray(2+2+1+4+2)
        dataToSend[0] = 0x5A
        dataToSend[1] = 0xA5.toByte()
        dataToSend[2] = 1 // Dimension Data
        dataToSend[3] = 0 // Dimension Data
        dataToSend[4] = 11 // Command
        dataToSend[5]  = CRCArrayRev[7]
        dataToSend[6] = CRCArrayRev[6]
        dataToSend[7] = CRCArrayRev[5]
        dataToSend[8] = CRCArrayRev[4]
        dataToSend[9] = 0x3C.toByte()
        dataToSend[10] = 0xC3.toByte()
        command = 11
        ConnectionManager.writeCharacteristic(device!!, SPS_SERVER_RX, dataToSend)
    }


    /**
     * *****************************************************************************************************
     *  DECODE RESPONSE FROM CHARACTERISTIC CHANGE
     *  *****************************************************************************************************
     */


    fun decodeResp(buffer : ByteArray) {
        // Buffers of two or more bytes are full replies parsed by the stored command. Shorter
        // buffers are one-byte status codes, handled only while command is 10. A reply shorter
        // than minRespSize is dropped and command stays set, so the next notification is tried
        // against the same command.
        if ( buffer.size > 1) {
            if ( buffer.size < minRespSize(command) ) return
            when ( command ) {
                1.toByte() -> {
                    /** Receive Response from send CODE **/
                    type = buffer[4]
                    version = buffer[5]
                    mVersion = buffer[6]
                    command = 0
                    sendEvent("codeAccepted")
                }
                2.toByte() -> {
                    /** Receive Response from `request prog` **/
                    when ( packetIndex ) {
                        0 -> {
                            constrainedCopy(buffer, 0, resp, 0, buffer.size)
                            packetIndex++
                        }
                        1 -> {
                            constrainedCopy(buffer, 0, resp, 244, buffer.size)
                            val data = ByteArray(256)
                            constrainedCopy(resp, 4, data, 0, 256)
                            packetIndex = 0
                            command = 0
                            val frame = resp.copyOf(244 + buffer.size)
                            if (checkCRC(frame, extractCRC(frame))) {
                                innova.readData(data)
                                if (innova.checkData()) sendEvent("progReceived")
                                else sendEvent("wrongData")
                            } else {
                                sendEvent("wrongCommunication")
                            }
                        }
                    }
                }
                3.toByte() -> {
                    /** Receive Response from `send prog` **/
                    type = buffer[4]
                    version = buffer[5]
                    mVersion = buffer[6]
                    command = 0
                    sendEvent("progSent")
                }
                4.toByte() -> {
                    /** Receive Response from `receive test`**/
                    command = 0
                    val testBuffer = ByteArray(28)
                    constrainedCopy(buffer, 4, testBuffer, 0, 28)
                    testRecord.readData(testBuffer)
                    sendEvent("testValuesReceived")
                }
                5.toByte() -> {
                    /** Receive response `request snap` **/
                    type = buffer[4]
                    version = buffer[5]
                    mVersion = buffer[6]
                    command = 0
                    sendEvent("snapRequested")
                }
                6.toByte() -> {
                    /** Receive response 'snap state' **/
                    for (i in 4 until 28 step 4) {
                        ReadFunction.readInt32(buffer, i)
                        dimensionSnap[i / 4 - 1] = ReadFunction.readInt32(buffer, i)
                    }
                    command = 0
                    sendEvent("snapsAcquired")
                }
                7.toByte() -> {
                    /** Receive response 'read snap' **/
                    if (packetIndex == 0) {
                        dimenData = ReadFunction.readInt16(buffer, 2)
                        constrainedCopy(buffer, 0, bufferSnap, 0, buffer.size)
                        command = 0
                        packetIndex = 0
                        sendEvent(dimenData)
                    }
                }
                23.toByte() -> {
                    /** Receive response 'read snap' **/
                    when ( packetIndex ) {
                        0 -> {
                            dimenData = ReadFunction.readInt16(buffer, 2)
                            bufferSnap = ByteArray(dimenData.toInt() + 10)
                            constrainedCopy(buffer, 0, bufferSnap, 0, buffer.size)
                            byteRead = buffer.size
                            packetIndex++
                            if (byteRead >= dimenData.toInt() + 10) { command = 0; packetIndex = 0; sendEvent(dimenData) }
                        }
                        1 -> {
                            var offset = byteRead
                            byteRead += buffer.size
                            // The copy is clamped to the space left in bufferSnap; bytes past
                            // dimenData + 10 still count in byteRead but are not stored.
                            val toCopy = minOf(buffer.size, bufferSnap.size - offset)
                            if (toCopy > 0) constrainedCopy(buffer, 0, bufferSnap, offset, toCopy)
                            if ( byteRead.toUInt() >= dimenData.toUInt()+ 10u) {
                                command = 0
                                packetIndex = 0
                                sendEvent(dimenData)
                            }
                        }
                    }
                }
                8.toByte() -> {
                    /** Receive Response from `delete snap` **/
                    type = buffer[4]
                    version = buffer[5]
                    mVersion = buffer[6]
                    command = 0
                    sendEvent("snapDeleted")
                }
                9.toByte() -> {
                    /** Receive Response from `delete all snaps` **/
                    type = buffer[4]
                    version = buffer[5]
                    mVersion = buffer[6]
                    command = 0
                    sendEvent("allSnapsDeleted")
                }
                10.toByte() -> {
                    /** Receive Response from `Update Firmware` outdoor **/
                    when (buffer[4]) {
                        FIRMWARE_PACKET_NO_ERRORS.toByte() -> sendEvent("noErrors")
                        FIRMWARE_PACKET_ERROR_DATASIZE.toByte() -> sendEvent("errorDataSize")
                        FIRMWARE_PACKET_ERROR_PACKNUMBER.toByte() -> sendEvent("errorPackNumber")
                        INNOVA_ID.toByte(), INNOVA_RS_ID.toByte(), INNOVA_HID_ID.toByte(), INNOVA_RS_HID_ID.toByte() -> sendEvent("bootMode")
                    }
                }
                11.toByte() -> {
                    type = buffer[4]
                    version = buffer[5]
                    mVersion = buffer[6]
                    command = 0
                    sendEvent("disconnectedByMe")
                }
                28.toByte() -> {
                    command = 0
                    sendEvent("requestErrors")
                }
                27.toByte() -> {
                    command = 0
                    sendEvent("restarted")
                }
                0xf9.toByte() -> {
                    command = 0
                    // Only a 17-byte reply raises isCorrupted; any other length just clears
                    // command.
                    when (buffer.size) {
                        17 -> sendEvent("isCorrupted")
                    }
                }
            }
        } else {
            // toUByte keeps command values above 127 positive for the comparison. In the command
            // 10 branch, byte 1 means continue, byte 2 means stop, and the firmware status
            // constants map to their events; any other byte is ignored.
            when ( command.toUByte().toInt() ) {
                10 -> {
                    when ( buffer[0] ) {
                        0x01.toByte() -> sendEvent("continue")
                        0x02.toByte() -> sendEvent("stop")
                        FIRMWARE_PACKET_NO_ERRORS.toByte() -> sendEvent("noErrors")
                        FIRMWARE_PACKET_ERROR_DATASIZE.toByte() -> sendEvent("errorDataSize")
                        FIRMWARE_PACKET_ERROR_PACKNUMBER.toByte() -> sendEvent("errorPackNumber")
                    }
                }
            }
        }
    }

    /**
     * 7 covers replies read at bytes 4 to 6, 5 the firmware status at byte 4, 28 the six 32-bit
     * values, and 10 a snap packet. The first command 23 packet needs 4 bytes so readInt16 at
     * offset 2 has its two bytes. Later packets and every other command accept any size.
     */
    private fun minRespSize( cmd : Byte ) : Int = when ( cmd ) {
        1.toByte(), 3.toByte(), 5.toByte(), 8.toByte(), 9.toByte(), 11.toByte() -> 7
        10.toByte() -> 5
        6.toByte() -> 28
        7.toByte() -> 10
        23.toByte() -> if (packetIndex == 0) 4 else 0
        else -> 0
    }

    /***************************************************************************************************
    *   CRC FUNCTIONS
    * **************************************************************************************************/

    private fun checkCRC( bufferToChek : ByteArray, crc : ByteArray) : Boolean {
        // Recomputes the CRC over bytes 2 to size - 7, skipping the start bytes, the CRC and the
        // end bytes, and compares crc[i] with crcCalculated[7 - i]. Example: a 267-byte frame
        // gives 259 checked bytes. Frames shorter than 8 bytes give a negative array size; that
        // exception is caught and the check returns false.
        try {
            val dataCRC = ByteArray(bufferToChek.size-2 - 6)
            constrainedCopy(bufferToChek, 2, dataCRC, 0, bufferToChek.size-2 - 6 )
            val crcCalculated = longToBytes(crcCalc(dataCRC).toLong())
            for ( i in 0 until 4 ) { if (crc[i] != crcCalculated[7 - i]) return false }
            return true
        } catch (e:Exception) { return false }
    }

    /**
     * Returns the four bytes at size - 6 to size - 3. For buffers shorter than 6 bytes the first
     * index is already negative, the exception ends the loop and all four bytes stay 0.
     */
    private fun extractCRC( buffer : ByteArray ) : ByteArray {
        val crc = ByteArray(4)
        for ( i in 0 until 4 )
            crc[i] = 0
        for ( i in 0 until 4 )
            try {
                crc[i] = buffer[buffer.size-6+i]
            } catch (e:Throwable) {
                break
            }
        return crc
    }


    /**
     * Reattaches the listener and notifications to the stored device, for example after
     * unregister; throws NullPointerException when no device was ever set.
     */
    fun register() {
        ConnectionManager.registerListener(connectionEventListener)
        ConnectionManager.enableNotifications(this.device!!, SPS_FLOW_CTRL)
        ConnectionManager.enableNotifications(this.device!!, SPS_SERVER_TX)
    }


    /**
     * Undoes register: notifications are turned off first, then the listener is removed. The
     * connection stays open.
     */
    fun unregister(){
        ConnectionManager.disableNotifications(this.device!!, SPS_FLOW_CTRL)
        ConnectionManager.disableNotifications(this.device!!, SPS_SERVER_TX)
        ConnectionManager.unregisterListener(connectionEventListener)
    }

    /**
     * Does what unregister does, then tears down the connection to the stored device.
     */
    fun closeConnection(){
        ConnectionManager.disableNotifications(this.device!!, SPS_FLOW_CTRL)
        ConnectionManager.disableNotifications(this.device!!, SPS_SERVER_TX)
        ConnectionManager.unregisterListener(connectionEventListener)
        ConnectionManager.teardownConnection(this.device!!)
    }

}
