/*
 * Copies byte ranges between signed and unsigned byte arrays, and writes 16-bit, 32-bit and float
 * values into a ByteArray at a given offset. The numeric writers get their bytes from
 * NumericFunction and copy them into the buffer without checking its size. The caller must
 * therefore leave room for two or four bytes.
 */
package com.fensaro.innova.protocol.utils

object WriteFunction {
    fun writeIntoByteArray(source: ByteArray, indexSource: Int,dest: ByteArray,indexDest: Int, length: Int)
    {
        // Callers must keep both ranges inside their arrays. A length of zero or less copies
        // nothing.
        for (i in 0 until length) {
            dest[i + indexDest] = source[i + indexSource]
        }
    }

    @OptIn(ExperimentalUnsignedTypes::class)
    fun writeIntoByteArray(source: UByteArray, indexSource: Int, dest: ByteArray, indexDest: Int, length: Int) {
        for (i in 0 until length) {
            // toByte keeps the same eight bits, so the UByte 200 is stored as the Byte -56.
            dest[i + indexDest] = source[i + indexSource].toByte()
        }
    }

    @OptIn(ExperimentalUnsignedTypes::class)
    fun writeIntoUByteArray(source: ByteArray, indexSource: Int,dest: UByteArray,indexDest: Int, length: Int)
    {
        for (i in 0 until length) {
            dest[i + indexDest] = source[i + indexSource].toUByte()
        }
    }

    @OptIn(ExperimentalUnsignedTypes::class)
    fun writeIntoUByteArray(source: UByteArray, indexSource: Int, dest: UByteArray, indexDest: Int, length: Int) {
        for (i in 0 until length) {
            dest[i + indexDest] = source[i + indexSource]
        }
    }

    @OptIn(ExperimentalUnsignedTypes::class)
    fun writeInt16(value: UShort, buff: ByteArray, index: Int)
    {
        val bytes = NumericFunction.int162Bytes(value)
        // The two bytes land at index and index + 1, in the order int162Bytes returns them.
        for (i in 0..1)
        {
            buff[i + index] = bytes[i].toByte()
        }
    }

    @OptIn(ExperimentalUnsignedTypes::class)
    fun writeInt16(value: Short, buff: ByteArray, index: Int)
    {
        val bytes = NumericFunction.int162Bytes(value)
        for (i in 0..1)
        {
            buff[i + index] = bytes[i].toByte()
        }
    }

    @OptIn(ExperimentalUnsignedTypes::class)
    fun writeInt32(value: UInt, buff: ByteArray, index: Int)
    {
        val bytes = NumericFunction.int322Bytes(value)
        for (i in 0..3)
        {
            buff[i + index] = bytes[i].toByte()
        }
    }

    @OptIn(ExperimentalUnsignedTypes::class)
    fun writeInt32(value: Int, buff: ByteArray, index: Int)
    {
        val bytes = NumericFunction.int322Bytes(value)
        // Four bytes fill index through index + 3 in the order int322Bytes gives them, unlike
        // writeFloat.
        for (i in 0..3)
        {
            buff[i + index] = bytes[i].toByte()
        }
    }

    /**
     * Unlike writeInt32, the bytes from floatToByteArray are written in reverse order: bytes[3] goes
     * to index, bytes[0] to index + 3.
     */
    fun writeFloat(value: Float, buff: ByteArray, index: Int)
    {
        val bytes = NumericFunction.floatToByteArray(value)
        for(i in 0..3)
        {
            buff[i+index] = bytes[3-i]
        }
    }
}
