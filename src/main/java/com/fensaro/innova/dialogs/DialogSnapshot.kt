/*
 * Lets the user edit snapshot settings (whether snapshots are on, how many from 1 to 6, and the
 * delay, inhibition and shutter-time values) on a working copy of the global protocol's innova
 * block. Each onStart copies the global values into tempValues, tints the buttons for night mode,
 * fills the widgets from the copy and then attaches listeners that write every edit back into the
 * copy. Only the confirm card copies tempValues back into Global.protocol; the close card just
 * cancels, so unconfirmed edits are dropped and replaced on the next show. Global.protocol and
 * Global.activitySensor must be non-null, and the context must be an Activity.
 */
package com.fensaro.innova.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.Configuration.UI_MODE_NIGHT_MASK
import android.content.res.Configuration.UI_MODE_NIGHT_YES
import android.text.Editable
import android.text.TextWatcher
import android.view.Window
import android.widget.CompoundButton
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import androidx.core.view.get
import com.fensaro.innova.R
import com.fensaro.innova.databinding.DialogSnapshotBinding
import com.fensaro.innova.protocol.structures.Innova_Family
import com.fensaro.innova.utils.Global
import com.fensaro.innova.utils.changeBackRadio

/**
 * myContext must be an Activity because setBackDark casts it, throwing ClassCastException
 * otherwise. tempValues is public and holds the uncommitted edits between onStart and confirm.
 */
class DialogSnapshot (private var myContext: Context): Dialog(myContext, R.style.Theme_AppCompat_DayNight) {

    // Binding View
    //---------------------------------------------------------------------------------------------------------------------------------
    private var binding: DialogSnapshotBinding? = null

    // Temporal variable for Protocol
    val tempValues = Innova_Family()


    // Initialization block
    //-----------------------------------------------------------------------------------------------------------------------
    init {
        // Inflated without a parent and assigned once here, so binding stays non-null for the
        // dialog's life, which every binding!! below relies on.
        binding = DialogSnapshotBinding.inflate(layoutInflater, null, false)
        // Android requires window features to be requested before content is set, so this call
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(binding!!.root)
    }


