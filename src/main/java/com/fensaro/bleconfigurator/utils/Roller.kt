/*
 * Holds a one-byte sequence number that callers advance with increment and read through value.
 */
package com.fensaro.bleconfigurator.utils

// Counter cycling through 1..255 (unsigned), then back to 1
class Roller{
    private var streamNumber: Byte = 1
    fun increment() {
        // Masking reads the signed byte as 0..255, so 127 steps to -128 (128), and 255 (stored as
        // -1) resets to 1.
        if ((streamNumber.toInt() and 0xFF) < 0xFF)
            streamNumber++
        else
            reset()
    }
    val value : Byte get() {
        return streamNumber
    }
    fun reset() {
        streamNumber = 1

    }
}
