/*
 * Declares two detector type constants and one singleton of mutable fields with no methods, so
 * every caller reads and writes the same copy.
 */
package com.fensaro.innova.protocol.utils

import com.fensaro.bleconfigurator.utils.Roller
import java.io.File
import java.io.InputStream

const val DETECTOR_INNOVA_OUTDOOR = 1;
const val DETECTOR_INNOVA_INDOOR = 2;

object FirmwareUtils {
    var streamNumber = Roller()

    var startApplicationAddress: UInt = 0u
    var dataReadProgress: Int = 0
    var firmwarePacketNumber: UInt = 0u
    /**
     * Allocated once at 146 bytes and shared by all users.
     */
    var data: ByteArray = ByteArray(146)
    var numData: UShort = 0u
    var segmentedAddress: UInt = 0u
    var extendeddAddress: UInt = 0u
    var hexFile: File? = null
    var inStream: InputStream? = null
}
