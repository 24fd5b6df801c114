/*
 * Package-level helpers with no shared state apart from the bit-mask table. They cover runtime
 * permissions, a UI-thread alert dialog, radio-group highlighting, a word-wise CRC-32, and
 * conversions from a Long to bytes and from a hex-digit code string to an Int.
 */
package com.fensaro.innova.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.Color
import android.util.TypedValue
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.fensaro.innova.R
import com.fensaro.innova.protocol.utils.NumericFunction

import java.nio.ByteBuffer

/**
 * bitwise[i] equals 1L shl i for i in 0..31. For example, bitwise[5] is 32 and bitwise[31] is
 * 2147483648.
 */
val bitwise: Array<Long> = (0..31).map { 1L shl (it) }.toTypedArray()

fun Context.hasPermission(permissionType: String): Boolean =
    ContextCompat.checkSelfPermission(this, permissionType) == PERMISSION_GRANTED

fun Activity.requestPermission(permission: String, requestCode: Int) {
    // The outcome reaches the activity's onRequestPermissionsResult, tagged with requestCode.
    ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
}

fun showAlert(activity: Activity, title: String, msg: String) {
    val builder = AlertDialog.Builder(activity)
    builder.setTitle(title)
    builder.setMessage(msg)

    // The handler is empty, so the button only closes the dialog.
    builder.setPositiveButton("Ok") { dialog, which ->

    }
    // The builder can be prepared on any thread, but creating and showing the dialog is posted to
    // the UI thread.
    activity.runOnUiThread {
        val dialog = builder.create()
        dialog.show()
    }
}

fun changeBackRadio(context: Context, radioGroup: RadioGroup, indexSelected: Int) {
    val typedValue = TypedValue()
    val theme = context.theme
    theme.resolveAttribute(android.R.attr.textColorPrimary, typedValue, true)
    val colorResId = typedValue.data
    val themeAttrs = intArrayOf(android.R.attr.textColorPrimary)
    val textColorAttributes = context.obtainStyledAttributes(colorResId, themeAttrs)

    val count = radioGroup.childCount
    // Every child must be a RadioButton or the cast throws. If indexSelected matches no child, no
    // button is highlighted.
    for (i in 0 until count) {
        val radioButton = radioGroup.getChildAt(i) as RadioButton
        if(indexSelected == i){//se è il bottone selezionato
            radioButton.background = AppCompatResources.getDrawable(context,R.drawable.custom_back_rounded)
            radioButton.setTextColor(ContextCompat.getColor(context, R.color.white))
        }else{
            radioButton.background = null
            // Unselected buttons take the color read from the styled attributes, falling back to
            // white.
            radioButton.setTextColor(textColorAttributes.getColor(0, Color.WHITE))
        }
    }
    // The styled attributes are read inside the loop, so they can only be recycled after it.
    textColorAttributes.recycle()
}

fun crcCalc(buff: ByteArray): Int{
    var len = buff.size / 4
    var mod = buff.size % 4
    // The tail is padded to a whole word: e.g. 5 bytes give len 2 and mod 3, so padded has 8 bytes
    // and its last 3 stay zero.
    if(mod != 0){
        len++
        mod = 4 - mod
    }
    // The copy keeps the input order, and the extra padding bytes stay at their default of zero.
    val padded = UByteArray(buff.size + mod).apply {
        for (i in 0 until buff.size){
            this[i] = buff[i].toUByte()
        }
    }
    val words = UIntArray(len)

    // little-endian packing of each 4-byte group into one word
    for (i in 0 until padded.size step 4) {
        words[i / 4] = (padded[i + 3].toUInt() shl 24) or (padded[i + 2].toUInt() shl 16) or
                (padded[i + 1].toUInt() shl 8) or padded[i].toUInt()
    }

    // The register starts at 0xFFFFFFFF, and the polynomial is the standard CRC-32 one,
    // 0x04C11DB7. No final XOR or bit reflection is applied, so an empty buffer returns
    // 0xFFFFFFFF, which is -1 as an Int.
    var crc = 0xFFFFFFFFu
    val crcPolynomial = 0x4C11DB7u

    for (index in 0 until len) {
        var mask = 0x80000000u
        val word = words[index]
        // Each word is processed from bit 31 down to bit 0. The register shifts left, XORing the
        // polynomial if its top bit was set, and then XORs the polynomial again when the current
        // word bit is 1.
        for (j in 0..31) {
            if ((crc and 0x80000000u) != 0u)
                crc = (crc shl 1) xor crcPolynomial
            else
                crc = crc shl 1

            if ((word and mask) != 0u)
                crc = crc xor crcPolynomial
            mask = mask shr 1
        }
    }
    return crc.toInt()
}
fun longToBytes(x: Long): ByteArray {
    // ByteBuffer defaults to big-endian order, so 1L becomes seven zero bytes followed by 0x01.
    val buffer = ByteBuffer.allocate(java.lang.Long.BYTES)
    buffer.putLong(x)
    return buffer.array()
}

fun convertStringToCode(code: String): Int{
    var paddedCode = code
    val codeBytes = UByteArray(4).apply { this.fill(0xffu) }
    // Only codes of 4 to 8 characters are parsed. Any other length leaves all four bytes at 0xff.
    if(code.length.toUInt() in 4u..8u){
        if(code.length<8){
            // A 4-character code such as "1234" becomes "FFFF1234".
            paddedCode = paddedCode.padStart(8, 'F')
        }
        var m = 3
        // The pairs are stored in reverse. For "FFFF1234", "FF" goes to codeBytes[3] and [2], "12"
        // to [1] and "34" to [0].
        for(i in 0..6 step 2){
            codeBytes[m] = NumericFunction.hex2Num(paddedCode.substring(i, i+2))
            m--
        }
    }

    return NumericFunction.bytes2Int32(codeBytes, 0L).toInt()
}
