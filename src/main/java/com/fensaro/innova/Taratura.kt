/*
 * Records a series of 30 readings from the protocol's test record and writes them to a file. Start
 * sets poll and requests a test. Each "testValuesReceived" updates the screen and, while polling,
 * keeps a reading that has a nonzero magnitude and requests another one 100 ms later. At 30
 * readings, calculate appends the averages, and writeToFile saves everything and resets the
 * series.
 */
package com.fensaro.innova

import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.fensaro.innova.databinding.ActivityTaraturaBinding
import com.fensaro.innova.utils.Global
import java.io.IOException
import java.io.OutputStreamWriter
import java.util.Observable
import java.util.Observer

class Taratura : AppCompatActivity(), Observer {

    private lateinit var binding: ActivityTaraturaBinding
    /**
     * Readings kept in the current series; polling stops asking for more once it reaches 30.
     */
    private var count: Int = 0
    private var poll: Boolean = false
    private var dataM = ArrayList<UShort>()
    private var dataD = ArrayList<UShort>()
    /**
     * Text written to the file: one line for each Start press with the entered distance and angle,
     * one line per kept reading, then the averages.
     */
    private var info = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTaraturaBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun onResume() {
        super.onResume()
        Global.protocol!!.addObserver(this)

        binding.buttonProvaT.setOnClickListener {
            poll = false
            Global.protocol!!.requestTest()
        }

        binding.buttonStartT.setOnClickListener {
            poll = true
            Global.protocol!!.requestTest()

            info += "Distanza misurata: " + binding.editTextDistanceMT.text + " cm\tAngolo misurato: " + binding.editTextAngoloMT.text + "\n"
        }

        binding.buttonStopT.setOnClickListener {
            poll = false
        }
    }

    override fun onPause() {
        super.onPause()
        Global.protocol!!.deleteObserver(this)
    }

    private fun setData(){
        // Angle and speed are integer-divided by 100, so an angle of 4550 shows as 45.
        val angle: Int = Global.protocol!!.testRecord.tracking_now.angle / 100
        val distance: UShort = Global.protocol!!.testRecord.tracking_now.distance
        val speed: Int = Global.protocol!!.testRecord.tracking_now.speed / 100
        val magnitude: UShort = Global.protocol!!.testRecord.tracking_now.magnitude
        // Readings with zero magnitude are shown but not counted, so a series needs 30 nonzero
        // ones.
        if(magnitude != UShort.MIN_VALUE && poll) {
            dataD.add(distance)
            dataM.add(magnitude)

            info += "Distanza: " + distance + " cm\tMagnitudo: " + magnitude + "\tAngolo: " + angle + "\n"
            count += 1
        }

        runOnUiThread{
                binding.textViewDistanceT.text = "$distance cm"
                binding.textViewSpeedT.text = "$speed km/h"
                binding.textViewAngleT.text = "$angle°"
                binding.textViewMagnitudeT.text = magnitude.toString()
                binding.textViewCountMisure.text = count.toString()
        }
    }

    private fun writeToFile(data: String, distance: UShort) {
        try {
            val outputStreamWriter = OutputStreamWriter(openFileOutput("acquired_data_$distance.txt", Context.MODE_PRIVATE))
            outputStreamWriter.write(data)
            outputStreamWriter.close()
        }
        catch (e: IOException) {
            Log.e("Exception", "File write failed: $e")
        } finally {
            info = ""
            count = 0
            poll = false
            dataD.clear()
            dataM.clear()
        }
    }

    private fun calculate(){
        var distance = 0u
        var magnitude = 0u

        // Averages over the 30 stored readings with integer division. For example, distances
        // summing to 3000 give 100, and the file is named acquired_data_100.txt.
        for(i in 0..29) {
            distance += dataD[i]
            magnitude += dataM[i]
        }

        distance /= 30u
        magnitude /= 30u
        info += "\n*\nDistanza media: " + distance + " cm\tMagnitudo medio: " + magnitude + "\n*\n\n\n"

        writeToFile(info, distance.toUShort())
    }

    override fun update(obs: Observable?, arg: Any?) {
        if(arg == "testValuesReceived") {
            setData()
            // Polling continues while fewer than 30 readings are kept; the reading that brings the
            // count to 30 triggers calculate instead.
            if (poll && count < 30)
                Thread {
                    Thread.sleep(100)
                    Global.protocol!!.requestTest()
                }.start()

            else if (count == 30)
                calculate()
        }
    }
}
