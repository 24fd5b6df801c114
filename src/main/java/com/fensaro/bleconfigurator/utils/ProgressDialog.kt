/*
 * Shows a non-cancelable progress dialog and updates its label, percentage text and bar from any
 * thread. startDialog must run first, because setDisconnessione, setAggiornamento and updateDialog
 * read the stored dialog with !! and throw if none was created. Every UI change is posted through
 * runOnUiThread, so changes are applied in the order they were posted.
 */
package com.fensaro.bleconfigurator.utils

import android.app.Activity
import android.app.AlertDialog
import android.widget.ProgressBar
import android.widget.TextView
import com.fensaro.innova.R

class ProgressDialog (myActivity: Activity){

    private var activity: Activity = myActivity
    private var dialog: AlertDialog? = null

    fun startDialog(isIndoor: Boolean) {
        val builder = AlertDialog.Builder(activity)
        val inflater = activity.layoutInflater
        builder.setView(inflater.inflate(R.layout.progress_dialog, null))
        // Back presses and outside taps cannot close it. Only dismissDialog or a later startDialog
        // removes it.
        builder.setCancelable(false)

        // Creation and view updates are posted to the UI thread, so callers may run on any thread.
        // Any earlier dialog is cancelled there, so only one progress dialog is shown at a time.
        activity.runOnUiThread {
            if (dialog != null)
                dialog!!.cancel()
            dialog = builder.create()
            dialog!!.show()
            // The views are looked up after show(), because the dialog's content view is only in
            // place once it has been shown.
            val perctext = dialog!!.findViewById<TextView>(R.id.textViewPercText)
            val loadingNow = dialog!!.findViewById<TextView>(R.id.textViewLoadingNow)
            val progressBar = dialog!!.findViewById<ProgressBar>(R.id.progressBarDialog)
            if(isIndoor)
                loadingNow.text = activity.getString(R.string.avvio_aggiornamento)
            else
                loadingNow.text = activity.getString(R.string.aggiornamento_firmware)
            perctext.text = "0%"
            progressBar.progress = 0
        }
    }

    fun setDisconnessione(){
        activity.runOnUiThread {
            val loadingNow = dialog!!.findViewById<TextView>(R.id.textViewLoadingNow)
            loadingNow.text = "Disconnessione in corso"
        }
    }

    fun setAggiornamento(){
        activity.runOnUiThread {
            val loadingNow = dialog!!.findViewById<TextView>(R.id.textViewLoadingNow)
            loadingNow.text = "Aggiornamento firmware"
        }
    }
    fun updateDialog(perc: Int) {
        activity.runOnUiThread {
            val perctext = dialog!!.findViewById<TextView>(R.id.textViewPercText)
            val progressBar = dialog!!.findViewById<ProgressBar>(R.id.progressBarDialog)
            // perc is used as given, with no clamping. For example, 42 shows "42%" and sets the
            // bar to 42.
            perctext.text = "$perc%"
            progressBar.progress = perc
        }
    }

    fun dismissDialog() {
        activity.runOnUiThread {
            if (dialog != null)
                dialog!!.cancel()
        }
    }
}
