/*
 * Converts between integers, floats, byte arrays and strings in which each character carries one
 * byte value. It also handles binary and hex text, single bits and sector bitmasks. The object
 * holds no mutable state, and its private constants are fixed byte and word masks. Methods taking
 * a FormatType check only for LittleEndian, which puts the least significant byte first. Every
 * other value, including null on the nullable parameters, takes the big-endian branch. Most
 * converters come in inverse pairs, such as num2DWord/dWord2Num or int322Bytes/bytes2Int32, so a
 * value written by one reads back through the other with the same format.
 */
package com.fensaro.innova.protocol.utils

import java.nio.ByteBuffer
import kotlin.math.pow

object NumericFunction {

    /**
     * Each mask selects one byte of a 32-bit value. BYTE4 and DWORD are Long because 0xFF000000
     * and 0xFFFFFFFF do not fit a signed Int.
     */
    private const val BYTE1 = 0x000000FF
    private const val BYTE2 = 0x0000FF00
    private const val BYTE3 = 0x00FF0000
    private const val BYTE4: Long = 0xFF000000
    private const val WORD = 0x0000FFFF
    private const val BYTE_NEXT_BIT = 0x00000100
    private const val WORD_NEXT_BIT = 0x00010000
    private const val DWORD: Long = 0xFFFFFFFF
    private const val THREEBYTES = 0x00FFFFFF

    /**
     * The methods below test only for LittleEndian, so BigEndian is simply the fallback branch.
     */
    enum class FormatType {
        LittleEndian,
        BigEndian
    }

    // WORD
    fun word2Num(wString: String, format: FormatType): UShort {
        // code.toUByte() keeps only the low 8 bits of each char, so chars above 0xFF wrap. At
        // least two chars are required, or indexing throws.
        val bytes = uintArrayOf(wString[0].code.toUByte().toUInt(), wString[1].code.toUByte().toUInt())

        // Little-endian takes the first char as the low byte. Chars with codes 1 and 2 give 0x0201
        // = 513, while big-endian gives 0x0102 = 258.
        if (format == FormatType.LittleEndian) {
            bytes[1] = bytes[1] shl 8  // byte2
        } else {
            bytes[0] = bytes[0] shl 8  // byte2
        }
        return (bytes[0] + bytes[1]).toUShort()
    }

    fun num2Word(value: UShort, format: FormatType): String {
        // This is the inverse of word2Num(String, FormatType): each byte becomes a char with code
        // 0..255. For 513, little-endian gives chars 1, 2 and big-endian gives chars 2, 1.
        val ivalue = value.toInt() and 0xFFFF
        val byte2 = (ivalue and 0xFF00) ushr 8
        val byte1 = ivalue and 0xFF
        return if (format == FormatType.LittleEndian)
            byte1.toChar().toString() + byte2.toChar()
        else
            byte2.toChar().toString() + byte1.toChar()
    }

    // DOUBLE WORD
    fun dWord2Num(wString: String, format: FormatType): UInt {
        // This works like the two-char version but needs at least four chars, each cut to its low
        // 8 bits.
        val bytes = uintArrayOf(
            wString[0].code.toUByte().toUInt(),
            wString[1].code.toUByte().toUInt(),
            wString[2].code.toUByte().toUInt(),
            wString[3].code.toUByte().toUInt()
        )

        // Little-endian weights the chars 1, 2^8, 2^16 and 2^24 from first to last, and big-endian
        // reverses the weights. The shifted parts share no bits, so the sum equals an OR and never
        // carries.
        if (format == FormatType.LittleEndian) {
            bytes[1] = bytes[1] shl 8   // byte2
            bytes[2] = bytes[2] shl 16  // byte3
            bytes[3] = bytes[3] shl 24  // byte4
        } else {
            bytes[0] = bytes[0] shl 24  // byte4
            bytes[1] = bytes[1] shl 16  // byte3
            bytes[2] = bytes[2] shl 8   // byte2
        }

        return (bytes[0] + bytes[1] + bytes[2] + bytes[3])
    }

    fun num2DWord(value: UInt, format: FormatType): String {
        // This is the inverse of dWord2Num(String, FormatType). For example, 0x01020304 gives
        // chars with codes 4, 3, 2, 1 in little-endian order.
        val byte1 = value and 0x000000FFu
        val byte2 = (value and 0x0000FF00u) shr 8
        val byte3 = (value and 0x00FF0000u) shr 16
        val byte4 = (value and 0xFF000000u) shr 24

        return if (format == FormatType.LittleEndian)
            byte1.toInt().toChar().toString() + byte2.toInt().toChar() + byte3.toInt().toChar() + byte4.toInt().toChar()
        else
            byte4.toInt().toChar().toString() + byte3.toInt().toChar() + byte2.toInt().toChar() + byte1.toInt().toChar()
    }

