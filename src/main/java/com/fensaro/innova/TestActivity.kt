/*
 * Runs a live test screen for a detector. It shows the current target on a detection view, an
 * alarm card and a device image, and it can record a track that it turns into distance ranges for
 * each sector. In onResume the layout is fitted to the orientation. Then one of two sources
 * starts: in demo mode a local thread feeds simulated target values. Otherwise the activity
 * observes Global.protocol and starts a request chain, where each "testValuesReceived" update
 * refreshes the UI, checks the alarm and schedules the next requestTest 100 ms later while
 * pollingMode is set. onPause breaks that chain or interrupts the demo thread. Recorded positions
 * are sorted into sectors by angle, their min/max ranges are written into Global.protocol's innova
 * arrays, and each range is then widened to at least 1 m.
 */
package com.fensaro.innova

import android.content.res.Configuration
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.fensaro.innova.databinding.ActivityTestBinding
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
import com.fensaro.innova.utils.PositionTrack
import java.util.Observable
import java.util.Observer
import java.util.Timer
import java.util.TimerTask

/**
 * update and the worker threads it starts post every view change through runOnUiThread.
 */
class TestActivity : AppCompatActivity(), Observer {
    /**
     * True once an alarm card has been shown, so checkAlarm schedules only one hide timer when
     * inibition returns to zero.
     */
    private var isInAlarm: Boolean = false
    /**
     * Demo loop started by startDemo; stopDemo interrupts it.
     */
    private var threadDemo: Thread? = null
    private lateinit var binding: ActivityTestBinding
    /**
     * Cached in onResume; checkAlarm reads it from background threads to pick which alarm card to
     * show or hide.
     */
    private var orientation = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTestBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun onResume() {
        super.onResume()
        // Reset together with hiding the alarm card below, so the first update starts from the
        // no-alarm state.
        isInAlarm = false
        checkDarkMode()
        setImage()
        // Must be set before polling or the demo starts, since checkAlarm depends on it.
        orientation = resources.configuration.orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            binding.cardViewAlarmLand.visibility = View.GONE
            binding.imageView2.visibility = View.GONE
            val displaymetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displaymetrics)
            val width = displaymetrics.widthPixels
            // Makes the detection area square: its height equals the screen width in pixels.
            binding.squareDetection.layoutParams.height = width

            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )

        } else {
            binding.cardViewAlarm.visibility = View.GONE
            binding.imageView2.visibility = View.VISIBLE
            binding.squareDetection.layoutParams.height =
                resources.getDimension(R.dimen.size400).toInt()

            window.setFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
            )
        }
        // Demo mode hides the magnitude readout and runs the simulation. Otherwise polling starts
        // with one requestTest, and each reply handled in update schedules the next one.
        if (Global.demoMode) {
            runOnUiThread {
                binding.textView32.visibility = View.GONE
                binding.magnitudeTester.visibility = View.GONE
            }
            startDemo()
        } else {
            Global.protocol!!.addObserver(this)
            // update checks this flag before scheduling the next request; onPause clears it to end
            // the chain.
            Global.pollingMode.boolean = true
            println("*\n*\nSTART\n*\n*")
            Global.protocol!!.requestTest()
        }
        if (Global.settingMode.boolean) {
            binding.cardViewStartTracking.visibility = View.VISIBLE
        } else {
            binding.cardViewStartTracking.visibility = View.GONE
        }
        // The listener is set again on every resume, replacing the previous one. One tap starts
        // recording, and the next stops it and turns the recorded positions into sector ranges. An
        // empty recording leaves the ranges untouched.
        binding.cardViewStartTracking.setOnClickListener{
            if(!binding.squareDetection.trackingEnabled){
                binding.squareDetection.enableTrack()
                runOnUiThread {
                    binding.buttonTrackingText.text="Ferma Tracking"
                }
            }else{
                binding.squareDetection.disableTrack()
                val array = binding.squareDetection.valueTrack
                if (array.size > 0) {
                    regulateSector(array)
                }
                runOnUiThread {
                    binding.buttonTrackingText.text="Registra Tracking"
                }
            }
        }
    }

    private fun checkDarkMode() {
        // Keeps only the night-mode bits of uiMode.
        val currentNightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
            setBackDark(true)
        } else {
            setBackDark(false)
        }
    }

    private fun setBackDark(isDark: Boolean) {
        runOnUiThread {
            if (isDark) {
                binding.cardViewStartTracking.setCardBackgroundColor(getColor(R.color.greyDarkNight))
            }else{
                binding.cardViewStartTracking.setCardBackgroundColor(getColor(R.color.lightGreyLight))
            }
        }
    }

    override fun onPause() {
        super.onPause()
        if (!Global.demoMode) {
            // Removing the observer and clearing the flag ends the polling chain, though a timer
            // already scheduled in update still sends one last request.
            Global.protocol!!.deleteObserver(this)
            Global.pollingMode.boolean = false
            println("*\n*\nSTOP\n*\n*")
        } else {
            stopDemo()
        }
    }

   private fun setImage() {
        // Picks the drawable by device type group; a type outside these lists keeps the current
        // image.
        val type = Global.protocol!!.type.toInt()
        if(type==INNOVA_OUTDOOR_RS_WA_ID || type==INNOVA_OUTDOOR_RS_OWA_ID || type==INNOVA_OUTDOOR_WA_ID){
            binding.imageView2.setImageDrawable(getDrawable(R.drawable.innovaoutdoor_camera))
        }
        else if(type==INNOVA_OUTDOOR_RS_ST_ID || type==INNOVA_OUTDOOR_RS_OST_ID || type==INNOVA_OUTDOOR_ST_ID){
            binding.imageView2.setImageDrawable(getDrawable(R.drawable.innova_outdoor_std))
        }
        else if(type==INNOVA_ID || type==INNOVA_RS_ID || type==INNOVA_HID_ID || type==INNOVA_RS_HID_ID){
            binding.imageView2.setImageDrawable(getDrawable(R.drawable.innova))
        }
    }

    /**
     * Rebuilds the sector ranges from a recorded track using seven 20-wide angle sectors from -70
     * to 70, with index 0 starting at -70. A boundary angle such as -50 matches the earlier test
     * and goes to the lower sector. Angles outside -70..70 are skipped.
     */
    private fun regulateSector(array: ArrayList<PositionTrack>) {
        // Zero marks a sector as empty, and checkMinMax relies on that to accept the first sample.
        resetValues()
        for (elem in array) {
                if (elem.angle >= -70 && elem.angle <= -50) {
                    checkMinMax(elem, 0)
                } else if (elem.angle >= -50 && elem.angle <= -30) {
                    checkMinMax(elem, 1)
                } else if (elem.angle >= -30 && elem.angle <= -10) {
                    checkMinMax(elem, 2)
                } else if (elem.angle >= -10 && elem.angle <= 10) {
                    checkMinMax(elem, 3)
                } else if (elem.angle >= 10 && elem.angle <= 30) {
                    checkMinMax(elem, 4)
                } else if (elem.angle >= 30 && elem.angle <= 50) {
                    checkMinMax(elem, 5)
                } else if (elem.angle >= 50 && elem.angle <= 70) {
                    checkMinMax(elem, 6)
                }
        }
        // The three single-sector types only fill index 0, so only that index is widened.
        if(Global.protocol!!.type.toInt()==INNOVA_OUTDOOR_RS_OST_ID) {
            correctMinMax(0)
        }else if(Global.protocol!!.type.toInt()==INNOVA_OUTDOOR_RS_ST_ID) {
                correctMinMax(0)
            }else if(Global.protocol!!.type.toInt()==INNOVA_OUTDOOR_ST_ID){
            correctMinMax(0)
        }else{
            for (i in 0..6) {
                correctMinMax(i)
            }
        }
        // Redraws the detection view with the new ranges.
        binding.squareDetection.invalidate()
    }

    // Widens a sector's range to at least 1 m, keeping it within 1..15 m
    private fun correctMinMax(nSector: Int) {
        var finalRange = 0.0f
        // A sector with both ends at zero got no samples and is left empty.
        if (Global.protocol!!.innova.max_range_by_angle[nSector] == 0.0f && Global.protocol!!.innova.min_range_by_angle[nSector] == 0.0f) {
        } else {
            finalRange = Global.protocol!!.innova.max_range_by_angle[nSector] - Global.protocol!!.innova.min_range_by_angle[nSector]
            if (finalRange < 1.0f) {
                // The shortfall is split evenly between both ends. For example, min 3.5 and max
                // 4.2 give width 0.7 and d 0.15, so the result is 3.35..4.35.
                val d = (1-finalRange)/2
                // If growing upward would pass 15, max is pinned to 15 and min takes the rest of
                // the shortfall. For example, min 14.6 and max 14.9 give width 0.3, d 0.35 and
                // toAdd 0.7 - 0.1 = 0.6, so the result is 14.0..15.0.
                if (Global.protocol!!.innova.max_range_by_angle[nSector] + d > 15.0f) {
                    val toAdd = (1 - finalRange) - (15.0f - Global.protocol!!.innova.max_range_by_angle[nSector])
                    Global.protocol!!.innova.max_range_by_angle[nSector] = 15.0f
                    Global.protocol!!.innova.min_range_by_angle[nSector] = Global.protocol!!.innova.min_range_by_angle[nSector].minus(
                        toAdd
                    )
                } else if (Global.protocol!!.innova.min_range_by_angle[nSector] - d < 1.0f) {
                    // Mirror case at the lower bound: min is pinned to 1 and max takes the rest.
                    // For example, min 1.1 and max 1.6 give d 0.25 and toAdd 0.5 - 0.1 = 0.4, so
                    // the result is 1.0..2.0.
                    val toAdd = (1 - finalRange) - (Global.protocol!!.innova.min_range_by_angle[nSector] - 1.0f)
                    Global.protocol!!.innova.min_range_by_angle[nSector] = 1.0f
                    Global.protocol!!.innova.max_range_by_angle[nSector] = Global.protocol!!.innova.max_range_by_angle[nSector].plus(
                        toAdd
                    )
                } else {
                    Global.protocol!!.innova.max_range_by_angle[nSector] = Global.protocol!!.innova.max_range_by_angle[nSector].plus(d)
                    Global.protocol!!.innova.min_range_by_angle[nSector] = Global.protocol!!.innova.min_range_by_angle[nSector].minus(d)
                }
            }
        }
    }


    /**
     * Clears the ranges that regulateSector is about to refill: only index 0 for the single-sector
     * types, all seven otherwise.
     */
    private fun resetValues() {
        if(Global.protocol!!.type.toInt()==INNOVA_OUTDOOR_RS_OST_ID||Global.protocol!!.type.toInt()==INNOVA_OUTDOOR_RS_ST_ID||Global.protocol!!.type.toInt()==INNOVA_OUTDOOR_ST_ID){
            Global.protocol!!.innova.min_range_by_angle[0] = 0f
            Global.protocol!!.innova.max_range_by_angle[0] = 0f
        }else {
            for (i in 0..6) {
                Global.protocol!!.innova.min_range_by_angle[i] = 0f
                Global.protocol!!.innova.max_range_by_angle[i] = 0f
            }
        }
    }


    // Distances are in cm; ranges are stored in m, min clamped to 1..14 and max to 2..15
    private fun checkMinMax(elem: PositionTrack, nSector: Int) {
        // Single-sector types ignore nSector and merge every sample into index 0.
        if(Global.protocol!!.type.toInt()==INNOVA_OUTDOOR_RS_OST_ID||Global.protocol!!.type.toInt()==INNOVA_OUTDOOR_RS_ST_ID||Global.protocol!!.type.toInt()==INNOVA_OUTDOOR_ST_ID){
            // Zero counts as unset, so the first sample always sets both ends. For example,
            // samples of 350 then 420 give min 3.5 and max 4.2, while a lone 150 sample gives min
            // 1.5 and max 2, since max is raised to at least 2.
            if (Global.protocol!!.innova.min_range_by_angle[0] > elem.distance.toFloat() / 100 || Global.protocol!!.innova.min_range_by_angle[0] == 0f) {
                if (elem.distance > 1400u) {
                    Global.protocol!!.innova.min_range_by_angle[0] = 14f
                } else if (elem.distance < 100u) {
                    Global.protocol!!.innova.min_range_by_angle[0] = 1f
                }else{
                    Global.protocol!!.innova.min_range_by_angle[0] = elem.distance.toFloat() / 100
                }
            }

            if (Global.protocol!!.innova.max_range_by_angle[0] < elem.distance.toFloat() / 100 || Global.protocol!!.innova.max_range_by_angle[0] == 0f) {
                if (elem.distance > 1500u) {
                    Global.protocol!!.innova.max_range_by_angle[0] = 15f
                } else if (elem.distance < 200u) {
                    Global.protocol!!.innova.max_range_by_angle[0] = 2f
                }else{
                Global.protocol!!.innova.max_range_by_angle[0] =
                    elem.distance.toFloat() / 100}
            }
        }
        else{
            // Same rules as the single-sector branch, applied to the given sector.
            if (Global.protocol!!.innova.min_range_by_angle[nSector] > elem.distance.toFloat() / 100 || Global.protocol!!.innova.min_range_by_angle[nSector] == 0f) {
                if (elem.distance > 1400u) {
                    Global.protocol!!.innova.min_range_by_angle[nSector] = 14f
                } else if (elem.distance < 100u) {
                    Global.protocol!!.innova.min_range_by_angle[nSector] = 1f
                }else{
                Global.protocol!!.innova.min_range_by_angle[nSector] =
                    elem.distance.toFloat() / 100}
            }

            if (Global.protocol!!.innova.max_range_by_angle[nSector] < elem.distance.toFloat() / 100 || Global.protocol!!.innova.max_range_by_angle[nSector] == 0f) {
                if (elem.distance > 1500u) {
                    Global.protocol!!.innova.max_range_by_angle[nSector] = 15f
                } else if (elem.distance < 200u) {
                    Global.protocol!!.innova.max_range_by_angle[nSector] = 2f
                }else{
                Global.protocol!!.innova.max_range_by_angle[nSector] =
                    elem.distance.toFloat() / 100}
            }
        }
    }

    /**
     * Seeds a target straight ahead at distance 800 with magnitude 100 and activation on, then
     * starts the loop that moves it every 100 ms.
     */
    private fun startDemo() {
        Global.protocol!!.testRecord.tracking_now.magnitude = 100u
        Global.protocol!!.testRecord.activation_state = true
        Global.protocol!!.testRecord.tracking_now.distance = 800u
        Global.protocol!!.testRecord.tracking_now.angle = 0

        // Simulated target sweeping between -70 and +70 degrees
        threadDemo = Thread {
            try {
                // delta is unsigned, so the -5 step is stored as 65531. Adding it and narrowing
                // with toUShort subtracts 5: 800 + 65531 = 66331, which wraps to 795.
                var delta : UShort = 5u
                var deltaAngle = 100
                // Traced from angle 0, the distance falls by 5 per step to 450 at 7000 and rises
                // back to 800 on the way to 0. It then falls to 450 again at -7000 and climbs
                // back, taking 70 steps, about 7 s, per half sweep.
                while (true) {
                    // Direction changes only on exact matches, so the angle must stay on multiples
                    // of 100.
                    if (Global.protocol!!.testRecord.tracking_now.angle == (-7000).toShort()) {
                        delta = 5u
                        deltaAngle = 100
                    } else if (Global.protocol!!.testRecord.tracking_now.angle == 0.toShort()) {
                        delta = (-5).toShort().toUShort()
                    } else if (Global.protocol!!.testRecord.tracking_now.angle == 7000.toShort()) {
                        delta = 5u
                        deltaAngle = -100
                    }
                    if (Global.protocol!!.testRecord.tracking_now.angle >= -7000.toShort() && Global.protocol!!.testRecord.tracking_now.angle < 0) {
                        Global.protocol!!.testRecord.tracking_now.distance = (Global.protocol!!.testRecord.tracking_now.distance + delta).toUShort()
                        Global.protocol!!.testRecord.tracking_now.angle =
                            (Global.protocol!!.testRecord.tracking_now.angle + deltaAngle).toShort()
                    } else if (Global.protocol!!.testRecord.tracking_now.angle >= 0 && Global.protocol!!.testRecord.tracking_now.angle <= 7000.toShort()) {
                        Global.protocol!!.testRecord.tracking_now.distance = (Global.protocol!!.testRecord.tracking_now.distance + delta).toUShort()
                        Global.protocol!!.testRecord.tracking_now.angle =
                            (Global.protocol!!.testRecord.tracking_now.angle + deltaAngle).toShort()
                    }
                    // Speed is -10 while the distance shrinks and 10 while it grows.
                    if (delta == 5u.toUShort()) {
                        Global.protocol!!.testRecord.tracking_now.speed = 10
                    } else {
                        Global.protocol!!.testRecord.tracking_now.speed = -10
                    }
                    runOnUiThread {
                        binding.magnitudeTester.text = Global.protocol!!.testRecord.tracking_now.magnitude.toString()
                    }
                    runOnUiThread {
                        binding.squareDetection.setData()
                    }
                    // An interrupt from stopDemo makes sleep throw, at once if it arrived between
                    // sleeps, which ends the loop through the catch below.
                    Thread.sleep(100)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        threadDemo!!.start()
    }

    private fun stopDemo() {
        try {
            threadDemo?.interrupt()
        } catch (e: Exception) {
        }
    }

    /**
     * Shows the card for the current orientation as soon as inibition is nonzero. When inibition
     * returns to zero after an alarm, the card is hidden 1.5 s later, and only if inibition is
     * still zero at that moment.
     */
    private fun checkAlarm() {
        if (Global.protocol!!.testRecord.inibition == 0.toByte()) {
            if (isInAlarm) {
                // Cleared at once so further zero readings do not schedule more timers.
                isInAlarm = false
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        if (Global.protocol!!.testRecord.inibition == 0.toByte()) {
                            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                runOnUiThread {
                                    binding.cardViewAlarmLand.visibility = View.GONE
                                }
                            }else{
                                runOnUiThread {
                                    binding.cardViewAlarm.visibility = View.GONE
                                }
                            }
                        }
                    }
                }, 1500)
            }
        } else {
            isInAlarm = true
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                runOnUiThread {
                    binding.cardViewAlarmLand.visibility = View.VISIBLE
                }
            }else{
                runOnUiThread {
                    binding.cardViewAlarm.visibility = View.VISIBLE
                }
            }
        }
    }


    /**
     * Reacts only to the testValuesReceived notification; other arguments are ignored.
     */
    override fun update(obs: Observable?, arg: Any?) {
        if (arg == "testValuesReceived") {
            runOnUiThread {
                binding.magnitudeTester.text = Global.protocol!!.testRecord.tracking_now.magnitude.toString()
            }
            // The alarm check, view refresh and scheduling of the next request run on a new
            // thread, so update returns without waiting on them.
            Thread {
                checkAlarm()
                runOnUiThread{
                    binding.squareDetection.setData()
                }
                // Read here, after the refresh, so a pause that happened meanwhile stops the
                // chain.
                if (Global.pollingMode.boolean) {
                    val timer = Timer()
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            // one request per timer: its thread ends with it
                            timer.cancel()
                            Global.protocol!!.requestTest()
                        }
                    }, 100)
                }
            }.start()
        }
    }
}
