/*
 * Exercises SensoreActivity, reached through MainActivity, against one SensorStandIn. Tests write
 * values into its settings block by offset with hold, connect, and change fields, spinners and
 * dialogs. They then upload and read the sensor's settings back with settingInt. connect waits
 * until the sensor screen is on top and the programming-read message has appeared, so every test
 * starts after a completed read. The small helpers pump 100 ms after each tap or selection so
 * listeners run before the next step. dialog returns the decor view of the latest dialog a card
 * opened.
 */
package com.fensaro.innova

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fensaro.innova.stubs.Host
import com.fensaro.innova.stubs.SensorStandIn
import com.fensaro.innova.stubs.SensorStandIns
import com.fensaro.innova.stubs.ShadowSensorGatt
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** The sensor screen (demo, programming, upload and the dialogs) against the sensor stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowSensorGatt::class])
class SensoreActivityTest {
    @After fun tearDown() = Host.reset()

    /** Stores int or float values in the stand-in's settings block, by offset. */
    private fun SensorStandIn.hold(vararg values: Pair<Int, Number>) = values.forEach { (at, v) ->
        ByteBuffer.wrap(settings).order(ByteOrder.LITTLE_ENDIAN).apply { if (v is Float) putFloat(at, v) else putInt(at, v.toInt()) }
    }

    /**
     * Registers the sensors and starts MainActivity without advertising; connect, or the demo
     * card, comes next.
     */
    private fun main(vararg sensors: SensorStandIn): MainActivity {
        SensorStandIns.add(*sensors)
        Host.prepare()
        return Host.start(MainActivity::class.java)
    }

