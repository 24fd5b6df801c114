package com.fensaro.innova

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fensaro.innova.stubs.Host
import com.fensaro.innova.stubs.SensorStandIn
import com.fensaro.innova.stubs.SensorStandIns
import com.fensaro.innova.stubs.ShadowSensorGatt
import com.fensaro.innova.utils.Global
import com.fensaro.innova.utils.Rilevamento
import com.fensaro.innova.utils.SquareDetection
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowSensorGatt::class])
class TestScreensTest {
    @After fun tearDown() = Host.reset()

    private val rec get() = Global.protocol!!.testRecord.tracking_now
    private val mins get() = Global.protocol!!.innova.min_range_by_angle
    private val maxs get() = Global.protocol!!.innova.max_range_by_angle

    /** Taps the stand-in's row (or the demo card) in MainActivity and waits for the sensor screen. */
    private fun connect(sensor: SensorStandIn?) {
        Host.prepare()
        val main = Host.start(MainActivity::class.java)
        if (sensor == null) main.findViewById<View>(R.id.cardViewDemo).performClick() else {
            SensorStandIns.add(sensor); SensorStandIns.advertise(); Host.pump(300)
            main.findViewById<RecyclerView>(R.id.scanResultsRecyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            assertTrue(Host.waitFor("Programmazione letta"))
        }
        assertTrue(Host.pump(5000) { Host.top is SensoreActivity })
    }

    /** Taps [card] of the sensor screen; returns the radar view of the TestActivity it opens. */
    private fun openTest(card: Int): SquareDetection {
        Host.top!!.findViewById<View>(card).performClick()
        assertTrue(Host.pump(3000) { Host.top is TestActivity })
        return Host.top!!.findViewById(R.id.squareDetection)
    }

    /** Leaves TestActivity and waits out the last request, so nothing of it runs into the next test. */
    private fun leave() {
        Host.top!!.onBackPressed()
        assertTrue(Host.pump(3000) { Host.top is SensoreActivity })
        Host.pump(400)
    }

    /** What the screen does on each invalidate: draws the view. */
    private fun draw(v: View) = v.draw(Canvas(Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)))

    /** The colouring of the seven drawn wedges after a draw. */
    private fun wedges(sq: SquareDetection): List<Rilevamento> { draw(sq)
        return (SquareDetection::class.java.getDeclaredField("sectorAlarm").apply { isAccessible = true }.get(sq) as Array<*>).map { it as Rilevamento }
    }

    private fun only(wedge: Int, r: Rilevamento) = List(7) { if (it == wedge) r else Rilevamento.FERMO }

    /** True if the marker stands where the current record puts it (its angle and distance, 15 m at the view's half width). */
    private fun markerOnRecord(sq: SquareDetection): Boolean {
        draw(sq)
        val r = rec.distance.toInt() * sq.width / 2f / 1500; val a = Math.toRadians(rec.angle / 100 - 90.0)
        return abs(sq.x - (sq.width / 2f - r * cos(a).toFloat())) < 1 && abs(sq.y + r * sin(a).toFloat()) < 1
    }

