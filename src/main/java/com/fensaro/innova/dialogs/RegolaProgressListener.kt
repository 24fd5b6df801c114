/*
 * Forwards proportional seek-bar changes into the dialog's pending alarm magnitude and its
 * percentage label.
 */
package com.fensaro.innova.dialogs

import com.fensaro.bleconfigurator.utils.ProportionalSeekBar
import com.fensaro.innova.R

class RegolaProgressListener(private val dialog: DialogRegola) : ProportionalSeekBar.ProgressListener {
    override fun onProgressChanged(progress: Float) {
        // A progress of 0.37 stores 37 and shows [37%].
        dialog.tempValues.alarm_magnitude = (progress * 100).toUInt()
        dialog.binding!!.textViewProporzionale.text = dialog.myContext.getString(R.string.sensibilita_proporzionale) + " [" + (progress * 100).toInt() + "%]"
    }

}
