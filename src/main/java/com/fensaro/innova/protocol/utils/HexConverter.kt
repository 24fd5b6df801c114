package com.fensaro.innova.protocol.utils

/**
 * Reads Intel HEX records from FirmwareUtils.inStream until one block is built in
 * FirmwareUtils.data. It returns FR_BLOCK_OK, FR_BLOCK_NO_MORE_DATA after an end-of-file record
 * with nothing pending, or FR_BLOCK_ERROR. Block state is local, so each call starts a new block.
 */
fun readFormatFileBlock(bootMode: Boolean? = false): Int {

    // Header: packet number at 2, start address at 6, number of 32-bit words at 10, data from 14
    var dataIndex = 14

    var linePadded = false
    var blockStarted = false
    var addressOutOfSequence = false
    var blockDataSize = 0u
    var lastAddress = 0u

    val byBuffer = ByteArray(64)

    // The header is 14 bytes; the block's data size is added to this when the block is closed.
    FirmwareUtils.numData = 14.toUShort()

    // A null bootMode throws here. In boot mode the marker goes in byte 1 because byte 0 later
    // gets the stream number.
    if (bootMode!!) FirmwareUtils.data[1] = FIRMWARE_UPGRADE_STREAM_BOOT.toByte()
    else FirmwareUtils.data[0] = FIRMWARE_UPGRADE_STREAM.toByte()

    // Each line starts with ':', byte count (2), load offset (4) and record type (2)
    while (fread(byBuffer, 9) == 9u)
    {
        if (byBuffer[0].toInt().toChar() != ':') {
            return FR_BLOCK_ERROR
        }
        // Going through Byte makes counts above 0x7F negative, so the check below rejects them.
        val byteCount = getByteFromTwoHexChar(byBuffer, 1).toByte().toInt()   //-- Obtiene el número de bytes esperados --

        // The load offset is big-endian, e.g. "1A2B" gives 0x1A2B.
        val lineAddress: UShort = getByteFromTwoHexChar(byBuffer, 3).toUInt().shl(8).toUShort()
            .or(getByteFromTwoHexChar(byBuffer, 5).toUShort())

        val recordType = getByteFromTwoHexChar(byBuffer, 7)
        when (recordType)
        {
            0.toUByte() -> {
                // Two hex chars per byte plus 4 for checksum and line end must fit in 64, so a
                // line holds at most 30 data bytes.
                if (byteCount < 0 || byteCount * 2 + 4 > byBuffer.size) {
                    return FR_BLOCK_ERROR
                }
                var hexCount = byteCount * 2
                // 9 header characters plus checksum and line end
                FirmwareUtils.dataReadProgress = FirmwareUtils.dataReadProgress + (hexCount + 13)
                if (fread(byBuffer, hexCount + 4) != hexCount.toUInt() + 4u) {
                    return FR_BLOCK_ERROR
                }

                // The offset is ORed into the base, and a nonzero extendeddAddress takes
                // precedence over segmentedAddress. With base 0x08000000 and offset 0x1A2B the
                // address is 0x08001A2B.
                val address: UInt = if (FirmwareUtils.extendeddAddress != 0u)
                    lineAddress.toUInt().or(FirmwareUtils.extendeddAddress)
                else
                    lineAddress.toUInt().or(FirmwareUtils.segmentedAddress)

                if (address < FirmwareUtils.startApplicationAddress) {
                    return FR_BLOCK_ERROR
                }

                if (blockStarted == false) { //First data address
                    // Packet number and start address are written once per block, from its first
                    // line.
                    FirmwareUtils.firmwarePacketNumber = FirmwareUtils.firmwarePacketNumber + 1u
                    if (bootMode) {
                        FirmwareUtils.data[0] = FirmwareUtils.streamNumber.value
                        FirmwareUtils.streamNumber.increment()
                    }
                    FirmwareUtils.data.copyUIntToArray(FirmwareUtils.firmwarePacketNumber, 2)
                    FirmwareUtils.data.copyUIntToArray(address, 6)
                    blockStarted = true
                    blockDataSize = 0u
                    lastAddress = address
                } else if (address != lastAddress + 16u) {
                    // Not contiguous: go back to the start of this line so the next block begins with it
                    hexCount += 9
                    // Rewinds the whole line: for 16 bytes, 9 + 32 + 4 = 45 characters.
                    fseek(-(hexCount + 4).toLong())
                    // The line is not copied, and the block is closed with the data gathered so
                    // far.
                    addressOutOfSequence = true
                } else {
                    lastAddress = address
                }

                if (!addressOutOfSequence) {
                    // Room is checked for the length rounded up to 4, e.g. 13 bytes need 16.
                    if (dataIndex + (byteCount + 3) / 4 * 4 > FirmwareUtils.data.size) {
                        return FR_BLOCK_ERROR
                    }
                    var i = 0
                    for (n in 0 until byteCount) {    //Pass data from byBuffer to data memory work buffer
                        // After the second read the data hex chars start at 0 in byBuffer, two per
                        // byte.
                        FirmwareUtils.data[dataIndex] = getByteFromTwoHexChar(byBuffer, i).toByte()
                        dataIndex = dataIndex + 1
                        i = i.inc().inc()
                        blockDataSize++
                    }

                    //Check if the number of bytes is a multiple of 32 bits, otherwise fill with 0xFF (unprogrammed memory)
                    val rest = byteCount % 4
                    if (rest != 0) {
                        for (n in rest until 4) {
                            FirmwareUtils.data[dataIndex] = 0xFF.toByte()
                            dataIndex = dataIndex + 1
                            blockDataSize++
                        }
                        // A padded line always closes the block, so padding never lands in the
                        // middle of a block.
                        linePadded = true
                    }
                }

                // Keep filling the block while lines are full, contiguous and the block is not complete
                if (blockDataSize != 128u && !linePadded && !addressOutOfSequence && byteCount >= 16) continue

                // Word count of the block, e.g. 128 bytes give 32.
                FirmwareUtils.data.copyUIntToArray(blockDataSize / 4u, 10)
                // numData becomes header plus data, e.g. 14 + 128 = 142.
                FirmwareUtils.numData = FirmwareUtils.numData.plus(blockDataSize.toUShort()).toUShort()
                return FR_BLOCK_OK
            }
            1.toUByte() -> {
                // End of file: send the pending data first
                if (blockStarted && blockDataSize != 0u) {
                    // Steps back over the 9 characters just read so this record is read again on
                    // the next call, which then finds no pending data.
                    fseek(-9)
                    FirmwareUtils.data.copyUIntToArray(blockDataSize / 4u, 10)
                    FirmwareUtils.numData = FirmwareUtils.numData.plus(blockDataSize.toUShort()).toUShort()
                    return FR_BLOCK_OK
                }
                return FR_BLOCK_NO_MORE_DATA
            }
            2.toUByte() -> {
                // A new address starts: send the pending data first and read this line again on the next call
                if (blockStarted && blockDataSize != 0u) {
                    fseek(-9)
                    FirmwareUtils.data.copyUIntToArray(blockDataSize / 4u, 10)
                    FirmwareUtils.numData = FirmwareUtils.numData.plus(blockDataSize.toUShort()).toUShort()
                    return FR_BLOCK_OK
                }
                // Four address chars, two checksum chars and the line end.
                if (fread(byBuffer, 8) != 8u) {
                    return FR_BLOCK_ERROR
                }
                // Segment address, shifted by 4 bits
                FirmwareUtils.segmentedAddress = getByteFromTwoHexChar(byBuffer, 0).toUInt()
                FirmwareUtils.segmentedAddress = FirmwareUtils.segmentedAddress.shl(8)
                FirmwareUtils.segmentedAddress = FirmwareUtils.segmentedAddress.or(getByteFromTwoHexChar(byBuffer, 2).toUInt())
                // e.g. "1000" gives 0x10000.
                FirmwareUtils.segmentedAddress = FirmwareUtils.segmentedAddress.shl(4)
                FirmwareUtils.extendeddAddress = 0u
                continue
            }
            3.toUByte() -> {
                // Nothing is taken from this record type: its eight address chars, two checksum
                // chars and the line end are read past.
                if (fread(byBuffer, 12) != 12u) {
                    return FR_BLOCK_ERROR
                }
            }
            4.toUByte() -> {
                // A new address starts: send the pending data first and read this line again on the next call
                if (blockStarted && blockDataSize != 0u) {
                    fseek(-9)
                    FirmwareUtils.data.copyUIntToArray(blockDataSize / 4u, 10)
                    FirmwareUtils.numData = FirmwareUtils.numData.plus(blockDataSize.toUShort()).toUShort()
                    return FR_BLOCK_OK
                }
                if (fread(byBuffer, 8) != 8u) {
                    return FR_BLOCK_ERROR
                }
                // Upper 16 bits of the address
                FirmwareUtils.segmentedAddress = getByteFromTwoHexChar(byBuffer, 0).toUInt()
                FirmwareUtils.segmentedAddress = FirmwareUtils.segmentedAddress.shl(8)
                FirmwareUtils.segmentedAddress = FirmwareUtils.segmentedAddress.or(getByteFromTwoHexChar(byBuffer, 2).toUInt())
                // e.g. "0800" gives 0x08000000.
                FirmwareUtils.segmentedAddress = FirmwareUtils.segmentedAddress.shl(16)
                FirmwareUtils.extendeddAddress = 0u
                continue
            }
            5.toUByte() -> {
                if (blockStarted && blockDataSize != 0u) {
                    fseek(-9)
                    FirmwareUtils.data.copyUIntToArray(blockDataSize / 4u, 10)
                    FirmwareUtils.numData = FirmwareUtils.numData.plus(blockDataSize.toUShort()).toUShort()
                    return FR_BLOCK_OK
                }
                // Eight address chars, two checksum chars and the line end; the start address is
                // not kept.
                if (fread(byBuffer, 12) != 12u) {
                    return FR_BLOCK_ERROR
                }
                continue
            }
            else -> return FR_BLOCK_ERROR
        }
    }

    // Reached when a 9-character header cannot be read.
    return FR_BLOCK_ERROR
}

