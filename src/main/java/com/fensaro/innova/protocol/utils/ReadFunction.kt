/*
 * Reads fixed-width numbers and byte slices out of byte buffers at a given index. Each integer
 * reader takes a slice of 2, 4 or 8 bytes with NumericFunction.byteArrayPart, then passes it to a
 * NumericFunction converter with LittleEndian, or with BigEndian in the methods named for it.
 */
package com.fensaro.innova.protocol.utils

import java.nio.ByteBuffer

object ReadFunction {
    /**
     * Copies into a new array of lenght bytes, so changing the result leaves buff untouched.
     */
    fun readPartOfByteArray(buff: ByteArray, indexStart: Int, lenght: Int): ByteArray {
        val aux = ByteArray(lenght)
        NumericFunction.constrainedCopy(buff, indexStart, aux, 0, lenght)
        return aux
    }

    fun readPartOfUByteArray(buff: UByteArray, indexStart: Int, lenght: Int): UByteArray {
        val aux = UByteArray(lenght)
        NumericFunction.constrainedCopy(buff, indexStart, aux, 0, lenght)
        return aux
    }

    fun readInt16(buffer: UByteArray, index: Int): UShort {
        return NumericFunction.bytes2Int16(NumericFunction.byteArrayPart(buffer, index, 2), 0L, NumericFunction.FormatType.LittleEndian)
    }

    fun readInt16(buffer: ByteArray, index: Int): UShort {
        return NumericFunction.bytes2Int16(NumericFunction.byteArrayPart(buffer, index, 2), 0L, NumericFunction.FormatType.LittleEndian)
    }

    fun readInt32(buffer: UByteArray, index: Int): UInt {
        return NumericFunction.bytes2Int32(NumericFunction.byteArrayPart(buffer, index, 4), 0L, NumericFunction.FormatType.LittleEndian)
    }

    fun readInt32(buffer: ByteArray, index: Int): UInt {
        return NumericFunction.bytes2Int32(NumericFunction.byteArrayPart(buffer, index, 4), 0L, NumericFunction.FormatType.LittleEndian)

    }

    fun readInt64(buffer: UByteArray, index: Int): ULong {
        return NumericFunction.bytes2Int64(NumericFunction.byteArrayPart(buffer, index, 8), 0L, NumericFunction.FormatType.LittleEndian)
    }

    fun readFloat(buffer: UByteArray, index: Int): Float {
        // Reinterprets the bits of the little-endian 32-bit value as an IEEE 754 float; no numeric
        // conversion happens.
        return Float.fromBits(readInt32(buffer, index).toInt())
    }

    /**
     * Reverses the four bytes because ByteBuffer reads big-endian by default, so the buffer is
     * read as little-endian: bytes 00 00 80 3F become 3F 80 00 00, which is 1.0f. Throws if fewer
     * than four bytes remain after index.
     */
    fun readFloat(buffer: ByteArray, index: Int): Float{
        val bytesArray = ByteArray(4)
        var j = 0
        for (i in index..(index + 3)) {
            bytesArray[3 - j] = buffer[i]
            j++
        }
        return ByteBuffer.wrap(bytesArray).float
    }

    /**
     * Returns the raw bytes only; no character decoding or terminator handling is done here.
     */
    fun readString(buffer: UByteArray, index: Int, lenght: Int): UByteArray{
        return NumericFunction.byteArrayPart(buffer, index, lenght)
    }

    fun readString(buffer: ByteArray, index: Int, lenght: Int): UByteArray{
        return NumericFunction.byteArrayPart(buffer, index, lenght)
    }

    fun readInt16BigEndian(buffer: UByteArray, index: Int): UShort {
        return NumericFunction.bytes2Int16(NumericFunction.byteArrayPart(buffer, index, 2), 0L, NumericFunction.FormatType.BigEndian)
    }

    fun readInt32BigEndian(buffer: UByteArray, index: Int): UInt {
        return NumericFunction.bytes2Int32(NumericFunction.byteArrayPart(buffer, index, 4), 0L, NumericFunction.FormatType.BigEndian)
    }

    fun readInt64BigEndian(buffer: UByteArray, index: Int): ULong {
        return NumericFunction.bytes2Int64(NumericFunction.byteArrayPart(buffer, index, 8), 0L, NumericFunction.FormatType.BigEndian)
    }
}