    /** Taps the radar view at [deg] degrees (the sensor's angle), 100 px from its top centre. */
    private fun tap(sq: SquareDetection, deg: Double) {
        val a = Math.toRadians(deg - 90); val x = sq.width / 2f - 100 * cos(a).toFloat(); val y = -100 * sin(a).toFloat()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) sq.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        Host.pump(100)
    }

    @Test fun liveTestFollowsTheTarget() {
        connect(SensorStandIn("80:EA:CA:00:06:01", 98, version = 1, mVersion = 5))
        val sq = openTest(R.id.cardViewTest)
        val alarm = Host.top!!.findViewById<View>(R.id.cardViewAlarm)
        val magnitude = Host.top!!.findViewById<TextView>(R.id.magnitudeTester)
        // 13 m to 12.1 m at -60..-55 degrees: beyond the sector's 1..12 m, nothing coloured
        assertTrue(Host.pump(3000) { rec.angle <= -5500 && markerOnRecord(sq) && wedges(sq).all { it == Rilevamento.FERMO } && magnitude.text == rec.magnitude.toString() })
        val start = Global.protocol!!.testRecord.time_tracking_now
        Host.pump(1000)
        assertTrue((Global.protocol!!.testRecord.time_tracking_now - start).toInt() / 100 in 4..11) // one record every 100 ms or so
        // approaching inside the range of the sector -50..-30 (drawn as wedge 5)
        assertTrue(Host.pump(3000) { rec.angle in -4800..-3200 && markerOnRecord(sq) && wedges(sq) == only(5, Rilevamento.AVVICINAMENTO) })
        assertTrue(Host.pump(3000) { Global.protocol!!.testRecord.inibition != 0.toByte() && alarm.visibility == View.VISIBLE })
        assertTrue(Host.pump(3000) { Global.protocol!!.testRecord.inibition == 0.toByte() })
        assertFalse(Host.pump(1200) { alarm.visibility != View.VISIBLE })
        assertTrue(Host.pump(1000) { alarm.visibility == View.GONE })
        // leaving in the sector 10..30 (wedge 2)
        assertTrue(Host.pump(3000) { rec.angle in 1100..2900 && wedges(sq) == only(2, Rilevamento.ALLONTAMENTO) })
        leave()
        val last = Global.protocol!!.testRecord.time_tracking_now
        Host.pump(1000)
        assertEquals(last, Global.protocol!!.testRecord.time_tracking_now)
    }

    @Test fun demoSweepMovesTheMarker() {
        connect(null)
        val sq = openTest(R.id.cardViewTest)
        draw(sq); Host.pump(200)
        val angle = rec.angle; val x = sq.x
        assertTrue(Host.pump(1000) { abs(rec.angle - angle) >= 300 && markerOnRecord(sq) && sq.x != x })
        leave()
        val stopped = rec.angle
        Host.pump(500)
        assertEquals(stopped, rec.angle)
    }

    @Test fun sectorSettingsAndTracking() {
        val sensor = SensorStandIn("80:EA:CA:00:06:02", 98, version = 1, mVersion = 5).apply { far = 1700; near = 40 }
        connect(sensor)
        val sq = openTest(R.id.cardViewSettori)
        val track = Host.top!!.findViewById<View>(R.id.cardViewStartTracking)
        track.performClick()
        assertTrue(Host.waitFor("Ferma Tracking"))
        // a tap on the sector -50..-30: its stored range, 1 m at least, then stored
        tap(sq, -40.0)
        val d = ShadowDialog.getLatestDialog()
        assertTrue(Host.screen().containsAll(listOf("Parametri settore [6]", "[1.0 m]", "[12.0 m]")))
        d.findViewById<SeekBar>(R.id.seekBarMinSettore).progress = 49
        d.findViewById<SeekBar>(R.id.seekBarMaxSettore).progress = 48   // 5.0 .. 5.9 m
        d.findViewById<View>(R.id.cardViewRegolaSettore).performClick()
        assertTrue(Host.waitFor("almeno un metro", 1000))
        assertEquals(1f, mins[1])
        d.findViewById<SeekBar>(R.id.seekBarMaxSettore).progress = 69  // 8.0 m
        d.findViewById<View>(R.id.cardViewRegolaSettore).performClick()
        assertEquals(5f, mins[1], 0.01f); assertEquals(8f, maxs[1], 0.01f)
        // switched off: 0/0
        tap(sq, 60.0)
        val off = ShadowDialog.getLatestDialog()
        assertTrue(off !== d && Host.screen().contains("Parametri settore [1]"))
        off.findViewById<View>(R.id.switchAbilitaSettore).performClick()
        off.findViewById<View>(R.id.cardViewRegolaSettore).performClick()
        assertEquals(0f, mins[6]); assertEquals(0f, maxs[6])
        // the target came from 17 m to 0.4 m and left again; tracking stops at +11 degrees
        assertTrue(Host.pump(15000) { draw(sq); rec.angle >= 1100 })
        track.performClick()
        assertTrue(Host.waitFor("Registra Tracking"))
        val trail = sq.valueTrack
        assertEquals(14f, mins[0]); assertEquals(15f, maxs[0])   // > 14 m and > 15 m clamped
        assertEquals(1f, mins[3])                                 // < 1 m clamped
        val band1 = trail.filter { it.angle > -50 && it.angle <= -30 }.map { it.distance.toInt() / 100f }
        assertEquals(band1.min(), mins[1]); assertEquals(band1.max(), maxs[1])
        for (i in 0..4) assertTrue(i > 3 && mins[i] == 0f && maxs[i] == 0f || mins[i] >= 1f && maxs[i] <= 15f && maxs[i] - mins[i] >= 0.999f)
        for (i in 5..6) { assertEquals(0f, mins[i]); assertEquals(0f, maxs[i]) }   // no trail there
        // a trail point averages three samples, leaving out the one too far from the others
        sq.enableTrack(); sq.disableTrack()
        for ((x, y) in listOf(100f to 100f, 900f to 500f, 110f to 100f)) sq.addDataTrack(x, y, 0, 500u)
        assertEquals(listOf(105f, 100f), sq.valueTrack.single().let { listOf(it.x, it.y) })
        leave()
    }

    @Test fun sectorChosenByTapAngle() {
        val sensor = SensorStandIn("80:EA:CA:00:06:03", 98, version = 1, mVersion = 5)
        for (n in 0..6) ByteBuffer.wrap(sensor.settings).order(ByteOrder.LITTLE_ENDIAN).putFloat(56 + n * 4, 1f + n)
        connect(sensor)
        val sq = openTest(R.id.cardViewSettori)
        for (n in 0..6) {
            tap(sq, -60.0 + 20 * n)
            assertTrue(Host.screen().containsAll(listOf("Parametri settore [${7 - n}]", "[${1 + n}.0 m]")))
            ShadowDialog.getLatestDialog().cancel()
        }
        val last = ShadowDialog.getLatestDialog()
        tap(sq, 80.0)  // outside the fan
        assertTrue(ShadowDialog.getLatestDialog() === last)
        leave()
    }

    @Test fun singleRangeTypeOnOlderFirmware() {
        connect(SensorStandIn("80:EA:CA:00:06:04", 99, version = 1, mVersion = 4))
        val sq = openTest(R.id.cardViewSettori)
        tap(sq, 40.0)   // any sector: the one range of slot 0, 1..14 m and 2..15 m on 130 steps
        val d = ShadowDialog.getLatestDialog()
        val min = d.findViewById<SeekBar>(R.id.seekBarMinSettore); val max = d.findViewById<SeekBar>(R.id.seekBarMaxSettore)
        assertTrue(Host.screen().contains("Parametri rilevamento"))
        assertEquals(listOf(130, 0, 130, 100), listOf(min.max, min.progress, max.max, max.progress))
        min.progress = 40; max.progress = 29  // 5.0 .. 4.9 m
        d.findViewById<View>(R.id.cardViewRegolaSettore).performClick()
        assertTrue(Host.waitFor("almeno un metro", 1000))
        max.progress = 40     // 6.0 m: 1 m is enough
        d.findViewById<View>(R.id.cardViewRegolaSettore).performClick()
        assertEquals(5f, mins[0], 0.01f); assertEquals(6f, maxs[0], 0.01f)
        leave()
    }

    @Test fun taratura() {
        connect(SensorStandIn("80:EA:CA:00:06:05", 98, version = 1, mVersion = 5))
        val t = Host.start(Taratura::class.java)
        Host.stack.last().pause().resume()   // after a pause the screen still takes records
        val files = RuntimeEnvironment.getApplication().filesDir
        t.findViewById<View>(R.id.buttonProvaT).performClick()
        // the stand-in's first record: 13 m, -1.8 (shown /100), -60 degrees, magnitude 30
        assertTrue(Host.waitFor("1300 cm"))
        assertTrue(Host.screen().containsAll(listOf("-1 km/h", "-60°", "30", "0")))
        Host.pump(300)
        assertEquals(0u, Global.protocol!!.testRecord.time_tracking_now)   // one record only
        t.findViewById<TextView>(R.id.editTextDistanceMT).text = "500"
        t.findViewById<TextView>(R.id.editTextAngoloMT).text = "10"
        t.findViewById<View>(R.id.buttonStartT).performClick()
        assertTrue(Host.pump(8000) { files.list()!!.any { it.startsWith("acquired_data_") } })
        val file = files.listFiles()!!.single { it.name.startsWith("acquired_data_") }
        val lines = file.readLines()
        val samples = lines.filter { it.startsWith("Distanza: ") }.map { it.substringAfter("Distanza: ").substringBefore(" cm").toInt() }
        assertEquals("Distanza misurata: 500 cm\tAngolo misurato: 10", lines[0])
        assertEquals(30, samples.size)
        assertEquals("acquired_data_${samples.sum() / 30}.txt", file.name)
        assertTrue(lines.any { it.startsWith("Distanza media: ${samples.sum() / 30} cm\tMagnitudo medio: ") })
        // start, then stop: sampling stops, no file
        t.findViewById<View>(R.id.buttonStartT).performClick(); Host.pump(500)
        t.findViewById<View>(R.id.buttonStopT).performClick(); Host.pump(300)
        val count = t.findViewById<TextView>(R.id.textViewCountMisure).text.toString()
        Host.pump(600)
        assertTrue(count.toInt() > 0)
        assertEquals(count, t.findViewById<TextView>(R.id.textViewCountMisure).text.toString())
        assertEquals(1, files.list()!!.count { it.startsWith("acquired_data_") })
    }
}