/**
 * Reads buf[indexBuf] and buf[indexBuf + 1], high nibble first: "3F" gives 0x3F.
 */
fun getByteFromTwoHexChar(buf: ByteArray, indexBuf: Int): UByte {
    var str = CharArray(2)
    str[0] = buf[indexBuf].toInt().toChar()
    str[1] = buf[indexBuf.plus(1)].toInt().toChar()

    return getByteFromOneHexChar(str[0]).toUInt().shl(4).or(getByteFromOneHexChar(str[1]).toUInt()).toUByte()
}

/**
 * Reports the number of bytes the stream gave, 0 at its end. A null stream throws inside the try
 * and gives 0.
 */
private fun fread(buf: ByteArray, numBytes: Int): UInt {
    var readBytes = 0u
    try{
        val chunk = ByteArray(numBytes)
        val count = FirmwareUtils.inStream!!.read(chunk)
        NumericFunction.constrainedCopy(chunk, 0, buf, 0, numBytes)
        readBytes = maxOf(count, 0).toUInt()
    }
    catch (ex: Exception){
        // Any read error is reported as nothing read
    }
    return readBytes
}

/**
 * Unlike fread, a null stream throws to the caller here.
 */
private fun fseek(offset: Long) {
    FirmwareUtils.inStream!!.skip(offset)
}