    fun num2DwordB(value: UInt, format: FormatType): UByteArray {
        // The byte layout matches int322Bytes(UInt), and each call returns a new 4-byte array.
        val aRet = UByteArray(4)
        val byte1 = (value and 0x000000FFu).toUByte()
        val byte2 = ((value and 0x0000FF00u) shr 8).toUByte()
        val byte3 = ((value and 0x00FF0000u) shr 16).toUByte()
        val byte4 = ((value and 0xFF000000u) shr 24).toUByte()

        if (format == FormatType.LittleEndian) {
            aRet[3] = byte4
            aRet[2] = byte3
            aRet[1] = byte2
            aRet[0] = byte1
        } else {
            aRet[0] = byte4
            aRet[1] = byte3
            aRet[2] = byte2
            aRet[3] = byte1
        }
        return aRet
    }

    // AGGIUNGE W1 e W2 al buffer e ritorna la posizione del prossimo byte utilizzabile
    fun addWordToBytes(aValues: UByteArray, value: UInt, format: FormatType, startIndex: Int): Int {
        // Four bytes of value are written, at startIndex through startIndex + 3, so the array must
        // have room for all of them. The returned index lets calls be chained: startIndex 0
        // returns 4.
        val byte1 = (value and 0x000000FFu).toUByte()
        val byte2 = ((value and 0x0000FF00u) shr 8).toUByte()
        val byte3 = ((value and 0x00FF0000u) shr 16).toUByte()
        val byte4 = ((value and 0xFF000000u) shr 24).toUByte()

        if (format == FormatType.LittleEndian) {
            aValues[startIndex + 3] = byte4
            aValues[startIndex + 2] = byte3
            aValues[startIndex + 1] = byte2
            aValues[startIndex] = byte1
        } else {
            aValues[startIndex] = byte4
            aValues[startIndex + 1] = byte3
            aValues[startIndex + 2] = byte2
            aValues[startIndex + 3] = byte1
        }

        return startIndex + 4
    }

    // AGGIUNGE W1 e W2 al buffer e ritorna la posizione del prossimo byte utilizzabile
    fun addWordToBytes(aValues: ByteArray, value: UShort, format: FormatType, startIndex: Int): Int
    {
        val ivalue = value.toInt() and 0xFFFF
        // Named infix calls are left-associative, so this reads as (ivalue and 0xFF00) ushr 8.
        // Here byte1 is the high byte and byte2 the low byte, the reverse of the naming in the
        // four-byte overload.
        val byte1 = (ivalue and 0xFF00 ushr 8).toByte()
        val byte2 = (ivalue and 0xFF).toByte()

        // Little-endian writes the low byte at startIndex, so 0x1234 gives 0x34 then 0x12. Two
        // slots are needed, and startIndex + 2 is returned.
        if (format == FormatType.LittleEndian) {
            aValues[startIndex+1] = byte1
            aValues[startIndex] = byte2
        }
        else {
            aValues[startIndex] = byte1
            aValues[startIndex+1] = byte2
        }

        return startIndex + 2
    }

    fun word2Bytes(wString: String, format: FormatType): UByteArray
    {
        val bytes: UByte = wString[0].code.toUByte()
        val bytes1: UByte = wString[1].code.toUByte()
        val ret = UByteArray(2)

        // The two chars' low bytes are reordered rather than decoded into a number. Little-endian
        // swaps them and big-endian keeps them, so "AB" gives 0x42, 0x41 or 0x41, 0x42. bytes2Word
        // undoes either with the same format.
        if (format == FormatType.LittleEndian) {
            ret[0] = bytes1
            ret[1] = bytes
        }
        else {
            ret[0] = bytes
            ret[1] = bytes1
        }

        return ret
    }

    fun bytes2Word(aBytes: UByteArray, iniPos: Long, format: FormatType): String
    {
        // iniPos is narrowed to Int, and both iniPos and iniPos + 1 must lie inside the array.
        val bytes:UByte = aBytes[iniPos.toInt()]
        val bytes1:UByte = aBytes[iniPos.toInt()+1]
        var ret=""

        // Little-endian puts the second byte's char first, matching word2Bytes so the pair
        // round-trips.
        if (format == FormatType.LittleEndian)
            ret = bytes1.toInt().toChar().toString() + bytes.toInt().toChar()
        else
            ret = bytes.toInt().toChar().toString() + bytes1.toInt().toChar()

        return ret
    }

