package com.fensaro.innova.protocol.structures

/**
 * Device type ids. Callers compare them with Global.protocol.type after toByte(). All of them are
 * below 128, so the byte keeps the same value.
 */
const val INNOVA_OUTDOOR_RS_WA_ID = 94 /* hexadecimal 5E */
const val INNOVA_OUTDOOR_RS_ST_ID = 95 /* hexadecimal 5F */
const val INNOVA_OUTDOOR_RS_OWA_ID = 96 /* hexadecimal 60 */
const val INNOVA_OUTDOOR_RS_OST_ID = 97 /* hexadecimal 61 */
const val INNOVA_OUTDOOR_WA_ID = 98 /* hexadecimal 62 */
const val INNOVA_OUTDOOR_ST_ID = 99 /* hexadecimal 63 */
const val INNOVA_ID = 108 /* hexadecimal 6c */
const val INNOVA_RS_ID = 109 /* hexadecimal 6d */
const val INNOVA_HID_ID = 110 /* hexadecimal 6e */
const val INNOVA_RS_HID_ID = 111 /* hexadecimal 6f */
const val FIRMWARE_PACKET_ERROR_DATASIZE = 103
const val FIRMWARE_PACKET_ERROR_PACKNUMBER = 104
const val FIRMWARE_PACKET_NO_ERRORS = 105
