/*
 * Shows and edits the minimum and maximum detection range of one sector, indexed by nSettore, in
 * the shared Global.protocol innova record. onStart first picks card colours for night mode. Then
 * readData copies the stored ranges into tempMin/tempMax and positions the seek bars, and only
 * after that does setListeners wire the controls, so the initial progress writes never reach the
 * listeners. The seek bars and the switch change only tempMin/tempMax; the stored arrays change
 * only when the adjust card is pressed and the span is at least one metre. hasNewMin picks between
 * two range scales, and every conversion between progress and metres has to agree with it.
 */
package com.fensaro.innova.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.view.Window
import android.widget.SeekBar
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.fensaro.innova.R
import com.fensaro.innova.databinding.DialogSettoreBinding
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
import java.text.DecimalFormat

/**
 * nSettore indexes min_range_by_angle and max_range_by_angle; myContext must be an Activity,
 * because several steps cast it to one.
 */
class DialogSettore(private val myContext: Context, private val nSettore: Int) :
    Dialog(myContext,
        R.style.Theme_AppCompat_DayNight
    ) {
    private var binding: DialogSettoreBinding? = null
    /**
     * Pending range in metres; 0 in both limits means the sector is disabled.
     */
    private var tempMax = 0f
    private var tempMin = 0f
    override fun onStart() {
        super.onStart()
        checkDarkMode()
        readData()
        setListeners()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    init {
        binding = DialogSettoreBinding.inflate(layoutInflater, null, false)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(binding!!.root)
    }

    private fun checkDarkMode() {
        val isDark = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        if (isDark) {
            setBackDark(true)
        } else {
            setBackDark(false)
        }
    }

    private fun setBackDark(isDark: Boolean) {
        (myContext as Activity).runOnUiThread {
            if (isDark) {
                binding!!.cardViewAnnullaSettore.setCardBackgroundColor(ContextCompat.getColor(context, R.color.greyDarkNight))
                binding!!.cardViewRegolaSettore.setCardBackgroundColor(ContextCompat.getColor(context, R.color.greyDarkNight))
            } else {
                binding!!.cardViewAnnullaSettore.setCardBackgroundColor(ContextCompat.getColor(context, R.color.lightGreyLight))
                binding!!.cardViewRegolaSettore.setCardBackgroundColor(ContextCompat.getColor(context, R.color.lightGreyLight))
            }
        }
    }

    private fun readData() {
        val innova = Global.protocol!!.innova
        Global.activitySensor!!.runOnUiThread {
            if (hasNewMin()) {
                // New scale: min covers 0.1 to 14.0 m and max 1.1 to 15.0 m, in 0.1 m steps; old
                // scale: min 1.0 to 14.0 m and max 2.0 to 15.0 m.
                binding!!.seekBarMinSettore.max = 139
                binding!!.seekBarMaxSettore.max = 139
            } else {
                binding!!.seekBarMinSettore.max = 130
                binding!!.seekBarMaxSettore.max = 130
            }


            if (Global.protocol!!.type == INNOVA_OUTDOOR_RS_WA_ID.toByte()||Global.protocol!!.type == INNOVA_OUTDOOR_RS_OWA_ID.toByte()||Global.protocol!!.type == INNOVA_OUTDOOR_WA_ID.toByte()) {
                // Sectors are labelled in reverse order: nSettore 2 shows [5].
                binding!!.nameSettore.text =
                    myContext.getString(R.string.parametri_settore) + " [" + (6 - nSettore + 1) + "]"
            }else if(Global.protocol!!.type == INNOVA_OUTDOOR_RS_ST_ID.toByte()||Global.protocol!!.type == INNOVA_OUTDOOR_RS_OST_ID.toByte()||Global.protocol!!.type == INNOVA_OUTDOOR_ST_ID.toByte()){
                binding!!.nameSettore.text =
                    myContext.getString(R.string.parametri_rilevamento)
            }
            // A sector counts as enabled only when both stored limits are non-zero.
            binding!!.switchAbilitaSettore.isChecked =
                Global.protocol!!.innova.min_range_by_angle[nSettore] != 0f &&
                        Global.protocol!!.innova.max_range_by_angle[nSettore] != 0f
            if (binding!!.switchAbilitaSettore.isChecked) {
                makeGreyElements(false)
            } else {
                makeGreyElements(true)
            }
            // Seek bar progress is in tenths of a metre, shifted by the lowest selectable range
            val df = DecimalFormat("##.#")
            df.minimumFractionDigits = 1
            var s = df.format(innova.min_range_by_angle[nSettore])
            // Some locales format with a comma as decimal separator, which toFloat would reject.
            s = s.replace(",", ".")
            // Example on the new scale: 2.5 m gives 25 - 1 = 24; on the old scale it gives 25 - 10
            // = 15.
            binding!!.seekBarMinSettore.progress =
                (s.toFloat() * 10).toInt() - if (hasNewMin()) 1 else 10
            binding!!.textViewMinSettore.text = "[" + s.toFloat() + " m]"
            s = df.format(innova.max_range_by_angle[nSettore])
            s = s.replace(",", ".")
            System.out.println(innova.max_range_by_angle[nSettore])
            System.out.println(s)
            // Example: 15.0 m gives 150 - 11 = 139 on the new scale and 150 - 20 = 130 on the old,
            // the top of each bar.
            binding!!.seekBarMaxSettore.progress =
                (s.toFloat() * 10).toInt() - if (hasNewMin()) 11 else 20
            binding!!.textViewMaxSettore.text = "[" + s.toFloat() + " m]"
        }
        // Pending values come from the stored arrays rather than from the bars, so an untouched
        // dialog saves back exactly what it read.
        tempMin = innova.min_range_by_angle[nSettore]
        tempMax = innova.max_range_by_angle[nSettore]
    }

    private fun makeGreyElements(isGrey: Boolean) {
        if (isGrey) {
            binding!!.seekBarMinSettore.isEnabled = false
            binding!!.seekBarMaxSettore.isEnabled = false
        } else {
            binding!!.seekBarMinSettore.isEnabled = true
            binding!!.seekBarMaxSettore.isEnabled = true
        }
    }

    private fun setListeners() {
        binding!!.cardViewAnnullaSettore.setOnClickListener {
            // Cancelling discards tempMin/tempMax; nothing has been written to the protocol arrays
            // at this point.
            cancel()
        }
        binding!!.cardViewRegolaSettore.setOnClickListener {
            // Adding back each bar's offset compares the span in tenths of a metre: min 2.0 m and
            // max 2.5 m give 25 - 20 = 5, which is below 10, so the save is refused.
            if (binding!!.seekBarMaxSettore.progress + (if (hasNewMin()) 11 else 20) -
                (binding!!.seekBarMinSettore.progress + if (hasNewMin()) 1 else 10) < 10
            ) {
                (myContext as Activity).runOnUiThread {
                    Toast.makeText(
                        myContext,
                        myContext.getString(R.string.almeno_un_metro),
                        Toast.LENGTH_LONG
                    ).show()
                }
            } else {
                Global.protocol!!.innova.min_range_by_angle[nSettore] = tempMin
                Global.protocol!!.innova.max_range_by_angle[nSettore] = tempMax
                cancel()
            }
        }
        binding!!.switchAbilitaSettore.setOnCheckedChangeListener { _, _ ->
            if (binding!!.switchAbilitaSettore.isChecked) {
                System.out.println("*\n*\n*\nTutto 0\n*\n*\n*")
                // Enabling resets the sector to the widest span the current scale allows.
                tempMin = if (hasNewMin()) {
                    0.1f
                } else {
                    1f
                }
                tempMax = 15f
                binding!!.seekBarMinSettore.progress = 0
                binding!!.seekBarMaxSettore.progress = if (hasNewMin()) {
                    139
                } else {
                    130
                }
                makeGreyElements(false)
            } else {
                // Progress is reset before the temps are zeroed because any listener fired by the
                // reset writes the scale's lowest values, which the next lines then overwrite with
                // 0.
                binding!!.seekBarMinSettore.progress = 0
                binding!!.seekBarMaxSettore.progress = 0
                tempMin = 0f
                tempMax = 0f
                makeGreyElements(true)
            }
        }
        binding!!.seekBarMinSettore.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Inverse of readData's mapping: progress 24 on the new scale gives 2.4 + 0.1 =
                // 2.5 m.
                tempMin = progress.toFloat() / 10 + if (hasNewMin()) {
                    0.1f
                } else {
                    1.0f
                }
                (myContext as Activity).runOnUiThread {
                    val df = DecimalFormat("##.#")
                    df.minimumFractionDigits = 1
                    var s = df.format(tempMin)
                    s = s.replace(",", ".")
                    binding!!.textViewMinSettore.text = "[" + s + "m]"
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        binding!!.seekBarMaxSettore.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress 139 on the new scale gives 13.9 + 1.1 = 15.0 m.
                tempMax = progress.toFloat() / 10 + if (hasNewMin()) {
                    1.1f
                } else {
                    2f
                }
                (myContext as Activity).runOnUiThread {
                    val df = DecimalFormat("##.#")
                    df.minimumFractionDigits = 1
                    var s = df.format(tempMax)
                    s = s.replace(",", ".")
                    binding!!.textViewMaxSettore.text = "[" + s + "m]"
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    /**
     * Demo mode always uses the new scale. Otherwise the outdoor types need version 1.5 or later
     * and the indoor types 1.3 or later, with && binding tighter than ||. So version 1 with
     * mVersion 4 gives false for an outdoor type and true for an indoor one, and any other type
     * gives false.
     */
    private fun hasNewMin(): Boolean {
        return if (Global.demoMode) {
            true
        } else {
            when (Global.protocol!!.type) {
                INNOVA_OUTDOOR_RS_WA_ID.toByte(), INNOVA_OUTDOOR_RS_ST_ID.toByte(), INNOVA_OUTDOOR_RS_OWA_ID.toByte(), INNOVA_OUTDOOR_RS_OST_ID.toByte(), INNOVA_OUTDOOR_ST_ID.toByte(), INNOVA_OUTDOOR_WA_ID.toByte() -> {
                    Global.protocol!!.version > 1 || Global.protocol!!.version == 1.toByte() && Global.protocol!!.mVersion >= 5
                }
                INNOVA_RS_HID_ID.toByte(), INNOVA_HID_ID.toByte(), INNOVA_RS_ID.toByte(), INNOVA_ID.toByte() -> {
                    Global.protocol!!.version > 1 || Global.protocol!!.version == 1.toByte() && Global.protocol!!.mVersion >= 3
                }
                else -> {
                    false
                }
            }
        }
    }

}