    fun bytes2Int16(aBytes: UByteArray, iniPos: Long, format: FormatType? = FormatType.LittleEndian): UShort
    {
        val bytes:UByte = aBytes[iniPos.toInt()]
        val bytes1:UByte = aBytes[iniPos.toInt()+1]
        var br= 0u

        // For little-endian, the byte at iniPos + 1 is the high byte, so 0x34, 0x12 gives 0x1234.
        // Passing null selects the big-endian branch, not the default.
        if (format == FormatType.LittleEndian)
            br = (bytes1.toUInt() shl 8) or bytes.toUInt()
        else
            br = (bytes.toUInt() shl 8) or bytes1.toUInt()

        return br.toUShort()
    }

    fun bytes2Int16s(aBytes: UByteArray, iniPos: Long, format: FormatType): Short
    {
        val bytes:UByte = aBytes[iniPos.toInt()]
        val bytes1:UByte = aBytes[iniPos.toInt()+1]
        var br= 0

        // The byte order matches bytes2Int16, but toShort keeps the 16 bits as two's complement.
        // So 0xFF, 0xFF gives −1, and little-endian 0x00, 0x80 gives −32768.
        if (format == FormatType.LittleEndian)
            br = ((bytes1.toInt() and 0xFF) shl 8) or (bytes.toInt() and 0xFF)
        else
            br = (bytes1.toInt() and 0xFF) or ((bytes.toInt() and 0xFF) shl 8)

        return br.toShort()
    }

    fun int322Bytes(value: UInt, format: FormatType? = FormatType.LittleEndian): UByteArray
    {
        val aRet = UByteArray(4)
        val byte1 = (value and 0x000000FFu).toUByte()
        val byte2 = ((value and 0x0000FF00u) shr 8).toUByte()
        val byte3 = ((value and 0x00FF0000u) shr 16).toUByte()
        val byte4 = ((value and 0xFF000000u) shr 24).toUByte()

        // Little-endian writes the least significant byte first: 0x11223344 gives 44 33 22 11,
        // while big-endian gives 11 22 33 44.
        if (format == FormatType.LittleEndian) {
            aRet[0] = byte1
            aRet[1] = byte2
            aRet[2] = byte3
            aRet[3] = byte4
        }
        else {
            aRet[0] = byte4
            aRet[1] = byte3
            aRet[2] = byte2
            aRet[3] = byte1
        }
        return aRet
    }

    fun int322Bytes(value: Int, format: FormatType? = FormatType.LittleEndian): UByteArray
    {
        val aRet = UByteArray(4)
        // toUInt reinterprets the two's complement bits. So −1 gives FF FF FF FF in either order,
        // and −2 in little-endian gives FE FF FF FF.
        val byte1 = (value.toUInt() and 0x000000FFu).toUByte()
        val byte2 = ((value.toUInt() and 0x0000FF00u) shr 8).toUByte()
        val byte3 = ((value.toUInt() and 0x00FF0000u) shr 16).toUByte()
        val byte4 = ((value.toUInt() and 0xFF000000u) shr 24).toUByte()

        if (format == FormatType.LittleEndian) {
            aRet[0] = byte1
            aRet[1] = byte2
            aRet[2] = byte3
            aRet[3] = byte4
        } else {
            aRet[0] = byte4
            aRet[1] = byte3
            aRet[2] = byte2
            aRet[3] = byte1
        }
        return aRet
    }

    fun int162Bytes(value: UShort, format: FormatType? = FormatType.LittleEndian): UByteArray
    {
        val aRet = UByteArray(2)
        // Here byte1 is the high byte and byte2 the low one. Little-endian stores byte2 first, so
        // 0x1234 gives 34 12.
        val byte1 = (value.toInt() and 0xFFFF and 0xFF00).ushr(8).toUByte()
        val byte2 = (value.toInt() and 0xFF).toUByte()

        if (format == FormatType.LittleEndian) {
            aRet[0] = byte2
            aRet[1] = byte1
        }
        else {
            aRet[0] = byte1
            aRet[1] = byte2
        }
        return aRet
    }

    fun int162Bytes(value: Short, format: FormatType? = FormatType.LittleEndian): UByteArray
    {
        val aRet = UByteArray(2)
        // toInt sign-extends a negative Short, and masking with 65280 (0xFF00) drops that
        // extension. For −2 (0xFFFFFFFE), this gives high byte 0xFF and low byte 0xFE, so
        // little-endian output is FE FF.
        val byte1 = ( (65280 and value.toInt()) shr 8).toUByte()
        val byte2 = (value.toInt() and 255).toUByte()

        if (format == FormatType.LittleEndian) {
            aRet[0] = byte2
            aRet[1] = byte1
        }
        else {
            aRet[0] = byte1
            aRet[1] = byte2
        }
        return aRet
    }

