/*
 * Writes the spinner choice into the protocol's rs_baudrate: position 0 stores 38400, position 1
 * stores 19200 and position 2 stores 9600, and any other position stores nothing.
 */
package com.fensaro.innova

import android.view.View
import android.widget.AdapterView
import com.fensaro.innova.utils.Global

internal class BaudRateSelectedListener : AdapterView.OnItemSelectedListener {
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // A selection with a null parent or a null view changes nothing.
        if(parent != null && view != null) {
            when (position) {
                0 -> Global.protocol!!.innova.rs_baudrate = 38400u
                1 -> Global.protocol!!.innova.rs_baudrate = 19200u
                2 -> Global.protocol!!.innova.rs_baudrate = 9600u
            }
        }
    }

}
