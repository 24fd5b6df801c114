/*
 * Shows a full-screen dialog for editing a detector's settings on a working copy, tempValues,
 * rather than on Global.protocol!!.innova itself. Each onStart refills tempValues through
 * copyFrom, picks the card colours for night mode, pushes every value into its radio group, seek
 * bar, switch or text field, shows or hides controls by Global.protocol!!.type, version and
 * mVersion, and only then attaches the listeners. Every listener writes only into tempValues; the
 * confirm card hands the result to Global.protocol!!.innova through copyTo, while the close card
 * only cancels. The flags field is a bit field whose bit positions differ between the outdoor type
 * ids and the indoor ones, so each switch picks its bit by type.
 */
package com.fensaro.innova.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import com.fensaro.bleconfigurator.utils.ProportionalSeekBar
import com.fensaro.innova.R
import com.fensaro.innova.databinding.DialogRegolaBinding
import com.fensaro.innova.protocol.BLEProtocol
import com.fensaro.innova.protocol.structures.Innova_Family
import com.fensaro.innova.protocol.structures.INNOVA_HID_ID
import com.fensaro.innova.protocol.structures.INNOVA_ID
import com.fensaro.innova.protocol.structures.INNOVA_OUTDOOR_RS_OST_ID
import com.fensaro.innova.protocol.structures.INNOVA_OUTDOOR_RS_OWA_ID
import com.fensaro.innova.protocol.structures.INNOVA_OUTDOOR_RS_ST_ID
import com.fensaro.innova.protocol.structures.INNOVA_OUTDOOR_RS_WA_ID
import com.fensaro.innova.protocol.structures.INNOVA_OUTDOOR_ST_ID
import com.fensaro.innova.protocol.structures.INNOVA_OUTDOOR_WA_ID
import com.fensaro.innova.protocol.structures.INNOVA_RS_HID_ID
import com.fensaro.innova.protocol.structures.INNOVA_RS_ID
import com.fensaro.innova.utils.Global
import com.fensaro.innova.utils.changeBackRadio
import java.text.DecimalFormat
import kotlin.math.roundToInt

/**
 * myContext is cast to Activity in setBackDark, so the dialog must be built with an Activity
 * context or onStart fails with a ClassCastException.
 */
class DialogRegola(var myContext: Context) : Dialog(myContext, R.style.Theme_AppCompat_DayNight) {
    /**
     * Working copy that every listener edits; it is refilled through copyFrom at each onStart and
     * reaches the shared protocol object only through the confirm card.
     */
    val tempValues = Innova_Family()
    /**
     * Set once in init and never cleared in this class, so every binding!! below relies on init
     * having run.
     */
    internal var binding: DialogRegolaBinding? = null

    init {
        // Inflated with no parent; its root becomes the whole content view two lines below.
        binding = DialogRegolaBinding.inflate(layoutInflater, null, false)
        // Android accepts window features only before content is added, so this call has to stay
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(binding!!.root)
    }

    /**
     * The order matters: readData reads tempValues, so copyFrom comes first, and setListeners
     * comes last so that the values readData sets on switches, seek bars and text fields do not
     * fire listeners that would write them back into tempValues.
     */
    override fun onStart() {
        super.onStart()

        tempValues.copyFrom(Global.protocol!!.innova)
        checkDarkMode()
        readData()
        setListeners()
    }

    /**
     * Adds nothing beyond the platform behaviour.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    /**
     * Only UI_MODE_NIGHT_YES counts as dark; both UI_MODE_NIGHT_NO and an undefined night mode
     * take the light colours.
     */
    private fun checkDarkMode() {
        when (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_YES -> {
                setBackDark(true)
            }

            else -> {
                setBackDark(false)
            }
        }
    }

    /**
     * Both cards always get the same colour, greyDarkNight when dark and lightGreyLight otherwise.
     */
    private fun setBackDark(isDark: Boolean) {
        (myContext as Activity).runOnUiThread {
            if (isDark) {
                binding!!.cardViewCloseRegola.setCardBackgroundColor(ContextCompat.getColor(context, R.color.greyDarkNight))
                binding!!.cardViewConfirmRegola.setCardBackgroundColor(ContextCompat.getColor(context, R.color.greyDarkNight))
            } else {
                binding!!.cardViewCloseRegola.setCardBackgroundColor(ContextCompat.getColor(context, R.color.lightGreyLight))
                binding!!.cardViewConfirmRegola.setCardBackgroundColor(ContextCompat.getColor(context, R.color.lightGreyLight))
            }
        }
    }