/**
 * Writes the four bytes from int322Bytes at startIndex through startIndex + 3.
 */
private fun ByteArray.copyUIntToArray(data: UInt, startIndex: Int) {
    val data32 = NumericFunction.int322Bytes(data)

    for (i in 0..3) this[startIndex + i] = data32[i].toByte()
}


/**
 * Any character other than 0-9, a-e or A-E gives 15, including 'F' and 'f'.
 */
fun getByteFromOneHexChar(char: Char): UByte {
    var result: UByte = 0u

    if (char == '0') result = 0u
    else if (char == '1') result = 1u
    else if (char == '2') result = 2u
    else if (char == '3') result = 3u
    else if (char == '4') result = 4u
    else if (char == '5') result = 5u
    else if (char == '6') result = 6u
    else if (char == '7') result = 7u
    else if (char == '8') result = 8u
    else if (char == '9') result = 9u
    else if ((char == 'A') || (char == 'a')) result = 10u
    else if ((char == 'B') || (char == 'b')) result = 11u
    else if ((char == 'C') || (char == 'c')) result = 12u
    else if ((char == 'D') || (char == 'd')) result = 13u
    else if ((char == 'E') || (char == 'e')) result = 14u
    else result = 15u

    return result
}

/**
 * Return codes of readFormatFileBlock.
 */
const val FR_BLOCK_ERROR = 1
const val FR_BLOCK_OK = 2
const val FR_BLOCK_NO_MORE_DATA = 3

const val FIRMWARE_UPGRADE_STREAM = 0x0A
const val FIRMWARE_UPGRADE_STREAM_BOOT = 0xF8
