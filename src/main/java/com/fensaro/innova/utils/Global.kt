/*
 * Holds app-wide mutable state shared across screens: activities, the BLE protocol object, mode
 * flags and a debug log view. printDate prints a message with the current hour, minute and second
 * to standard output. Once listDebug is set, it also appends the message as a TextView through
 * debugActivity's UI thread, so contextDebug and debugActivity must be set too.
 */
package com.fensaro.innova.utils

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.LinearLayout
import android.widget.TextView
import com.fensaro.innova.protocol.BLEProtocol
import com.fensaro.innova.utils.listeners.MyBoolean
import java.util.Date

object Global {
    var activitySensor : Activity? = null
    var protocol: BLEProtocol? = null
    var demoMode : Boolean = false
    var bootMode : Boolean = false
    var firstOpen : Boolean = false
    var listDebug: LinearLayout? = null
    var contextDebug: Context? = null
    var debugActivity: Activity? = null
    var forcedDisconnect : Boolean = false
    var pollingMode = MyBoolean()
    var settingMode = MyBoolean()
    var selectedSnap: Drawable? = null
    var clicked = false

    fun printDate(string: String) {
        val date = Date()
        // Fields are not zero-padded, so 9:05:03 prints as 9:5:3.
        val str = "$string\t${date.hours}:${date.minutes}:${date.seconds}"
        println(str)

        if (listDebug != null) {
            val tv = TextView(contextDebug)
            tv.text = str
            debugActivity!!.runOnUiThread {
                listDebug!!.addView(tv)
            }
        }
    }
}
