/*
 * A full-screen dialog for editing device options on a working copy. Changes reach the shared
 * protocol object only when the user confirms. Each time the dialog starts, it copies the current
 * `innova` values from `Global.protocol` into `tempValues` and colours the two buttons for day or
 * night mode. It then fills the widgets from the copy, hiding rows by protocol type, and only then
 * attaches listeners. Because the listeners come last, filling the switches, seek bar and text
 * fields does not run listener code. Confirm copies `tempValues` back into the shared object, and
 * Close simply cancels.
 */
package com.fensaro.innova.dialogs

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import com.fensaro.innova.R
import com.fensaro.innova.databinding.DialogOpzioniBinding
import com.fensaro.innova.protocol.structures.Innova_Family
import com.fensaro.innova.protocol.structures.INNOVA_HID_ID
import com.fensaro.innova.protocol.structures.INNOVA_ID
import com.fensaro.innova.protocol.structures.INNOVA_OUTDOOR_RS_OWA_ID
import com.fensaro.innova.protocol.structures.INNOVA_OUTDOOR_RS_WA_ID
import com.fensaro.innova.protocol.structures.INNOVA_OUTDOOR_WA_ID
import com.fensaro.innova.protocol.structures.INNOVA_RS_HID_ID
import com.fensaro.innova.protocol.structures.INNOVA_RS_ID
import com.fensaro.innova.utils.Global

/**
 * `myContext` must be an `Activity`, because `setBackDark` casts it to one to reach
 * `runOnUiThread`.
 */
class DialogOpzioni (private val myContext: Context) : Dialog(myContext, R.style.Theme_AppCompat_DayNight) {