    fun int642Bytes(value: ULong, format: FormatType? = FormatType.LittleEndian): UByteArray
    {
        val aRet = UByteArray(8)
        // Here byte1 is the most significant byte and byte8 the least, so little-endian fills the
        // array starting from byte8. For example, 0x0102030405060708 gives 08 07 06 05 04 03 02
        // 01.
        val byte1 = (value and 0xFF00000000000000uL).shr(56).toUByte()
        val byte2 = (value and 0xFF000000000000uL).shr(48).toUByte()
        val byte3 = (value and 0xFF0000000000uL).shr(40).toUByte()
        val byte4 = (value and 0xFF00000000uL).shr(32).toUByte()
        val byte5 = (value and 0xFF000000uL).shr(24).toUByte()
        val byte6 = (value and 0xFF0000uL).shr(16).toUByte()
        val byte7 = (value and 0xFF00uL).shr(8).toUByte()
        val byte8 = (value and 0xFFuL).toUByte()

        if (format == FormatType.LittleEndian) {
            aRet[0] = byte8
            aRet[1] = byte7
            aRet[2] = byte6
            aRet[3] = byte5
            aRet[4] = byte4
            aRet[5] = byte3
            aRet[6] = byte2
            aRet[7] = byte1
        }
        else {
            aRet[0] = byte1
            aRet[1] = byte2
            aRet[2] = byte3
            aRet[3] = byte4
            aRet[4] = byte5
            aRet[5] = byte6
            aRet[6] = byte7
            aRet[7] = byte8
        }
        return aRet
    }

    // DOUBLE WORD
    fun dWord2Bytes(wString: String, format: FormatType): UByteArray {
        val bytes: UByte = wString[0].code.toUByte()
        val bytes1: UByte = wString[1].code.toUByte()
        val bytes2: UByte = wString[2].code.toUByte()
        val bytes3: UByte = wString[3].code.toUByte()
        val ret = UByteArray(4)

        // As with word2Bytes, little-endian reverses the four chars' low bytes and big-endian
        // keeps their order. bytes2DWord undoes either with the same format.
        if (format == FormatType.LittleEndian) {
            ret[0] = bytes3
            ret[1] = bytes2
            ret[2] = bytes1
            ret[3] = bytes
        } else {
            ret[0] = bytes
            ret[1] = bytes1
            ret[2] = bytes2
            ret[3] = bytes3
        }

        return ret
    }

    fun bytes2DWord(aBytes: UByteArray, iniPos: Long, format: FormatType): String {
        val gByte:UByte = aBytes[iniPos.toInt()]
        val gByte1:UByte = aBytes[iniPos.toInt()+1]
        val gByte2:UByte = aBytes[iniPos.toInt()+2]
        val gByte3:UByte = aBytes[iniPos.toInt()+3]
        var  ret =""

        // Little-endian builds the string from the fourth byte back to the first. Four bytes
        // starting at iniPos must exist.
        if (format == FormatType.LittleEndian)
            ret = gByte3.toInt().toChar().toString() + gByte2.toInt().toChar() + gByte1.toInt().toChar() + gByte.toInt().toChar()
        else
            ret = gByte.toInt().toChar().toString() + gByte1.toInt().toChar() + gByte2.toInt().toChar() + gByte3.toInt().toChar()

        return ret
    }

    fun bytes2Int32(aBytes: UByteArray, iniPos: Long, format: FormatType? = FormatType.LittleEndian): UInt
    {
        // Each byte is widened to Int and masked to 0..255. These are var because the most
        // significant byte is shifted in place: bytes3 for little-endian, bytes for big-endian.
        var bytes:Int = aBytes[iniPos.toInt()].toInt() and 0xFF
        val bytes1:Int = aBytes[iniPos.toInt()+1].toInt() and 0xFF
        val bytes2:Int = aBytes[iniPos.toInt()+2].toInt() and 0xFF
        var bytes3:Int = aBytes[iniPos.toInt()+3].toInt() and 0xFF
        val word1:Int; val word2:Int

        if (format == FormatType.LittleEndian) {
            word1 = bytes1 shl 8
            word2 = bytes2 shl 16
            bytes3 = bytes3 shl 24
        }
        else {
            word1 = bytes2 shl 8
            word2 = bytes1 shl 16
            bytes=  bytes shl 24
        }

        // A top byte of 0x80 or more makes the Int sum negative, but toUInt reinterprets the same
        // bits. For example, little-endian 00 00 00 80 gives 0x80000000.
        return (bytes + word1 + word2 + bytes3).toUInt()
    }

