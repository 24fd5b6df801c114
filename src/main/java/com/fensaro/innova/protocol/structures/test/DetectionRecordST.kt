/*
 * Converts a detection record to and from a fixed 10-byte array. It holds four 16-bit values at
 * offsets 0, 2, 4 and 6, then two single bytes at 8 and 9. readData and prepareData use the same
 * offsets, so a record survives a round trip.
 */
package com.fensaro.innova.protocol.structures.test

import com.fensaro.innova.protocol.utils.ReadFunction
import com.fensaro.innova.protocol.utils.WriteFunction

class DetectionRecordST {

    var distance_target_move: UShort = 0u
    var signal_target_move: UShort = 0u

    var distance_target_static: UShort = 0u
    var signal_target_static: UShort = 0u

    var inibition: Byte = 0
    var num_tracking: Byte = 0

    /**
     * Needs at least 10 bytes, or the read of index 9 fails; any bytes past index 9 are ignored.
     */
    fun readData(buff: ByteArray) {

        distance_target_move = ReadFunction.readInt16(buff, 0);
        signal_target_move = ReadFunction.readInt16(buff, 2);
        distance_target_static = ReadFunction.readInt16(buff, 4);
        signal_target_static = ReadFunction.readInt16(buff, 6);
        inibition = buff[8];
        num_tracking = buff[9];
    }


    fun prepareData() : ByteArray {
        var pBuff = ByteArray(10);
        WriteFunction.writeInt16(distance_target_move, pBuff, 0);
        WriteFunction.writeInt16(signal_target_move, pBuff, 2);
        WriteFunction.writeInt16(distance_target_static, pBuff, 4);
        WriteFunction.writeInt16(signal_target_static, pBuff, 6);
        pBuff[8] = inibition;
        pBuff[9] = num_tracking;
        return pBuff;
    }
}
