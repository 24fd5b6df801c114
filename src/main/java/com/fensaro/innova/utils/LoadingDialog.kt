package com.fensaro.innova.utils

import android.app.Activity
import android.app.AlertDialog
import android.view.LayoutInflater
import android.widget.TextView
import com.fensaro.innova.R

class LoadingDialog(private val activity: Activity, private val message: String) {

    private var dialog: AlertDialog? = null

    fun startLoadingDialog() {
        val builder = AlertDialog.Builder(activity)
        val inflater: LayoutInflater = activity.layoutInflater
        val view = inflater.inflate(R.layout.loading_dialog, null)
        view.findViewById<TextView>(R.id.textViewMessageLoading).text = message
        builder.setView(view)
        builder.setCancelable(true)

        // Creating and showing the dialog goes through the UI thread, so callers may be on any
        // thread. A dialog left from an earlier call is cancelled there before a new one is built.
        activity.runOnUiThread {
            dialog?.cancel()
            dialog = builder.create()
            dialog!!.show()
        }
    }

    fun dismissDialog() {
        // Does nothing if no dialog has been created yet.
        activity.runOnUiThread {
            dialog?.cancel()
        }
    }
}