    fun bytes2Int64(aBytes: UByteArray, iniPos: Long, format: FormatType? = FormatType.LittleEndian): ULong
    {
        var bytes:Long = aBytes[iniPos.toInt()].toLong() and 0xFF
        val bytes1:Long = aBytes[iniPos.toInt()+1].toLong() and 0xFF
        val bytes2:Long = aBytes[iniPos.toInt()+2].toLong() and 0xFF
        val bytes3:Long = aBytes[iniPos.toInt()+3].toLong() and 0xFF
        val bytes4:Long = aBytes[iniPos.toInt()+4].toLong() and 0xFF
        val bytes5:Long = aBytes[iniPos.toInt()+5].toLong() and 0xFF
        val bytes6:Long = aBytes[iniPos.toInt()+6].toLong() and 0xFF
        var bytes7:Long = aBytes[iniPos.toInt()+7].toLong() and 0xFF

        val word1:Long; val word2:Long; val word3:Long; val word4:Long; val word5:Long; val word6:Long

        // Little-endian weights byte 0 by 1 up to byte 7 by 2^56, and big-endian reverses this.
        // Shifting a byte of 0x80 or more by 56 goes negative, but toULong keeps the bits, so the
        // sum is still exact.
        if (format == FormatType.LittleEndian) {
            word1 = bytes1 shl 8
            word2 = bytes2 shl 16
            word3 = bytes3 shl 24
            word4 = bytes4 shl 32
            word5 = bytes5 shl 40
            word6 = bytes6 shl 48
            bytes7= bytes7 shl 56
        }
        else {
            word1 = bytes1 shl 48
            word2 = bytes2 shl 40
            word3 = bytes3 shl 32
            word4 = bytes4 shl 24
            word5 = bytes5 shl 16
            word6 = bytes6 shl 8
            bytes =  bytes shl 56
        }

        return (bytes + word1 + word2 + word3 + word4 + word5 + word6 + bytes7).toULong()
    }

    /**
     * Elements are copied one at a time, up to length, stopping at the end of whichever array runs
     * out first. The rest of the destination is left untouched, and a zero or negative length
     * copies nothing. Negative indices are not checked and make the first access throw.
     */
    fun constrainedCopy(source: UByteArray, sourceIndex: Int, destination: UByteArray, destinationIndex: Int, length: Int) {
        var sIndex=sourceIndex
        var dIndex=destinationIndex
        var len=length

        while (len-- > 0 && dIndex<destination.size && sIndex<source.size ) {
            destination[dIndex++] = source[sIndex++]
        }
        return
    }

    /**
     * This is the same bounded copy for signed byte arrays.
     */
    fun constrainedCopy(source: ByteArray, sourceIndex: Int, destination: ByteArray, destinationIndex: Int, length: Int) {
        var sIndex=sourceIndex
        var dIndex=destinationIndex
        var len=length

        while (len-- > 0 && dIndex<destination.size && sIndex<source.size ) {
            destination[dIndex++] = source[sIndex++]
        }
        return
    }

    fun bytes2String(aBytes: UByteArray, iniPos: Long, strLen: Int): String {
        // The buffer starts zeroed and constrainedCopy may fill only part of it. Reading past the
        // end of aBytes therefore yields trailing NUL chars rather than an exception. A negative
        // strLen throws when allocating, and US-ASCII decoding turns bytes of 0x80 or more into
        // U+FFFD.
        val aChar = UByteArray(strLen)
        constrainedCopy(aBytes, iniPos.toInt(), aChar, 0, strLen)
        return String(aChar.toByteArray(),Charsets.US_ASCII)
    }

    fun bytes2String(aBytes: UByteArray): String {
        // Decoding a copy of the whole array gives exactly one char per byte.
        val aChar = UByteArray(aBytes.size)

        constrainedCopy(aBytes, 0, aChar, 0, aBytes.size)
        return String(aChar.toByteArray(),Charsets.US_ASCII)
    }

    fun string2Bytes(str: String): UByteArray
    {
        // Encoding replaces each char outside US-ASCII with '?'. As a result, char codes
        // 0x80..0xFF from the byte-string methods above do not survive this conversion.
        return str.toByteArray(Charsets.US_ASCII).toUByteArray()
    }

    fun int2Lsb(valore: UShort): UByte {
        // Returns the low byte as unsigned: 0x1234 gives 0x34.
        return (valore.toInt() and 0xFF).toUByte()
    }

    fun int2Msb(valore: UShort): Byte {
        // Returns the high byte as a signed Byte, so 0xFF00 gives −1, whereas int2Lsb of 0x00FF
        // gives 255.
        val ivalore=valore.toInt() and 0xFFFF
        return ((ivalore and 0xFF00) ushr 8).toByte()
    }

    fun word2Lsb(valore: String, format: FormatType): UByte {
        // The end chars are used rather than index 1. A one-char string returns that char for both
        // LSB and MSB, and an empty string throws. The char code is cut to its low 8 bits.
        return if (format == FormatType.LittleEndian)
            valore[0].code.toUByte()
        else
            valore[valore.length-1].code.toUByte()
    }