    /** Taps the stand-in's row and waits for the sensor screen to read the programming. */
    private fun connect(main: MainActivity): SensoreActivity {
        // One advertise and 300 ms of pumping must put the sensor at adapter position 0. Otherwise
        // findViewHolderForAdapterPosition returns null and the !! fails.
        SensorStandIns.advertise(); Host.pump(300)
        main.findViewById<RecyclerView>(R.id.scanResultsRecyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(Host.pump(5000) { Host.top is SensoreActivity })
        assertTrue(Host.waitFor("Programmazione letta"))
        return Host.top as SensoreActivity
    }

    private fun tap(v: View, id: Int) { v.findViewById<View>(id).performClick(); Host.pump(100) }
    private fun text(a: SensoreActivity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun type(a: SensoreActivity, id: Int, s: String) = a.findViewById<EditText>(id).setText(s)
    private fun choose(v: View, id: Int, position: Int) { v.findViewById<Spinner>(id).setSelection(position); Host.pump(100) }
    /**
     * Taps a card on the activity and pumps for the dialog. It returns that dialog's decor view so
     * tap and choose can find its controls.
     */
    private fun dialog(a: SensoreActivity, card: Int): View { tap(a.window.decorView, card); Host.pump(200); return ShadowDialog.getLatestDialog().window!!.decorView }

    @Test fun demo() {
        // In demo mode the fields show fixed values and the three sensor actions refuse with a
        // toast. Leaving the demo must not block a real connection afterwards.
        val main = main(SensorStandIn("80:EA:CA:00:04:00", 98, version = 1, mVersion = 5))
        tap(main.window.decorView, R.id.cardViewDemo)
        assertTrue(Host.pump(2000) { Host.top is SensoreActivity })
        val a = Host.top as SensoreActivity
        assertEquals(listOf("00000000", "1.00", "1"), listOf(R.id.editTextCode, R.id.editTextCodeFirmw, R.id.editTextCodeAddress).map { text(a, it) })
        for (card in listOf(R.id.cardViewDownload, R.id.cardViewUpload, R.id.cardViewTestSnap)) {
            // Reset so each card's toast is checked on its own and no earlier toast is counted.
            ShadowToast.reset()
            tap(a.window.decorView, card)
            assertEquals("Connessione a dispositivo Innova richiesta", ShadowToast.getTextOfLatestToast())
        }
        tap(a.window.decorView, R.id.cardViewDisconnessione)
        assertTrue(Host.pump(2000) { Host.top is MainActivity })
        // the demo ended: a real sensor then gets its programming read
        connect(main)
    }

    @Test fun readProgramming() {
        val sensor = SensorStandIn("80:EA:CA:00:04:01", 94, version = 1, mVersion = 5, accessCode = 0xFFFF1234u)
        // Offset 0 holds 4 and the screen shows address 5, so the shown address is one more than
        // the stored one. The 19200 at offset 4 selects spinner position 1.
        sensor.hold(0 to 4, 4 to 19200)
        // The saved code 1234 matches the low 16 bits of 0xFFFF1234 and is shown in editTextCode.
        File(RuntimeEnvironment.getApplication().filesDir, "config.csi").writeText("{\"code\": \"1234\"}")
        val a = connect(main(sensor))
        assertEquals(listOf("1234", "1.05", "5", "Innova Outdoor RS WA"), listOf(R.id.editTextCode, R.id.editTextCodeFirmw, R.id.editTextCodeAddress, R.id.textViewDetectorType).map { text(a, it) })
        assertEquals(1, a.findViewById<Spinner>(R.id.spinnerBaud).selectedItemPosition)
        assertEquals(R.drawable.innovaoutdoor_camera, shadowOf(a.findViewById<ImageView>(R.id.imageViewTypeDetector).drawable).createdFromResId)
        // three bad answers are asked again and the fourth read is good; four bad ones give the error
        ShadowToast.reset()
        // badCrcReads counts the reads still to be answered with a bad CRC. With 3, the retries
        // reach a good read. With 4, every attempt fails, the counter ends at 0 and the error
        // message appears.
        sensor.badCrcReads = 3
        tap(a.window.decorView, R.id.cardViewDownload)
        assertTrue(Host.waitFor("Programmazione letta"))
        sensor.badCrcReads = 4
        tap(a.window.decorView, R.id.cardViewDownload)
        assertTrue(Host.waitFor("Errore nella lettura dei dati"))
        assertEquals(0, sensor.badCrcReads)
        // settings out of range (ambient 9) are refused the same way
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A value of 9 at offset 16 is out of range, and the read is refused with the same error.
        sensor.hold(16 to 9)
        tap(a.window.decorView, R.id.cardViewDownload)
        assertTrue(Host.waitFor("Errore nella lettura dei dati"))
    }

    @Test fun upload() {
        val sensor = SensorStandIn("80:EA:CA:00:04:02", 94, version = 1, mVersion = 5)
        val a = connect(main(sensor))
        // Two digits are refused. Then address 0 is refused too, and the sensor's access code is
        // still 0 afterwards, so nothing was written.
        type(a, R.id.editTextCode, "12")
        tap(a.window.decorView, R.id.cardViewUpload)
        assertTrue(Host.waitFor("Inserire un codice valido"))
        type(a, R.id.editTextCode, "5678")
        ShadowToast.reset()
        type(a, R.id.editTextCodeAddress, "0")
        tap(a.window.decorView, R.id.cardViewUpload)
        assertTrue(Host.waitFor("Inserire un indirizzo valido"))
        assertEquals(0u, sensor.accessCode)
        type(a, R.id.editTextCodeAddress, "7")
        // Spinner position 2 is stored as 9600 at offset 4 and the typed address 7 as 6 at offset
        // 0. The new code 5678 shows up as 0xFFFF5678.
        choose(a.window.decorView, R.id.spinnerBaud, 2)
        tap(a.window.decorView, R.id.cardViewUpload)
        assertTrue(Host.waitFor("Il codice è stato cambiato"))
        assertEquals(listOf(6, 9600), listOf(sensor.settingInt(0), sensor.settingInt(4)))
        assertEquals(0xFFFF5678u, sensor.accessCode)
        // Dismissed so the next message checked belongs to the second upload.
        ShadowDialog.getLatestDialog().dismiss()
        // the next upload keeps the code: no second "code changed"
        type(a, R.id.editTextCodeAddress, "9")
        tap(a.window.decorView, R.id.cardViewUpload)
        assertTrue(Host.waitFor("Programmazione inviata"))
        assertEquals(8, sensor.settingInt(0))
    }

    /** Drags the bar's thumb to [fraction] of its track with a touch. */
    private fun drag(bar: View, fraction: Float) {
        // The thumb track is taken to start half the bar's height from the left edge and to span
        // width minus height. For example, width 600, height 40 and fraction 0.25 give x = 20 +
        // 140 = 160.
        val x = bar.height / 2f + (bar.width - bar.height) * fraction
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)) {
            // Each event takes the current uptime as its down and event time and lands at the
            // bar's vertical centre.
            val t = SystemClock.uptimeMillis()
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, bar.height / 2f, 0))
        }
    }

    @Test fun dialogs() {
        val sensor = SensorStandIn("80:EA:CA:00:04:03", 96, version = 1, mVersion = 5)
        // Offset 24 holds 0.7 m and 92 the flag bits 4, 32 and 512. Offset 140 holds alarm
        // magnitude 40, 144 the value 30, 108 snapshots 3, 112 snapshot delay 25, 136 leds 2, and
        // 96 the accelerometer value 60. The dialogs below show these back.
        sensor.hold(24 to 0.7f, 92 to 4 + 32 + 512, 140 to 40, 144 to 30, 108 to 3, 112 to 25, 136 to 2, 96 to 60)
        val a = connect(main(sensor))
        // rules: shown from the settings (0.7 m on its own step); a drag on the proportional bar reaches the dialog; close drops it
        var d = dialog(a, R.id.cardViewRegola)
        assertTrue(Host.waitFor("[40%]"))
        // 0.7 m shows as spacing progress 2, and the value at 144 as progress 30. The flags at 92
        // turn the proportional switch on.
        assertEquals(listOf(2, 30), listOf(R.id.seekBarSpaziatura, R.id.seekBarDisqualifica).map { d.findViewById<SeekBar>(it).progress })
        assertTrue(d.findViewById<Switch>(R.id.switchProporzionale).isChecked)
        // Dragging to a quarter of the track must change the shown percentage to 25. Closing then
        // discards it, so reopening shows 40 again.
        drag(d.findViewById(R.id.proportionalSeekBar), 0.25f)
        assertTrue(Host.waitFor("[25%]", 500))
        tap(d, R.id.cardViewCloseRegola)
        d = dialog(a, R.id.cardViewRegola)
        assertTrue(Host.waitFor("[40%]"))
        // This time the drag to 75, the speed switch and the right direction are confirmed. The
        // upload below then writes 75 at 140, adds 256 to the flags and writes 2 at 88.
        drag(d.findViewById(R.id.proportionalSeekBar), 0.75f)
        tap(d, R.id.switchVelocita)
        tap(d, R.id.radioRev2Right)
        tap(d, R.id.cardViewConfirmRegola)
        d = dialog(a, R.id.cardViewRegola)   // the direction is shown as chosen
        assertTrue(d.findViewById<View>(R.id.radioRev2Right).isSelected && !d.findViewById<View>(R.id.radioRev2Left).isSelected)
        tap(d, R.id.cardViewCloseRegola)
        // snapshot settings
        d = dialog(a, R.id.cardViewSnapshot)
        // A value typed and then closed is discarded, so reopening shows 25, the delay read from
        // offset 112.
        d.findViewById<EditText>(R.id.editTextNumberSnap).setText("40")
        tap(d, R.id.cardViewCloseSnapshot)
        d = dialog(a, R.id.cardViewSnapshot)
        assertEquals("25", d.findViewById<EditText>(R.id.editTextNumberSnap).text.toString())
        // Confirmed this time: 30 goes to the delay at 112, and the radio button sets 5 snapshots
        // at 108.
        d.findViewById<EditText>(R.id.editTextNumberSnap).setText("30")
        tap(d, R.id.radioButtonSnap5)
        tap(d, R.id.cardViewConfirmSnapshot)
        // options
        d = dialog(a, R.id.cardViewOpzioni)
        // Close discards the leds choice, so reopening still shows position 2 from offset 136.
        choose(d, R.id.spinnerLeds, 0)
        tap(d, R.id.cardViewCloseOpzioni)
        d = dialog(a, R.id.cardViewOpzioni)
        assertEquals(2, d.findViewById<Spinner>(R.id.spinnerLeds).selectedItemPosition)
        assertEquals(60, d.findViewById<SeekBar>(R.id.seekBarAccelerometro).progress)
        d.findViewById<EditText>(R.id.editTextNumberImpulsi).setText("99999999999")   // beyond 32 bits: the pulses stay
        // Leds position 4 is stored as 4 at offset 136 once uploaded.
        choose(d, R.id.spinnerLeds, 4)
        tap(d, R.id.cardViewConfirmOpzioni)
        tap(a.window.decorView, R.id.cardViewUpload)
        assertTrue(Host.waitFor("Programmazione inviata"))
        // alarm magnitude, flags (+ speed), left to right, snapshots, snapshot delay, leds, pulses
        assertEquals(listOf(75, 4 + 32 + 512 + 256, 2, 5, 30, 4, 3), listOf(140, 92, 88, 108, 112, 136, 100).map { sensor.settingInt(it) })
    }

    @Test fun stationaryType() {
        // an OST with snapshots off: their timings, out of range, are not checked
        val sensor = SensorStandIn("80:EA:CA:00:04:05", 97, version = 1, mVersion = 5)
        sensor.hold(108 to 0, 112 to 0)
        val a = connect(main(sensor))
        val d = dialog(a, R.id.cardViewRegola)
        d.findViewById<EditText>(R.id.editTextDistanceMin).setText("99999999999")   // beyond 32 bits: the distance stays
        d.findViewById<EditText>(R.id.editTextDistanceMax).setText("12")
        tap(d, R.id.cardViewConfirmRegola)
        tap(a.window.decorView, R.id.cardViewUpload)
        assertTrue(Host.waitFor("Programmazione inviata"))
        // Offset 128 keeps 1 because the overflowing minimum is not taken, 132 gets the typed 12,
        // and 108 stays 0.
        assertEquals(listOf(1, 12, 0), listOf(128, 132, 108).map { sensor.settingInt(it) })
    }

    @Test fun indoorDialogs() {
        // an indoor 2.2: strong disturbances are bit 16, proportional bit 8, leds at offset 96
        val sensor = SensorStandIn("80:EA:CA:00:04:04", 111, version = 2, mVersion = 2)
        // Flags 16 + 8 turn on both switches. On this version the leds value 3 at offset 96 is
        // spinner position 3.
        sensor.hold(92 to 16 + 8, 96 to 3)
        val a = connect(main(sensor))
        var d = dialog(a, R.id.cardViewRegola)
        assertTrue(d.findViewById<Switch>(R.id.switchFortiDisturbi).isChecked)
        assertTrue(d.findViewById<Switch>(R.id.switchProporzionale).isChecked)
        tap(d, R.id.switchFortiDisturbi)
        tap(d, R.id.cardViewConfirmRegola)
        d = dialog(a, R.id.cardViewOpzioni)
        assertEquals(3, d.findViewById<Spinner>(R.id.spinnerLeds).selectedItemPosition)
        choose(d, R.id.spinnerLeds, 1)
        tap(d, R.id.cardViewConfirmOpzioni)
        tap(a.window.decorView, R.id.cardViewUpload)
        assertTrue(Host.waitFor("Programmazione inviata"))
        // Turning strong disturbances off leaves only 8 at 92, leds position 1 is stored as 1 at
        // 96, and 136 is expected to be 0.
        assertEquals(listOf(8, 1, 0), listOf(92, 96, 136).map { sensor.settingInt(it) })
    }
}
