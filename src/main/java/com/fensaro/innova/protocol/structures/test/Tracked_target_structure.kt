/*
 * Converts an 8-byte target record to and from an array: four 16-bit values at offsets 0, 2, 4 and
 * 6. DetectionRecordWA embeds two of these records.
 */
package com.fensaro.innova.protocol.structures.test

import com.fensaro.innova.protocol.utils.ReadFunction
import com.fensaro.innova.protocol.utils.WriteFunction

class Tracked_target_structure {

    var distance: UShort = 0u;
    var speed: Short = 0;
    var angle: Short = 0;
    var magnitude: UShort = 0u;

    fun readData(datosBuff: ByteArray) {

        distance = ReadFunction.readInt16(datosBuff, 0);
        // The 16 bits are reinterpreted as signed, so a raw 0xFFFF becomes -1 rather than 65535.
        speed = ReadFunction.readInt16(datosBuff, 2).toShort();
        angle = ReadFunction.readInt16(datosBuff, 4).toShort();
        magnitude = ReadFunction.readInt16(datosBuff, 6);
    }


    fun prepareData() : ByteArray {
        var buffer = ByteArray(8);
        WriteFunction.writeInt16(distance, buffer, 0);
        WriteFunction.writeInt16(speed, buffer, 2);
        WriteFunction.writeInt16(angle, buffer, 4);
        WriteFunction.writeInt16(magnitude, buffer, 6);

        return buffer;
    }
}