    fun word2Msb(valore: String, format: FormatType): UByte {
        return if (format == FormatType.LittleEndian)
            valore[valore.length-1].code.toUByte()
        else
            valore[0].code.toUByte()
    }

    // WORD
    fun word2Num(wString: String): Long {
        // Unlike the FormatType overload, the first char is the high byte and full char codes are
        // used, so chars 1, 2 give 258. Any length other than 2 returns 0.
        var vData: Long = 0

        try {
            if (wString.length == 2) {
                val bytes = wString[0].code   // byte1
                val bytes1 = wString[1].code  // byte2
                vData = (bytes * 256 + bytes1).toLong()
            }
        } catch (ex: Exception) {
        }

        return vData
    }

    fun dWord2Num(wString: String, inv: Boolean? = false): Long {
        try {
            var vData: Long = -1

            // Without inv, the last char is most significant: chars 1, 0, 0, 0 give 1. With inv,
            // the first char is most significant, giving 16777216. Full char codes are used. Any
            // length other than 4 returns −1. A null inv throws at inv!! inside this branch, and
            // the catch turns that into 0.
            if (wString.length == 4) {
                val bytes = wString[if (inv!!) 0 else 3].code.toLong()  // byte4
                val bytes1 = wString[if (inv) 1 else 2].code.toLong() // byte3
                val bytes2 = wString[if (inv) 2 else 1].code.toLong() // byte2
                val bytes3 = wString[if (inv) 3 else 0].code.toLong() // byte1
                vData = (bytes * 256 * 256 * 256 + bytes1 * 256 * 256 + bytes2 * 256 + bytes3)
            }

            return vData
        } catch (ex: Exception) {
            return 0
        }
    }

    /**
     * The rightmost character is bit 0 (the leftmost with inversion), and any character other than
     * '1' counts as 0. For example "1010" gives 10, or 5 with inversion.
     */
    fun bin2Num(binar: String, inversion: Boolean? = false): Long {
        var startNum: Int
        var endNum: Int

        // inversion!! throws on null before any work is done.
        if (inversion!!) {
            startNum = 1
            endNum = binar.length.toByte().toInt()
        } else {
            startNum = binar.length
            endNum = 1
        }

        // The sum is built as a Double through Math.pow and converted with toLong at the end.
        var d = 0.0
        var cont = 0

        while (if (inversion) startNum <= endNum else startNum >= endNum) {
            cont += 1

            if (binar[startNum - 1] == '1') {
                d += Math.pow(2.0, cont - 1.0)
            }

            if (inversion) startNum++ else startNum--
        }

        return d.toLong()
    }

    fun num2Bin(number: Double, base: Byte? = 8, inversion: Boolean? = false): String {
        var number = number
        var carBit = ""

        // Zero gives base zeros, such as "00000000" for the default base of 8. base!! and
        // inversion!! throw on null only when reached.
        if (number == 0.0) {
            carBit = "0".repeat(base!!.toInt())
        } else if (number <= Math.pow(2.0, base!!.toDouble()) - 1) {
            for (i in base.toInt() downTo 1) {
                if (number >= Math.pow(2.0, (i - 1).toDouble())) {
                    carBit = if (inversion!!) "1" + carBit else carBit + "1"
                    number -= Math.pow(2.0, (i - 1).toDouble())
                } else {
                    carBit = if (inversion!!) "0" + carBit else carBit + "0"
                }
            }
        } else {
            // Values above the range saturate to base ones, so 300 with base 8 gives "11111111".
            carBit = "1".repeat(base.toInt())
        }

        return carBit
    }

    fun bin2Hex(carByte: String): String {
        // bin2Num reads the bits without inversion. toHexString produces lowercase, and only a
        // single digit gets padded, so "1010" gives "0a" while "100000000" gives "100".
        var ret = Integer.toHexString(bin2Num(carByte).toInt())

        if (ret.length == 1)
            ret = "0$ret"

        return ret
    }

    fun num2Hex(valDec: ULong): String {
        // toInt keeps the low 32 bits, and toHexString prints them unsigned, so 0xFFFFFFFF gives
        // "ffffffff" and 5 gives "05".
        var ret = Integer.toHexString(valDec.toInt())

        if (ret.length == 1)
            ret = "0$ret"

        return ret
    }

    fun hex2Bin(carHex: String): String {
        // hex2Num returns at most 255 and base 16 is used, so the first eight digits are always
        // '0'. For example, "A5" gives "0000000010100101".
        return num2Bin(hex2Num(carHex).toInt().toDouble(), 16)
    }