    /**
     * Maps each tempValues field to its control. The when blocks have no else, so a value outside
     * the listed cases, such as ambient 4, leaves its group as laid out. Called from onStart on
     * the UI thread, runOnUiThread runs the block at once, so it finishes before setListeners.
     */
    private fun readData() {
        Global.activitySensor!!.runOnUiThread {
            // Values 0 to 3 select none, light, middle and strong, and the same number goes to
            // changeBackRadio as the button index.
            when (tempValues.ambient) {
                0u -> {
                    binding!!.radioAmbNo.isSelected = true
                    changeBackRadio(context, binding!!.radioGroupAmbient, 0)
                }

                1u -> {
                    binding!!.radioAmbLight.isSelected = true
                    changeBackRadio(context, binding!!.radioGroupAmbient, 1)
                }

                2u -> {
                    binding!!.radioAmbMiddle.isSelected = true
                    changeBackRadio(context, binding!!.radioGroupAmbient, 2)
                }

                3u -> {
                    binding!!.radioAmbStrong.isSelected = true
                    changeBackRadio(context, binding!!.radioGroupAmbient, 3)
                }
            }

            // Values 0 to 2 select low, medium and high, with the value reused as the button
            // index.
            when (tempValues.frequency) {
                0u -> {
                    binding!!.radioFreqLow.isSelected = true
                    changeBackRadio(context, binding!!.radioGroupFrequencyReg, 0)
                }

                1u -> {
                    binding!!.radioFreqMedium.isSelected = true
                    changeBackRadio(context, binding!!.radioGroupFrequencyReg, 1)
                }

                2u -> {
                    binding!!.radioFreqHigh.isSelected = true
                    changeBackRadio(context, binding!!.radioGroupFrequencyReg, 2)
                }
            }

            // At least one digit on each side and at most one decimal, so a spacing of 2 becomes
            // "2.0".
            val df = DecimalFormat("#.#")
            df.minimumFractionDigits = 1
            df.minimumIntegerDigits = 1
            val numberAsString = df.format(tempValues.alarm_spacing)

            // DecimalFormat built from a pattern uses the default locale's separator, so a comma
            // locale gives "1,5"; turning it into "1.5" lets toFloat below parse it.
            val spacingText = numberAsString.replace(",", ".")

            // The seek bar can only be set once it is laid out on screen
            Thread {
                // isShown is read on a worker thread every 100 ms, and the loop exits only once it
                // turns true.
                while (!binding!!.proportionalSeekBar.isShown) {
                    Thread.sleep(100)
                }

                // Views may only be touched on the UI thread, so the worker hands the actual
                // update back through runOnUiThread.
                Global.activitySensor!!.runOnUiThread {

                    // alarm_magnitude holds a percentage and the bar a fraction, so 40 becomes 0.4
                    // and the label reads "[40%]".
                    val progress = tempValues.alarm_magnitude.toFloat() / 100f
                    binding!!.proportionalSeekBar.progress = progress
                    binding!!.textViewProporzionale.text = myContext.getString(R.string.sensibilita_proporzionale) + " [" + (progress * 100).toInt() + "%]"
                    // The listener is attached only after the initial progress has been set.
                    binding!!.proportionalSeekBar.setProgressListener(object : ProportionalSeekBar.ProgressListener {
                        override fun onProgressChanged(progress: Float) {
                            // toUInt truncates, so a progress of 0.456 stores 45.
                            tempValues.alarm_magnitude = (progress * 100).toUInt()
                            binding!!.textViewProporzionale.text = myContext.getString(R.string.sensibilita_proporzionale) + " [" + (progress * 100).toInt() + "%]"
                        }
                    })
                }
            }.start()

            // The spacing bar counts tenths of a metre above 0.5 m, for example 1.5 m gives (1.5 -
            // 0.5) * 10 = 10. Rounding keeps a float a hair below a step, such as 0.7, on its step.
            binding!!.seekBarSpaziatura.progress = ((spacingText.toFloat() - 0.5f) * 10).roundToInt()

            // An unsigned value above Int.MAX_VALUE turns negative in toInt, so it also falls
            // outside 0..100 and shows 50. The 50 is only shown; tempValues keeps the stored value
            // until the bar is moved after setListeners.
            if (tempValues.inhibition_sensitivity.toInt() !in 0..100)
                binding!!.seekBarDisqualifica.progress = 50
            else
                binding!!.seekBarDisqualifica.progress = tempValues.inhibition_sensitivity.toInt()

            // The label is built from the parsed float, so "2.0" shows as "2.0 m".
            binding!!.textViewSpaziatura.text = "${spacingText.toFloat()} m"

            // 0 is both, 1 near and 2 far; the cases are listed out of order, but each value still
            // goes to changeBackRadio as its own index.
            when (tempValues.near_far_movements) {
                0u -> {
                    binding!!.radioRev1Both.isSelected = true
                    changeBackRadio(context, binding!!.radioGroupRevelation1, 0)
                }

                2u -> {
                    binding!!.radioRev1Far.isSelected = true
                    changeBackRadio(context, binding!!.radioGroupRevelation1, 2)
                }

                1u -> {
                    binding!!.radioRev1Near.isSelected = true
                    changeBackRadio(context, binding!!.radioGroupRevelation1, 1)
                }
            }

            // 0 is both, 1 left and 2 right, matching the values the radioGroupRevelation2
            // listener writes.
            when (tempValues.right_left_movements) {
                0u -> {
                    binding!!.radioRev2Both.isSelected = true
                    changeBackRadio(context, binding!!.radioGroupRevelation2, 0)
                }

                1u -> {
                    binding!!.radioRev2Left.isSelected = true
                    changeBackRadio(context, binding!!.radioGroupRevelation2, 1)
                }

                2u -> {
                    binding!!.radioRev2Right.isSelected = true
                    changeBackRadio(context, binding!!.radioGroupRevelation2, 2)
                }
            }

            // Outdoor types keep the switches on bits 1, 128, 256, 4 and 512; indoor types use 1,
            // 2, 4, 8 and 16. Any other type leaves every switch as laid out.
            when (Global.protocol!!.type) {
                INNOVA_OUTDOOR_RS_OWA_ID.toByte(), INNOVA_OUTDOOR_RS_WA_ID.toByte(), INNOVA_OUTDOOR_WA_ID.toByte(), INNOVA_OUTDOOR_RS_OST_ID.toByte(), INNOVA_OUTDOOR_RS_ST_ID.toByte(), INNOVA_OUTDOOR_ST_ID.toByte() -> {
                    // Each switch is on only when its single bit is set; for flags 0x85 on an
                    // outdoor type, switchMicroondaAttiva, switchPortata and switchProporzionale
                    // are on.
                    binding!!.switchMicroondaAttiva.isChecked = (tempValues.flags and 1u) == 1u
                    binding!!.switchPortata.isChecked = (tempValues.flags and 128u) == 128u
                    binding!!.switchVelocita.isChecked = (tempValues.flags and 256u) == 256u
                    binding!!.switchProporzionale.isChecked = (tempValues.flags and 4u) == 4u
                    binding!!.switchFortiDisturbi.isChecked = (tempValues.flags and 512u) == 512u
                }

                INNOVA_ID.toByte(), INNOVA_RS_ID.toByte(), INNOVA_HID_ID.toByte(), INNOVA_RS_HID_ID.toByte() -> {
                    binding!!.switchMicroondaAttiva.isChecked = (tempValues.flags and 1u) == 1u
                    binding!!.switchPortata.isChecked = (tempValues.flags and 2u) == 2u
                    binding!!.switchVelocita.isChecked = (tempValues.flags and 4u) == 4u
                    binding!!.switchProporzionale.isChecked = (tempValues.flags and 8u) == 8u
                    // Bit 16 is read only for version 2 with mVersion of at least 2, or any
                    // version above 2; on older indoor devices switchFortiDisturbi keeps its
                    // layout state.
                    if (Global.protocol!!.version == 2.toByte() && Global.protocol!!.mVersion >= 2) {
                        binding!!.switchFortiDisturbi.isChecked = (tempValues.flags and 16u) == 16u
                    } else if (Global.protocol!!.version > 2) {
                        binding!!.switchFortiDisturbi.isChecked = (tempValues.flags and 16u) == 16u
                    }
                }

                else -> {}
            }

            // The stationary threshold drives both the bar and its plain number label.
            binding!!.seekBarStazionario.progress = tempValues.stationary_threshold.toInt()
            binding!!.textViewStazionario.text = "${tempValues.stationary_threshold.toInt()}"
            // The texts are set before the TextWatchers exist, so loading does not run the parsing
            // in setListeners.
            binding!!.editTextDistanceMin.setText("${tempValues.min_stationary_distance}")
            binding!!.editTextDistanceMax.setText("${tempValues.max_stationary_distance}")

            // Follows the switch state just derived from flags; later type and version checks in
            // this block can still hide these controls.
            if (binding!!.switchProporzionale.isChecked) {
                Global.activitySensor!!.runOnUiThread {
                    binding!!.textViewProporzionale.visibility = View.VISIBLE
                    binding!!.proportionalSeekBar.visibility = View.VISIBLE
                    binding!!.imageViewCar.visibility = View.VISIBLE
                    binding!!.imageViewMan.visibility = View.VISIBLE
                    binding!!.imageViewDog.visibility = View.VISIBLE
                }
            } else {
                Global.activitySensor!!.runOnUiThread {
                    binding!!.textViewProporzionale.visibility = View.GONE
                    binding!!.proportionalSeekBar.visibility = View.GONE
                    binding!!.imageViewCar.visibility = View.GONE
                    binding!!.imageViewMan.visibility = View.GONE
                    binding!!.imageViewDog.visibility = View.GONE
                }
            }

            // Even with the switch on, version 1 with mVersion below 5 hides the disqualifica
            // controls. The label uses the progress already set on seekBarDisqualifica above.
            if (binding!!.switchFortiDisturbi.isChecked) {
                Global.activitySensor!!.runOnUiThread {
                    if (Global.protocol!!.version == 1.toByte() && Global.protocol!!.mVersion < 5) {
                        binding!!.textViewDisqualifica.visibility = View.GONE
                        binding!!.seekBarDisqualifica.visibility = View.GONE
                    } else {
                        binding!!.textViewDisqualifica.visibility = View.VISIBLE
                        binding!!.seekBarDisqualifica.visibility = View.VISIBLE
                        binding!!.textViewDisqualifica.text = "Sensibilità disqualifica ${binding!!.seekBarDisqualifica.progress}%"
                    }
                }
            } else {
                Global.activitySensor!!.runOnUiThread {
                    binding!!.textViewDisqualifica.visibility = View.GONE
                    binding!!.seekBarDisqualifica.visibility = View.GONE
                }
            }

            // Hides the controls a type does not use. The values behind hidden controls stay in
            // tempValues and still go back on confirm.
            when (Global.protocol!!.type) {
                // These outdoor types hide the stationary threshold and the two stationary
                // distance layouts.
                INNOVA_OUTDOOR_RS_OWA_ID.toByte(), INNOVA_OUTDOOR_RS_WA_ID.toByte(), INNOVA_OUTDOOR_WA_ID.toByte() -> {
                    Global.activitySensor!!.runOnUiThread {
                        binding!!.textView27.visibility = View.GONE
                        binding!!.textViewStazionario.visibility = View.GONE
                        binding!!.seekBarStazionario.visibility = View.GONE
                        binding!!.constraintLayout7.visibility = View.GONE
                        binding!!.constraintLayout8.visibility = View.GONE
                    }
                }

                // These outdoor types hide frequency, spacing, both revelation groups,
                // switchPortata and switchVelocita. This branch sets visibility directly because
                // the whole block already runs on the UI thread.
                INNOVA_OUTDOOR_RS_OST_ID.toByte(), INNOVA_OUTDOOR_RS_ST_ID.toByte(), INNOVA_OUTDOOR_ST_ID.toByte() -> {
                    binding!!.textView18.visibility = View.GONE
                    binding!!.radioGroupFrequencyReg.visibility = View.GONE
                    binding!!.textView20.visibility = View.GONE
                    binding!!.textViewSpaziatura.visibility = View.GONE
                    binding!!.seekBarSpaziatura.visibility = View.GONE
                    binding!!.textView22.visibility = View.GONE
                    binding!!.radioGroupRevelation1.visibility = View.GONE
                    binding!!.radioGroupRevelation2.visibility = View.GONE
                    binding!!.switchPortata.visibility = View.GONE
                    binding!!.switchVelocita.visibility = View.GONE
                }

                // Indoor types always hide the stationary controls.
                INNOVA_ID.toByte(), INNOVA_RS_ID.toByte(), INNOVA_HID_ID.toByte(), INNOVA_RS_HID_ID.toByte() -> {
                    // For version 2 with mVersion below 2, or any version below 2, this runs after
                    // the switchProporzionale check above and so overrides it, hiding the
                    // proportional controls even when the flag is set.
                    if ((Global.protocol!!.version == 2.toByte() && Global.protocol!!.mVersion < 2) || Global.protocol!!.version < 2) {
                        binding!!.textViewProporzionale.visibility = View.GONE
                        binding!!.proportionalSeekBar.visibility = View.GONE
                        binding!!.imageViewCar.visibility = View.GONE
                        binding!!.imageViewMan.visibility = View.GONE
                        binding!!.imageViewDog.visibility = View.GONE
                    }

                    binding!!.textView27.visibility = View.GONE
                    binding!!.textViewStazionario.visibility = View.GONE
                    binding!!.seekBarStazionario.visibility = View.GONE
                    binding!!.constraintLayout7.visibility = View.GONE
                    binding!!.constraintLayout8.visibility = View.GONE
                }

                else -> {}
            }

            // Skipped in demo mode. Otherwise the detector family, not the type id, decides:
            // outdoor version 1 up to mVersion 3 and indoor version 1 up to mVersion 1 lose
            // constraintLayoutProporzionale.
            if ((!Global.demoMode)) {
                when (Global.protocol!!.typeDetector) {
                    BLEProtocol.Detector.INNOVA_OUTDOOR -> {
                        if (Global.protocol!!.version == 1.toByte() && Global.protocol!!.mVersion <= 3) {
                            binding!!.constraintLayoutProporzionale.visibility = View.GONE
                        }
                    }

                    BLEProtocol.Detector.INNOVA_INDOOR -> {
                        if (Global.protocol!!.version == 1.toByte() && Global.protocol!!.mVersion <= 1) {
                            binding!!.constraintLayoutProporzionale.visibility = View.GONE
                        }
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * Each listener changes only tempValues and the dialog's own views; Global.protocol!!.innova
     * changes only through the confirm card.
     */
    private fun setListeners() {
        // Closing calls only cancel(), so edits held in tempValues never reach the protocol.
        binding!!.cardViewCloseRegola.setOnClickListener {
            cancel()
        }

        binding!!.cardViewConfirmRegola.setOnClickListener {
            // copyTo runs before cancel() so the values are handed over before the dialog goes
            // away.
            tempValues.copyTo(Global.protocol!!.innova)
            cancel()
        }

        // The bit is chosen by typeDetector, not by type: INNOVA_OUTDOOR uses 4 and every other
        // detector uses 8. For an outdoor device, turning it on changes flags 0x01 to 0x05, and
        // the proportional controls appear or vanish with the switch.
        binding!!.switchProporzionale.setOnCheckedChangeListener { _, _ ->
            if (binding!!.switchProporzionale.isChecked) {
                if (Global.protocol!!.typeDetector == BLEProtocol.Detector.INNOVA_OUTDOOR) {
                    tempValues.flags = tempValues.flags or 4u
                } else {
                    tempValues.flags = tempValues.flags or 8u
                }

                Global.activitySensor!!.runOnUiThread {
                    binding!!.textViewProporzionale.visibility = View.VISIBLE
                    binding!!.proportionalSeekBar.visibility = View.VISIBLE
                    binding!!.imageViewCar.visibility = View.VISIBLE
                    binding!!.imageViewMan.visibility = View.VISIBLE
                    binding!!.imageViewDog.visibility = View.VISIBLE
                }
            } else {
                if (Global.protocol!!.typeDetector == BLEProtocol.Detector.INNOVA_OUTDOOR) {
                    // Clears the bit whether or not it is set, as the other switches do.
                    tempValues.flags = tempValues.flags and 4u.inv()
                } else {
                    tempValues.flags = tempValues.flags and 8u.inv()
                }

                Global.activitySensor!!.runOnUiThread {
                    binding!!.textViewProporzionale.visibility = View.GONE
                    binding!!.proportionalSeekBar.visibility = View.GONE
                    binding!!.imageViewCar.visibility = View.GONE
                    binding!!.imageViewMan.visibility = View.GONE
                    binding!!.imageViewDog.visibility = View.GONE
                }
            }
        }

        // Bit 1 is the same for both families; a type outside both lists leaves flags unchanged.
        binding!!.switchMicroondaAttiva.setOnCheckedChangeListener { _, _ ->
            when (Global.protocol!!.type) {
                INNOVA_OUTDOOR_RS_OWA_ID.toByte(), INNOVA_OUTDOOR_RS_WA_ID.toByte(), INNOVA_OUTDOOR_WA_ID.toByte(), INNOVA_OUTDOOR_RS_OST_ID.toByte(), INNOVA_OUTDOOR_RS_ST_ID.toByte(), INNOVA_OUTDOOR_ST_ID.toByte() -> {
                    if (binding!!.switchMicroondaAttiva.isChecked) {
                        tempValues.flags = tempValues.flags or 1u
                    } else {
                        // As with the other switches, the bit is cleared whether or not it is set.
                        tempValues.flags = tempValues.flags and 1u.inv()
                    }
                }

                INNOVA_ID.toByte(), INNOVA_RS_ID.toByte(), INNOVA_HID_ID.toByte(), INNOVA_RS_HID_ID.toByte() -> {
                    if (binding!!.switchMicroondaAttiva.isChecked) {
                        tempValues.flags = tempValues.flags or 1u
                    } else {
                        tempValues.flags = tempValues.flags and 1u.inv()
                    }
                }

                else -> {}
            }
        }

        // Outdoor types use bit 128 and indoor types bit 2, so turning it off for an outdoor
        // device changes flags 0x81 to 0x01.
        binding!!.switchPortata.setOnCheckedChangeListener { _, _ ->
            when (Global.protocol!!.type) {
                INNOVA_OUTDOOR_RS_OWA_ID.toByte(), INNOVA_OUTDOOR_RS_WA_ID.toByte(), INNOVA_OUTDOOR_WA_ID.toByte(), INNOVA_OUTDOOR_RS_OST_ID.toByte(), INNOVA_OUTDOOR_RS_ST_ID.toByte(), INNOVA_OUTDOOR_ST_ID.toByte() -> {
                    if (binding!!.switchPortata.isChecked) {
                        tempValues.flags = tempValues.flags or 128u
                    } else {
                        tempValues.flags = tempValues.flags and 128u.inv()
                    }
                }

                INNOVA_ID.toByte(), INNOVA_RS_ID.toByte(), INNOVA_HID_ID.toByte(), INNOVA_RS_HID_ID.toByte() -> {
                    if (binding!!.switchPortata.isChecked) {
                        tempValues.flags = tempValues.flags or 2u
                    } else {
                        tempValues.flags = tempValues.flags and 2u.inv()
                    }
                }

                else -> {}
            }
        }

        // Outdoor types use bit 256 and indoor types bit 4; on an indoor type, bit 4 is this
        // switch, while outdoor types use it for switchProporzionale, so a bit's meaning depends
        // on the type.
        binding!!.switchVelocita.setOnCheckedChangeListener { _, _ ->
            when (Global.protocol!!.type) {
                INNOVA_OUTDOOR_RS_OWA_ID.toByte(), INNOVA_OUTDOOR_RS_WA_ID.toByte(), INNOVA_OUTDOOR_WA_ID.toByte(), INNOVA_OUTDOOR_RS_OST_ID.toByte(), INNOVA_OUTDOOR_RS_ST_ID.toByte(), INNOVA_OUTDOOR_ST_ID.toByte() -> {
                    if (binding!!.switchVelocita.isChecked) {
                        tempValues.flags = tempValues.flags or 256u
                    } else {
                        tempValues.flags = tempValues.flags and 256u.inv()
                    }
                }

                INNOVA_ID.toByte(), INNOVA_RS_ID.toByte(), INNOVA_HID_ID.toByte(), INNOVA_RS_HID_ID.toByte() -> {
                    if (binding!!.switchVelocita.isChecked) {
                        tempValues.flags = tempValues.flags or 4u
                    } else {
                        tempValues.flags = tempValues.flags and 4u.inv()
                    }
                }

                else -> {}
            }
        }

        // Besides the flag, this switch controls whether the disqualifica bar and its label are
        // visible.
        binding!!.switchFortiDisturbi.setOnCheckedChangeListener { _, _ ->
            when (Global.protocol!!.type) {
                INNOVA_OUTDOOR_RS_OWA_ID.toByte(), INNOVA_OUTDOOR_RS_WA_ID.toByte(), INNOVA_OUTDOOR_WA_ID.toByte(), INNOVA_OUTDOOR_RS_OST_ID.toByte(), INNOVA_OUTDOOR_RS_ST_ID.toByte(), INNOVA_OUTDOOR_ST_ID.toByte() -> {
                    // Outdoor types use bit 512. Turning it on also shows the disqualifica
                    // controls, except on version 1 below mVersion 5.
                    if (binding!!.switchFortiDisturbi.isChecked) {
                        tempValues.flags = tempValues.flags or 512u

                        if (Global.protocol!!.version == 1.toByte() && Global.protocol!!.mVersion < 5) {
                            binding!!.textViewDisqualifica.visibility = View.GONE
                            binding!!.seekBarDisqualifica.visibility = View.GONE
                        } else {
                            binding!!.textViewDisqualifica.visibility = View.VISIBLE
                            binding!!.seekBarDisqualifica.visibility = View.VISIBLE
                            binding!!.textViewDisqualifica.text = "Sensibilità disqualifica ${binding!!.seekBarDisqualifica.progress}%"
                        }
                    } else {
                        // Both version paths end the same way: bit 512 cleared and the
                        // disqualifica controls gone.
                        if ((Global.protocol!!.version == 2.toByte() && Global.protocol!!.mVersion >= 2) || Global.protocol!!.version > 2) {
                            //is innova 2.2 or greater --> must disable
                            tempValues.flags = tempValues.flags and 512u.inv()
                            binding!!.textViewDisqualifica.visibility = View.GONE
                            binding!!.seekBarDisqualifica.visibility = View.GONE
                        } else {
                            // innova below 2.2 --> must show AND disable
                            binding!!.textViewDisqualifica.visibility = View.VISIBLE
                            binding!!.seekBarDisqualifica.visibility = View.VISIBLE
                            binding!!.textViewDisqualifica.text = "Sensibilità disqualifica ${binding!!.seekBarDisqualifica.progress}%"

                            tempValues.flags = tempValues.flags and 512u.inv()
                            binding!!.textViewDisqualifica.visibility = View.GONE
                            binding!!.seekBarDisqualifica.visibility = View.GONE
                        }
                    }
                }

                // Indoor types use bit 16.
                INNOVA_RS_HID_ID.toByte(), INNOVA_HID_ID.toByte(), INNOVA_RS_ID.toByte(), INNOVA_ID.toByte() -> {
                    // Unless the version is 2 with mVersion of at least 2, or above 2, the handler
                    // returns at once, so on older indoor devices toggling the switch changes
                    // neither flags nor visibility.
                    if (!(Global.protocol!!.version == 2.toByte() && Global.protocol!!.mVersion >= 2) && Global.protocol!!.version <= 2) {
                        return@setOnCheckedChangeListener
                    }

                    // Past the early return the version is at least 2, so turning it on sets bit
                    // 16 and shows the disqualifica bar with its current percentage.
                    if (binding!!.switchFortiDisturbi.isChecked) {
                        tempValues.flags = tempValues.flags or 16u

                        if (Global.protocol!!.version == 1.toByte() && Global.protocol!!.mVersion < 5) {
                            binding!!.textViewDisqualifica.visibility = View.GONE
                            binding!!.seekBarDisqualifica.visibility = View.GONE
                        } else {
                            binding!!.textViewDisqualifica.visibility = View.VISIBLE
                            binding!!.seekBarDisqualifica.visibility = View.VISIBLE
                            binding!!.textViewDisqualifica.text = "Sensibilità disqualifica ${binding!!.seekBarDisqualifica.progress}%"
                        }
                    } else {
                        if (!(Global.protocol!!.version == 2.toByte() && Global.protocol!!.mVersion >= 2) && Global.protocol!!.version <= 2) {
                            binding!!.textViewDisqualifica.visibility = View.VISIBLE
                            binding!!.seekBarDisqualifica.visibility = View.VISIBLE
                            binding!!.textViewDisqualifica.text = "Sensibilità disqualifica ${binding!!.seekBarDisqualifica.progress}%"
                        }

                        // Turning it off always ends with bit 16 cleared and the disqualifica
                        // controls hidden.
                        tempValues.flags = tempValues.flags and 16u.inv()
                        binding!!.textViewDisqualifica.visibility = View.GONE
                        binding!!.seekBarDisqualifica.visibility = View.GONE
                    }
                }

                else -> {}
            }
        }

        // Writes 0 to 3 by checked button and passes the same index to changeBackRadio; an id that
        // matches no button changes nothing. The listener already runs on the UI thread, so
        // runOnUiThread calls the block at once.
        binding!!.radioGroupAmbient.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                binding!!.radioAmbNo.id -> {
                    tempValues.ambient = 0u
                    Global.activitySensor!!.runOnUiThread {
                        changeBackRadio(context, group, 0)
                    }
                }

                binding!!.radioAmbLight.id -> {
                    tempValues.ambient = 1u
                    Global.activitySensor!!.runOnUiThread {
                        changeBackRadio(context, group, 1)
                    }
                }

                binding!!.radioAmbMiddle.id -> {
                    tempValues.ambient = 2u
                    Global.activitySensor!!.runOnUiThread {
                        changeBackRadio(context, group, 2)
                    }
                }

                binding!!.radioAmbStrong.id -> {
                    tempValues.ambient = 3u
                    Global.activitySensor!!.runOnUiThread {
                        changeBackRadio(context, group, 3)
                    }
                }
            }
        }

        // Writes 0 to 2 for low, medium and high, using the same index for changeBackRadio.
        binding!!.radioGroupFrequencyReg.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                binding!!.radioFreqLow.id -> {
                    tempValues.frequency = 0u
                    Global.activitySensor!!.runOnUiThread {
                        changeBackRadio(context, group, 0)
                    }
                }

                binding!!.radioFreqMedium.id -> {
                    tempValues.frequency = 1u
                    Global.activitySensor!!.runOnUiThread {
                        changeBackRadio(context, group, 1)
                    }
                }

                binding!!.radioFreqHigh.id -> {
                    tempValues.frequency = 2u
                    Global.activitySensor!!.runOnUiThread {
                        changeBackRadio(context, group, 2)
                    }
                }
            }
        }

        // Inverse of the mapping in readData: a whole-step progress is turned back into metres.
        binding!!.seekBarSpaziatura.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress 10 gives 10 / 10 + 0.5 = 1.5 m, and the label repeats the same
                // expression.
                tempValues.alarm_spacing = ((progress.toFloat() / 10f) + 0.5f)
                Global.activitySensor!!.runOnUiThread {
                    binding!!.textViewSpaziatura.text = "${(progress.toFloat() / 10) + 0.5f} m"
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        // Fires for user moves and for programmatic changes made after this point alike.
        binding!!.seekBarDisqualifica.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The progress is stored as the percentage unchanged, so a bar at 35 stores 35 and
                // the label reads "35%".
                tempValues.inhibition_sensitivity = progress.toUInt()
                Global.activitySensor!!.runOnUiThread {
                    binding!!.textViewDisqualifica.text = "Sensibilità disqualifica $progress%"
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        // Stores 0 for both, 1 for near and 2 for far, the same codes readData reads.
        binding!!.radioGroupRevelation1.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                binding!!.radioRev1Both.id -> {
                    tempValues.near_far_movements = 0u
                    Global.activitySensor!!.runOnUiThread {
                        changeBackRadio(context, group, 0)
                    }
                }

                binding!!.radioRev1Near.id -> {
                    tempValues.near_far_movements = 1u
                    Global.activitySensor!!.runOnUiThread {
                        changeBackRadio(context, group, 1)
                    }
                }

                binding!!.radioRev1Far.id -> {
                    tempValues.near_far_movements = 2u
                    Global.activitySensor!!.runOnUiThread {
                        changeBackRadio(context, group, 2)
                    }
                }
            }
        }

        // Right stores 2 and left stores 1, matching the cases readData maps back to buttons.
        binding!!.radioGroupRevelation2.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                binding!!.radioRev2Both.id -> {
                    tempValues.right_left_movements = 0u
                    Global.activitySensor!!.runOnUiThread {
                        changeBackRadio(context, group, 0)
                    }
                }

                binding!!.radioRev2Right.id -> {
                    tempValues.right_left_movements = 2u
                    Global.activitySensor!!.runOnUiThread {
                        changeBackRadio(context, group, 2)
                    }
                }

                binding!!.radioRev2Left.id -> {
                    tempValues.right_left_movements = 1u
                    Global.activitySensor!!.runOnUiThread {
                        changeBackRadio(context, group, 1)
                    }
                }
            }
        }

        // The stored threshold is the raw progress, the same number the label shows.
        binding!!.seekBarStazionario.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                tempValues.stationary_threshold = progress.toUInt()
                Global.activitySensor!!.runOnUiThread {
                    binding!!.textViewStazionario.text = "${progress}"
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        // Fires on every edit, so the value follows each keystroke rather than only the final
        // text.
        binding!!.editTextDistanceMin.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.toString() != "")
                    // An emptied field stores 1 instead of parsing. Text that is not an unsigned
                    // decimal number, such as "-", or anything above 4294967295 keeps the previous
                    // value.
                    tempValues.min_stationary_distance = s.toString().toUIntOrNull() ?: tempValues.min_stationary_distance
                else
                    tempValues.min_stationary_distance = 1u
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        // Parsed like the minimum field, except that an emptied field stores 10 instead of 1.
        binding!!.editTextDistanceMax.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // Text that does not parse as an unsigned decimal, such as "-", keeps the previous
            // maximum.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.toString() != "")
                    tempValues.max_stationary_distance = s.toString().toUIntOrNull() ?: tempValues.max_stationary_distance
                else
                    tempValues.max_stationary_distance = 10u
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
    }
}
