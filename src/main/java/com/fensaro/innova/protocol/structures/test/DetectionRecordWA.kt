/*
 * Converts a 28-byte detection record to and from fields: four single bytes, two nested 8-byte
 * target records at offsets 4 and 12, and two 32-bit values at 20 and 24. readData cuts each
 * nested block out of the buffer and hands it to that record's own readData. prepareData writes
 * the nested arrays back at the same offsets.
 */
package com.fensaro.innova.protocol.structures.test

import com.fensaro.innova.protocol.utils.ReadFunction
import com.fensaro.innova.protocol.utils.WriteFunction

class DetectionRecordWA {


    var activation_state : Boolean = false
    var num_trackers : Byte = 0

    var inibition: Byte = 0
    var num_tracking : Byte = 0

    var tracking_now = Tracked_target_structure()
    var tracking_start = Tracked_target_structure()

    var time_tracking_start: UInt = 0u
    var time_tracking_now: UInt = 0u

    fun readData (buff: ByteArray) {

        // Only a byte of exactly 1 reads as true, so a stored 2 reads as false and prepareData
        // writes it back as 0.
        activation_state = buff[0].toInt() == 1;
        num_trackers = buff[1];
        inibition = buff[2];
        num_tracking = buff[3];
        tracking_now.readData(ReadFunction.readPartOfByteArray(buff, 4, 8));

        tracking_start.readData(ReadFunction.readPartOfByteArray(buff, 12, 8));
        time_tracking_start = ReadFunction.readInt32(buff, 20);
        time_tracking_now = ReadFunction.readInt32(buff, 24);
    }

    fun prepareData() : ByteArray {
        // Record layout ends with the 4-byte value at offset 24
        var buffer = ByteArray(28);

        buffer[0] = if (activation_state) 1 else 0;
        buffer[1] = num_trackers;
        buffer[2] = inibition;
        buffer[3] = num_tracking;

        WriteFunction.writeIntoByteArray(tracking_now.prepareData(), 0, buffer, 4, 8);
        WriteFunction.writeIntoByteArray(tracking_start.prepareData(), 0, buffer, 12, 8);
        WriteFunction.writeInt32(time_tracking_start, buffer, 20);
        WriteFunction.writeInt32(time_tracking_now, buffer, 24);

        return buffer;
    }
}