    /**
     * Inflated without a parent; `init` sets its root as the dialog content.
     */
    private val binding = DialogOpzioniBinding.inflate(layoutInflater, null, false)
    /**
     * The working copy that every listener edits. It is refilled in `onStart` and written to
     * `Global.protocol` only by the confirm button.
     */
    val tempValues = Innova_Family()

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(binding.root)
    }

    override fun onStart() {
        super.onStart()
        // Refreshing from the shared values on every start discards edits from an earlier showing
        // that was closed without confirming. `Global.protocol` must be non-null here.
        tempValues.copyFrom(Global.protocol!!.innova)
        checkDarkMode()
        readData()
        setListeners()
    }

    private fun checkDarkMode(){
        // Only the night bits of `uiMode` are compared, so other mode bits such as the UI type do
        // not affect the result.
        if ((context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES){
            setBackDark(true)
        }
        else {
            setBackDark(false)
        }
    }
    private fun setBackDark(isDark: Boolean){
        (myContext as Activity).runOnUiThread {
            if(isDark){
                binding.cardViewConfirmOpzioni.setCardBackgroundColor(ContextCompat.getColor(context, R.color.greyDarkNight))
                binding.cardViewCloseOpzioni.setCardBackgroundColor(ContextCompat.getColor(context, R.color.greyDarkNight))

            }
            else{
                binding.cardViewConfirmOpzioni.setCardBackgroundColor(ContextCompat.getColor(context, R.color.lightGreyLight))
                binding.cardViewCloseOpzioni.setCardBackgroundColor(ContextCompat.getColor(context, R.color.lightGreyLight))

            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    private fun readData(){
        val adapter = ArrayAdapter.createFromResource(context,R.array.leds_array, android.R.layout.simple_spinner_item)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.spinnerLeds.adapter = adapter
        // Stored LED values 0 to 4 map to the spinner position with the same number; any other
        // value leaves the selection the adapter starts with.
        if (tempValues.leds == 0x00u) {
            binding.spinnerLeds.setSelection(0)
        } else if (tempValues.leds == 0x01u) {
            binding.spinnerLeds.setSelection(1)
        } else if (tempValues.leds == 0x02u) {
            binding.spinnerLeds.setSelection(2)
        } else if (tempValues.leds == 0x03u) {
            binding.spinnerLeds.setSelection(3)
        } else if (tempValues.leds == 0x04u) {
            binding.spinnerLeds.setSelection(4)
        }
        // Each switch mirrors one bit of `flags`. For example, flags `0x2A` turns on the gain
        // switch (`0x02`), the static-objects switch (`0x08`) and the accelerometer switch
        // (`0x20`), and leaves `0x10` and `0x40` off.
        binding.switchMicroondaGuadagno.isChecked = ((tempValues.flags and 0x02u) != 0x0u)
        binding.switchOggettiStatici.isChecked = ((tempValues.flags and 0x08u) != 0x0u)
        binding.switchOggettiStaticiAcceso.isChecked = ((tempValues.flags and 0x10u) != 0x0u)
        binding.switchAccelerometro.isChecked = ((tempValues.flags and 0x20u) != 0x0u)
        binding.switchAccelerometroAcceso.isChecked = ((tempValues.flags and 0x40u) != 0x0u)
        // `SeekBar` clamps progress to its range, so a stored sensitivity above the bar's maximum
        // shows as the maximum, while the label shows the stored number.
        binding.seekBarAccelerometro.progress = tempValues.mems_sensitivity.toInt()
        binding.textViewAccelerometro.text = tempValues.mems_sensitivity.toInt().toString()
        binding.editTextNumberImpulsi.setText(tempValues.mems_pulses.toString())
        binding.editTextIntegration.setText(tempValues.mems_integration.toString())
        // Protocol types not listed in either branch leave every control visible.
        when(Global.protocol!!.type) {
            INNOVA_OUTDOOR_RS_OWA_ID.toByte(),INNOVA_OUTDOOR_RS_WA_ID.toByte(),INNOVA_OUTDOOR_WA_ID.toByte() -> {
                // Outdoor types hide the three upper switches. When the accelerometer bit is off,
                // the dependent controls start disabled, matching what the accelerometer listener
                // does on uncheck.
                Global.activitySensor!!.runOnUiThread {
                    binding.switchMicroondaGuadagno.visibility = View.GONE
                    binding.switchOggettiStatici.visibility = View.GONE
                    binding.switchOggettiStaticiAcceso.visibility = View.GONE
                    if(!binding.switchAccelerometro.isChecked){
                        binding.switchAccelerometroAcceso.isEnabled = false
                        binding.seekBarAccelerometro.isEnabled = false
                        binding.editTextNumberImpulsi.isEnabled = false
                        binding.editTextIntegration.isEnabled = false
                    }
                }
            }
            // These types hide the whole accelerometer block and every flag switch.
            INNOVA_ID.toByte(),INNOVA_RS_ID.toByte(),INNOVA_HID_ID.toByte(),INNOVA_RS_HID_ID.toByte() -> {
                binding.textView28.visibility = View.GONE
                binding.seekBarAccelerometro.visibility = View.GONE
                binding.textViewAccelerometro.visibility = View.GONE
                binding.constraintLayout5.visibility = View.GONE
                binding.constraintLayout6.visibility = View.GONE
                binding.switchMicroondaGuadagno.visibility = View.GONE
                binding.switchOggettiStatici.visibility = View.GONE
                binding.switchOggettiStaticiAcceso.visibility = View.GONE
                binding.switchAccelerometro.visibility = View.GONE
                binding.switchAccelerometroAcceso.visibility = View.GONE
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setListeners() {
        // Closing leaves `Global.protocol` untouched; pending edits stay only in `tempValues`
        // until the next `onStart` overwrites them.
        binding.cardViewCloseOpzioni.setOnClickListener {
            cancel()
        }
        binding.cardViewConfirmOpzioni.setOnClickListener {
            // The only place where edits reach the shared protocol object.
            tempValues.copyTo(Global.protocol!!.innova)
            cancel()
        }
        // The handler reads `isChecked` from the switch itself rather than from the callback
        // argument; both give the new state.
        binding.switchMicroondaGuadagno.setOnCheckedChangeListener { _, _ ->
            if (binding.switchMicroondaGuadagno.isChecked){
                tempValues.flags = tempValues.flags or 0x02u  //Imposta il secondo bit
            } else {
                // Clears the bit whether or not it is set, so a switch restored with its listener
                // attached leaves the bit as shown.
                tempValues.flags = tempValues.flags and 0x02u.inv()  //Resetta il secondo bit
            }
        }
        binding.switchOggettiStatici.setOnCheckedChangeListener { _, _ ->
            if (binding.switchOggettiStatici.isChecked){
                tempValues.flags = tempValues.flags or 0x08u  //Imposta il quarto bit
            } else {
                tempValues.flags = tempValues.flags and 0x08u.inv()  //Resetta il quarto bit
            }
        }
        binding.switchOggettiStaticiAcceso.setOnCheckedChangeListener { _, _ ->
            if (binding.switchOggettiStaticiAcceso.isChecked){
                tempValues.flags = tempValues.flags or 0x10u  //Imposta il quinto bit
            } else {
                tempValues.flags = tempValues.flags and 0x10u.inv()  //Resetta il quinto bit
            }
        }
        // Besides bit `0x20`, this switch enables or disables the sensitivity bar, the pulse and
        // integration fields and the second accelerometer switch. Those controls keep their values
        // and stay editable through code even while disabled.
        binding.switchAccelerometro.setOnCheckedChangeListener { _, _ ->
            if (binding.switchAccelerometro.isChecked){
                binding.switchAccelerometroAcceso.isEnabled = true
                binding.seekBarAccelerometro.isEnabled = true
                binding.editTextNumberImpulsi.isEnabled = true
                binding.editTextIntegration.isEnabled = true
                tempValues.flags = tempValues.flags or 0x20u  //Imposta il sesto bit
            } else {
                binding.switchAccelerometroAcceso.isEnabled = false
                binding.seekBarAccelerometro.isEnabled = false
                binding.editTextNumberImpulsi.isEnabled = false
                binding.editTextIntegration.isEnabled = false
                tempValues.flags = tempValues.flags and 0x20u.inv()  //Resetta il sesto bit
            }

        }
        binding.switchAccelerometroAcceso.setOnCheckedChangeListener { _, _ ->
            if (binding.switchAccelerometroAcceso.isChecked){
                tempValues.flags = tempValues.flags or 0x40u  //Imposta il settimo bit
            } else {
                tempValues.flags = tempValues.flags and 0x40u.inv()  //Resetta il settimo bit
            }
        }
        binding.seekBarAccelerometro.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar,progress: Int, fromUser: Boolean) {
                // Runs for programmatic changes as well as user drags, so any `progress`
                // assignment after `setListeners` also rewrites `mems_sensitivity`.
                tempValues.mems_sensitivity = progress.toUInt()
                Global.activitySensor!!.runOnUiThread {
                    binding.textViewAccelerometro.text = progress.toString()
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        binding.editTextNumberImpulsi.addTextChangedListener(object : TextWatcher{
            override fun onTextChanged(s: CharSequence, start: Int, before: Int,count: Int) {
                // An empty field stores the fallback 3 rather than keeping the old value; typing
                // "12" stores 12u, and clearing the field stores 3u.
                if(s.toString() != ""){
                    // Text that is not an unsigned decimal within UInt range keeps the previous value.
                    tempValues.mems_pulses = s.toString().toUIntOrNull() ?: tempValues.mems_pulses
                }else{
                    tempValues.mems_pulses = 3u
                }
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })
        binding.editTextIntegration.addTextChangedListener(object : TextWatcher{
            override fun onTextChanged(s: CharSequence, start: Int, before: Int,count: Int) {
                if(s.toString() != ""){
                    tempValues.mems_integration = s.toString().toUIntOrNull() ?: tempValues.mems_integration
                }else{
                    // Same scheme as the pulse field, with 10 as the fallback for an empty field.
                    tempValues.mems_integration = 10u
                }
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })
        binding.spinnerLeds.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Positions 0 to 4 store the same number in `leds`; any other position leaves
                // `leds` as it was.
                when (position) {
                    0 -> tempValues.leds = 0x0u
                    1 -> tempValues.leds = 0x1u
                    2 -> tempValues.leds = 0x2u
                    3 -> tempValues.leds = 0x3u
                    4 -> tempValues.leds = 0x4u
                }
            }
        }
    }
}