    fun bitInverter(sBits: String): String {
        // Reversing num2Bin's default output gives its inversion=true output, because inversion
        // only changes which side each digit is added on.
        return sBits.reversed()
    }

    fun hex2Num(carHex: String): UByte {
        var ret = 0
        val caratt = arrayOfNulls<Char>(2)
        var bytes: Byte

        caratt[0] = '0'
        // A single char is taken as the low digit, with '0' above it. For two chars, the first is
        // the high digit. Empty input throws at carHex[0].
        caratt[1] = carHex[if (carHex.length == 1) 0 else 1]

        if (carHex.length == 2)
            caratt[0] = carHex[0]

        // Only '0'..'9' and uppercase 'A'..'F' count. Subtracting 55 maps 'A' (65) to 10. Any
        // other char, including lowercase, adds 0.
        if (caratt[0]!!.code in 0x30..0x39) {
            // The toByte and 0xFF round-trip keeps the value: 'F' gives 240, which is −16 as a
            // Byte and 240 again after masking.
            bytes = ((caratt[0]!!.code - 0x30) * 16).toByte()
            ret += bytes.toInt() and 0xFF
        } else {
            if (caratt[0]!!.code >= 0x41 && caratt[0]!!.code <= 0x46) {
                bytes = ((caratt[0]!!.code - 55) * 16).toByte()
                ret += bytes.toInt() and 0xFF
            }
        }

        if (caratt[1]!!.code in 0x30..0x39) {
            ret += caratt[1]!!.code - 0x30
        } else {
            if (caratt[1]!!.code >= 0x41 && caratt[1]!!.code <= 0x46) {
                ret += caratt[1]!!.code - 55
            }
        }

        // Example: "A5" gives 160 + 5 = 165.
        return ret.toUByte()
    }

    fun num2Msb(valore: Long): Byte {
        // Values outside 1..65535 return 0. Inside that range, 0x1234 gives 0x12, and since the
        // result is a signed Byte, 0xFF00 gives −1.
        return if (valore in 1..65535) ((valore and BYTE2.toLong()) / 256).toByte() else 0x00
    }

    fun num2Lsb(valore: Long): Byte {
        // Values outside 1..65535 return 0. Inside that range, 0x1234 gives 0x34.
        return if (valore in 1..65535) (valore and BYTE1.toLong()).toByte() else 0x00
    }

    fun num2Word(valore: Long): String {
        var wRet = ""

        // Values outside 0..65535 return an empty string. Otherwise the high byte's char comes
        // first.
        if (valore in 0..65535) {
            val msb = num2Msb(valore)
            val lsb = num2Lsb(valore)
            wRet = msb.toInt().toChar().toString() + lsb.toInt().toChar()
        }

        return wRet
    }

    fun num2DWord(valore: Double, inv: Boolean? = false): String {
        // toLong truncates the fraction. Each byte is masked in place and divided by 2^n − 1
        // rather than shifted. Since k·2^24 / (2^24 − 1) = k + k/(2^24 − 1), the excess stays
        // below 1 for k up to 255, so integer division still yields k.
        val valoreLong=valore.toLong()
        val byte4 = ((BYTE4 and valoreLong) / THREEBYTES).toInt().toChar()
        val byte3 = ((BYTE3.toLong() and valoreLong) / WORD).toInt().toChar()
        val byte2 = ((valoreLong and BYTE2.toLong()) / 256).toInt().toChar()
        val byte1 = (valoreLong and BYTE1.toLong()).toInt().toChar()

        // The default order puts byte4, the most significant, first, while inv puts byte1 first. A
        // null inv throws.
        if (inv!!)
            return byte1.toString() + byte2 + byte3 + byte4

        return byte4.toString() + byte3 + byte2 + byte1
    }

    fun byte2Unsigned(vByte: Byte): UByte {
        return vByte.toUByte()
    }

    fun byte2Msb(vByte: UByte): UByte {
        // Returns the high nibble 0..15: 0xA5 gives 0x0A, while byte2Lsb gives the low nibble
        // 0x05.
        return (((vByte.toInt() and 0xF0) / 16).toUByte())
    }

    fun byte2Lsb(vByte: Byte): Byte {
        return ((vByte.toInt() and 0x0F).toByte())
    }

    fun byte2Signed(vByte: UByte): Byte {
        return vByte.toByte()
    }

    fun bitState(value: ULong, numBit: UByte): Boolean {
        // Infix and binds tighter than !=, so this compares (value and 2^numBit) with zero. Bit 0
        // is the lowest bit.
        return value and 2.0.pow(numBit.toInt().toDouble()).toULong() != 0x00uL
    }