    // Functions
    //------------------------------------------------------------------------------------------------------------------------
    override fun onStart() {
        super.onStart()
        //--Copiar informacion-- (global -> temporal)
            tempValues.copyFrom(Global.protocol!!.innova)

        // Tinting touches only the two cards. The order that matters is the next two calls:
        // readData must run before setListeners, so that filling the widgets is not routed back
        // into tempValues by this show's switch and radio listeners.
        checkDarkMode()
        //read local variables to show the UI
            readData()

        //put listeners for buttons and switches
            setListeners()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    private fun checkDarkMode() {
        // uiMode is masked to its night bits; only UI_MODE_NIGHT_YES counts as dark, and any other
        // value, including undefined, gets the light colours.
        when (context.resources.configuration.uiMode and UI_MODE_NIGHT_MASK) {
            UI_MODE_NIGHT_YES -> {
                setBackDark(true)
            }
            else -> {
                setBackDark(false)
            }
        }
    }

    private fun setBackDark(isDark: Boolean) {
        (myContext as Activity).runOnUiThread(Runnable {
            if (isDark) {
                binding!!.cardViewCloseSnapshot.setCardBackgroundColor(ContextCompat.getColor(context,R.color.greyDarkNight))
                binding!!.cardViewConfirmSnapshot.setCardBackgroundColor(ContextCompat.getColor(context,R.color.greyDarkNight))
            } else {
                binding!!.cardViewCloseSnapshot.setCardBackgroundColor(ContextCompat.getColor(context,R.color.lightGreyLight))
                binding!!.cardViewConfirmSnapshot.setCardBackgroundColor(ContextCompat.getColor(context,R.color.lightGreyLight))
            }
        })

    }

    /**
     * Called from onStart on the main thread, so runOnUiThread runs the block at once rather than
     * posting it, and it finishes before setListeners attaches listeners.
     */
    private fun readData() {
        //read local variables to show the UI
        Global.activitySensor!!.runOnUiThread(java.lang.Runnable {
            // The switch's listener from an earlier show would reset the count; setListeners sets it again
            binding!!.switchEnableSnap.setOnCheckedChangeListener(null)
            //read local variables to show the UI
            if (tempValues.snapshots in 1u..6u){
                // A stored count of 3, for example, turns the switch on, enables the controls and
                // highlights child index 2 of radioGroupNSnap. A count of 0, or anything above 6,
                // leaves the switch off and greys the controls.
                binding!!.switchEnableSnap.isChecked = true
                // makeGreyElements(false) also highlights index 0, so it has to run before the
                // next two lines, which then move the highlight to the stored count's button.
                makeGreyElements(false)
                binding!!.radioGroupNSnap[tempValues.snapshots.toInt() -1].isSelected = true
                changeBackRadio(context, binding!!.radioGroupNSnap,tempValues.snapshots.toInt()-1)
            }else {
                binding!!.switchEnableSnap.isChecked = false
                makeGreyElements(true)
            }
            //read local variables to show the UI
            binding!!.editTextNumberSnap.setText(tempValues.snap_delay.toString())
            // The three fields show the values as decimal unsigned integers, and the watchers set
            // up in setListeners parse them back the same way.
            binding!!.editTextInibitionSnap.setText(tempValues.snap_inhibit.toString())
            binding!!.editTextShutterSnap.setText(tempValues.snap_shutter_time.toString())
        })

    }

    /**
     * With true, it disables all six radio buttons and the three text fields and greys the radio
     * text. With false, it re-enables them and moves the highlight back to the first button, index
     * 0.
     */
    private fun makeGreyElements(grey: Boolean){
        if (grey) {
            binding!!.radioButtonSnap1.isEnabled = false
            binding!!.radioButtonSnap1.setTextColor(ContextCompat.getColor(myContext, R.color.grey))
            binding!!.radioButtonSnap2.isEnabled = false
            binding!!.radioButtonSnap2.setTextColor(ContextCompat.getColor(myContext, R.color.grey))
            binding!!.radioButtonSnap3.isEnabled = false
            binding!!.radioButtonSnap3.setTextColor(ContextCompat.getColor(myContext, R.color.grey))
            binding!!.radioButtonSnap4.isEnabled = false
            binding!!.radioButtonSnap4.setTextColor(ContextCompat.getColor(myContext, R.color.grey))
            binding!!.radioButtonSnap5.isEnabled = false
            binding!!.radioButtonSnap5.setTextColor(ContextCompat.getColor(myContext, R.color.grey))
            binding!!.radioButtonSnap6.isEnabled = false
            binding!!.radioButtonSnap6.setTextColor(ContextCompat.getColor(myContext, R.color.grey))
            binding!!.editTextNumberSnap.isEnabled = false
            binding!!.editTextInibitionSnap.isEnabled = false
            binding!!.editTextShutterSnap.isEnabled = false

        } else {
            binding!!.radioButtonSnap1.isEnabled = true
            binding!!.radioButtonSnap2.isEnabled = true
            binding!!.radioButtonSnap3.isEnabled = true
            binding!!.radioButtonSnap4.isEnabled = true
            binding!!.radioButtonSnap5.isEnabled = true
            binding!!.radioButtonSnap6.isEnabled = true
            binding!!.editTextNumberSnap.isEnabled = true
            binding!!.editTextInibitionSnap.isEnabled = true
            binding!!.editTextShutterSnap.isEnabled = true
            changeBackRadio(context, binding!!.radioGroupNSnap,0)
        }
    }


    /**
     * Each listener writes only into tempValues. Nothing reaches the global protocol until the
     * confirm card is pressed.
     */
    private fun setListeners() {
        // Selector de si hay o no snapshot
        //--------------------------------------------------------------------------------------------------------------------
        binding!!.switchEnableSnap.setOnCheckedChangeListener { buttonView: CompoundButton?, checked: Boolean ->
            if (binding!!.switchEnableSnap.isChecked) {
                //Activo, por defecto n = 1
                tempValues.snapshots = 1u
                // Turning the switch on always restarts at a count of 1, discarding any earlier
                // count, so index 0 is the one highlighted.
                binding!!.radioGroupNSnap[tempValues.snapshots.toInt()-1].isSelected = true
                changeBackRadio(context, binding!!.radioGroupNSnap,tempValues.snapshots.toInt()-1)
                makeGreyElements(false)
            } else {
                tempValues.snapshots = 0u
                // With snapshots now 0, the index passed here is 0 - 1 = -1.
                changeBackRadio(context, binding!!.radioGroupNSnap,tempValues.snapshots.toInt()-1)
                makeGreyElements(true)
            }
        }

        // Cerrar dialog
        //---------------------------------------------------------------------------------------------------------------------------------
        binding!!.cardViewCloseSnapshot.setOnClickListener {
            // Close discards the edits: tempValues is not copied back, and the next onStart
            // overwrites it from the global protocol.
            cancel()
        }

        // Confirmar
        //---------------------------------------------------------------------------------------------------------------------------------
        binding!!.cardViewConfirmSnapshot.setOnClickListener {
            //Copiar valores al protocol final (temporal -> global)
            tempValues.copyTo(Global.protocol!!.innova)
            // Both buttons end with cancel(); only this path commits tempValues into
            // Global.protocol!!.innova.
            cancel()
        }

        // radioGroup
        //---------------------------------------------------------------------------------------------------------------------------------
        binding!!.radioGroupNSnap.setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener { group: RadioGroup?, checkedId: Int ->
            if (checkedId == binding!!.radioButtonSnap1.id) {
                // Maps the checked button to a count from 1 to 6. Any other id, such as -1 when
                // the group is cleared, leaves tempValues untouched.
                selectRadio(group!!,1)
            } else if (checkedId == binding!!.radioButtonSnap2.id) {
                selectRadio(group!!,2)
            } else if (checkedId == binding!!.radioButtonSnap3.id) {
                selectRadio(group!!,3)
            } else if (checkedId == binding!!.radioButtonSnap4.id) {
                selectRadio(group!!,4)
            } else if (checkedId == binding!!.radioButtonSnap5.id) {
                selectRadio(group!!,5)
            } else if (checkedId == binding!!.radioButtonSnap6.id) {
                selectRadio(group!!,6)
            }
        })

        // Editor de textos
        //---------------------------------------------------------------------------------------------------------------------------------
        binding!!.editTextNumberSnap.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // Non-empty text is parsed as an unsigned integer. Text that does not parse, such as
            // "-5" or "12a", keeps the previous delay instead of failing. Empty text sets the
            // value 20 shown below.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.toString() != "") {
                    tempValues.snap_delay = s.toString().toUIntOrNull() ?: tempValues.snap_delay
                } else {
                    tempValues.snap_delay = 20u
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
        binding!!.editTextInibitionSnap.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.toString() != "") {
                    tempValues.snap_inhibit = s.toString().toUIntOrNull() ?: tempValues.snap_inhibit
                } else {
                    // Same rule as the delay field: unparsable text keeps the old inhibition, and
                    // empty text sets 150.
                    tempValues.snap_inhibit = 150u
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
        binding!!.editTextShutterSnap.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.toString() != "") {
                    tempValues.snap_shutter_time = s.toString().toUIntOrNull() ?: tempValues.snap_shutter_time
                } else {
                    // Same rule again for the shutter time, with 300 for empty text.
                    tempValues.snap_shutter_time = 300u
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })


    }



    /**
     * Stores the chosen count i and highlights the button at index i - 1, so i = 4 highlights the
     * fourth child of the group.
     */
    private fun selectRadio(radioGroup: RadioGroup, i: Int) {
        tempValues.snapshots = i.toUInt()
        Global.activitySensor!!.runOnUiThread(java.lang.Runnable {
            // Runs on the activity's UI thread; when the radio listener calls this on the main
            // thread, the highlight is applied immediately.
            changeBackRadio(context, radioGroup,i-1)
        })

    }



}
