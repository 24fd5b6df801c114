/*
 * Shows a list of Bluetooth LE scan results in a RecyclerView, one row per ScanResult, with the
 * device name and signal strength. onCreateViewHolder inflates each row and hands it the shared
 * click callback, and onBindViewHolder fills a recycled row from the list item at its position.
 * Clicks pass through the global Global.clicked flag, so at most one result is reported until that
 * flag is false again.
 */
package com.fensaro.innova.utils

import android.annotation.SuppressLint
import android.bluetooth.le.ScanResult
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fensaro.innova.R

class ScanResultAdapter(
    private val items: List<ScanResult>,
    private val onClickListener: ((device: ScanResult) -> Unit)
) :
    RecyclerView.Adapter<ScanResultAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = layoutInflater.inflate(R.layout.row_scan_result, parent, false)
        // Every holder gets the same callback, so a click reports whatever ScanResult the row was
        // last bound to.
        return ViewHolder(view, onClickListener)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
    }

    class ViewHolder(
        private val view: View,
        private val onClickListener: (device: ScanResult) -> Unit
    ) : RecyclerView.ViewHolder(view) {
        @SuppressLint("SetTextI18n")
        fun bind(result: ScanResult) {
            val deviceNameTextView = itemView.findViewById<TextView>(R.id.device_name)
            val signalStrengthTextView = itemView.findViewById<TextView>(R.id.signal_strength)

            // device.name can be null for devices that advertise no name, so such rows read
            // "Unnamed".
            deviceNameTextView.text = result.device.name ?: "Unnamed"
            signalStrengthTextView.text = getSignalStrength(result)

            // The listener is replaced on each bind, so a recycled row never reports the result it
            // showed before.
            view.setOnClickListener {
                if(!Global.clicked){
                    // The flag is set before the callback runs, so a fast second tap is ignored.
                    Global.clicked = true
                    onClickListener(result)
                }
            }
        }

        private fun getSignalStrength(result: ScanResult): String {
            val signalStrength = result.rssi
            // An rssi of -67, for example, is shown as "-67 dBm".
            return "$signalStrength dBm"
        }
    }
}