    fun bitOnOff(value: ULong, numBit: UInt, bitOn: Boolean): ULong {
        // Setting ORs in 2^numBit. Clearing subtracts 2^numBit from a mask chosen by numBit: 0xFF
        // below 7, 0xFFFF from 7 to 14, and 0xFFFFFFFF from 15 up. Bits above that mask are
        // cleared as well, so turning bit 3 off in 0x1FF gives 0x1FF and 0xF7 = 0xF7.
        val exp = 2.0.pow(numBit.toDouble()).toLong()

        if (bitOn) {
            return value or exp.toULong()
        } else {
            var mask: ULong

            if (numBit >= 15u)
                mask = DWORD.toULong()
            else if (numBit >= 7u)
                mask = WORD.toULong()
            else
                mask = BYTE1.toULong()

            return value and (mask - exp.toULong())
        }
    }

    fun bitCount(value: UInt): Byte {
        var conta = 0

        // Each of the 32 bits is tested with a power-of-two mask, so 0xF0 gives 4 and 0xFFFFFFFF
        // gives 32.
        for (n in 0..31) {
            val bitMask = 2.0.pow(n.toDouble())

            if ((bitMask.toUInt() and value) != 0u)
                conta++
        }

        return conta.toByte()
    }

    fun digit2Boolean(value: ULong): Boolean {
        // Only exactly 1 is true; 2 or any other nonzero value is false.
        return value == 1uL
    }

    fun boolean2Digit(value: Boolean): UByte {
        return (if (value) 1 else 0).toUByte()
    }

    fun convertSectorFromXpanelToInf(xpanelSectors: UInt): UByte {
        var infSectors: UByte = 0u

        // Sectors shift down one bit: input bits 1..8 become output bits 0..7, and input bit 0 and
        // bits above 8 are dropped. For example, 0b110 gives 0b11 = 3.
        for (i in 1..8) {
            if (bitState(xpanelSectors.toULong(), i.toUByte()))
                infSectors = bitOnOff(infSectors.toULong(), (i - 1).toUInt(), true).toUByte()
        }

        return infSectors
    }

    fun convertSectorFromInfToXpanel(infSectors: UByte): UInt {
        var xpanelSectors: UInt = 0u

        // Bits 0..7 move up to bits 1..8, so 3 gives 6 and bit 0 of the result is always clear.
        // Passing the result through convertSectorFromXpanelToInf gives back the input.
        for (j in 0..7) {
            if (bitState(infSectors.toULong(), j.toUByte()))
                xpanelSectors = bitOnOff(xpanelSectors.toULong(), (j + 1).toUInt(), true).toUInt()
        }

        return xpanelSectors
    }

    fun byteArrayPart(source: UByteArray, index: Int, length: Int): UByteArray {
        val bRet = UByteArray(length)

        // Unlike constrainedCopy, every index is read, so a range past the end of source throws.
        for (i in 0 until length) {
            bRet[i] = source[index + i]
        }

        return bRet
    }

    fun byteArrayPart(source: ByteArray, index: Int, length: Int): UByteArray {
        val bRet = UByteArray(length)

        for (i in 0 until length) {
            // Each signed byte is reinterpreted, so −1 becomes 255.
            bRet[i] = source[index + i].toUByte()
        }

        return bRet
    }

    fun byteArrayToUByteArray(source: ByteArray): UByteArray {
        // Builds a new array of the same size, reinterpreting each element's bits.
        return UByteArray(source.size) {
            source[it].toUByte()
        }
    }

    fun uByteArrayToByteArray(source: UByteArray): ByteArray {
        return ByteArray(source.size) {
            source[it].toByte()
        }
    }

    fun long2Bytes(value: Long): ByteArray {
        // ByteBuffer defaults to big-endian, so the most significant byte comes first: 1 gives
        // seven zero bytes followed by 1.
        val buffer = ByteBuffer.allocate(Long.SIZE_BYTES)
        buffer.putLong(value)
        return buffer.array()
    }

    fun bytes2Float(source: ByteArray): Float {
        // Reads the first four bytes as a big-endian IEEE 754 float. Fewer than four bytes throws
        // BufferUnderflowException, and extra bytes are ignored.
        return ByteBuffer.wrap(source).float
    }

    fun float2Bytes(value: Float): ByteArray {
        val buffer = ByteBuffer.allocate(Float.SIZE_BYTES)
        // Absolute gets after the relative put copy out the same big-endian four bytes that
        // floatToByteArray returns, so 1.0f gives 3F 80 00 00.
        val aRet=ByteArray(Float.SIZE_BYTES)
        buffer.putFloat(value)

        for (i in 0..Float.SIZE_BYTES-1)
            aRet[i]=buffer[i]
        return aRet
    }

    fun floatToByteArray(value: Float): ByteArray {
        return ByteBuffer.allocate(Float.SIZE_BYTES).putFloat(value).array()
    }

}
