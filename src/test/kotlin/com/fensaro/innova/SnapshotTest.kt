/*
 * Checks the snapshot and debug screens opened from SensoreActivity. sensorScreen connects one
 * SensorStandIn through MainActivity until its programming is read. The tests then fill the
 * sensor's snapshot slots and camera queue with PICTURES. assertPicture decodes the expected file
 * with ImageIO and requires the shown bitmap to match it in size and in every pixel. A picture
 * therefore counts as shown only on an exact match.
 */
package com.fensaro.innova

import android.Manifest
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.fensaro.innova.stubs.Host
import com.fensaro.innova.stubs.PICTURES
import com.fensaro.innova.stubs.SensorStandIn
import com.fensaro.innova.stubs.SensorStandIns
import com.fensaro.innova.stubs.ShadowSensorGatt
import com.fensaro.innova.utils.SnapElement
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.ByteArrayInputStream
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowSensorGatt::class])
class SnapshotTest {
    @After fun tearDown() = Host.reset()

    /** An outdoor sensor whose type has snapshots (94), connected from MainActivity up to its read programming. */
    private fun sensorScreen(address: String): Pair<SensorStandIn, SensoreActivity> {
        val sensor = SensorStandIn(address, 94, version = 1, mVersion = 5)
        SensorStandIns.add(sensor)
        Host.prepare()
        val main = Host.start(MainActivity::class.java)
        SensorStandIns.advertise(); Host.pump(300)
        // Takes the first row child directly, since the single registered sensor is expected to be
        // that row.
        main.findViewById<RecyclerView>(R.id.scanResultsRecyclerView).getChildAt(0).performClick()
        assertTrue(Host.pump(5000) { Host.top is SensoreActivity })
        assertTrue(Host.waitFor("Programmazione letta"))
        return sensor to Host.top as SensoreActivity
    }

    /** The drawable shows the very picture: same size and pixels as the file decoded on its own. */
    private fun assertPicture(expected: ByteArray?, shown: Drawable?) {
        // getRGB and getPixel both return ARGB ints, so the pixels compare directly.
        val image = ImageIO.read(ByteArrayInputStream(expected))
        val bitmap = (shown as BitmapDrawable).bitmap
        assertEquals(image.width to image.height, bitmap.width to bitmap.height)
        for (y in 0 until image.height) for (x in 0 until image.width) assertEquals(image.getRGB(x, y), bitmap.getPixel(x, y))
    }

    @Test fun snapshotScreen() {
        val (sensor, screen) = sensorScreen("80:EA:CA:00:10:01")
        PICTURES.take(3).forEachIndexed { i, p -> sensor.snapshots[if (i < 2) i else 3] = p } // sizes differ: 438, 2396, 4908 bytes; slot 2 empty
        // The camera queue supplies the picture that the request card takes later.
        sensor.camera += PICTURES[3]
        screen.findViewById<View>(R.id.cardViewTestSnap).performClick()
        assertTrue(Host.pump(5000) { Host.top is TestSnapActivity })
        val snap = Host.top as TestSnapActivity
        val grid = snap.findViewById<GridLayout>(R.id.gridSnap)
        val full = snap.findViewById<ImageView>(R.id.imageViewFullSnap)
        // Grid cells are found by indexSnap, so slot 3 is located although slot 2 is empty and the
        // grid has only three children.
        fun element(i: Int) = grid.children.map { it as SnapElement }.first { it.indexSnap == i.toUInt() }
        fun shown(i: Int) = ((element(i).getChildAt(0) as ViewGroup).getChildAt(0) as ImageView).drawable
        assertTrue(Host.pump(20000) { grid.childCount == 3 })
        for (i in listOf(0, 1, 3)) assertPicture(sensor.snapshots[i], shown(i))
        // the screen left (stopped) and shown again: they are downloaded again
        Host.stack.last().pause().stop()
        assertEquals(0, grid.childCount)
        Host.stack.last().restart().resume()
        assertTrue(Host.pump(20000) { grid.childCount == 3 })

        element(1).performClick(); Host.pump(100)
        assertPicture(sensor.snapshots[1], full.drawable)
        // Storage permission is granted before saving. Exactly one insert into the external images
        // collection is then expected.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        snap.findViewById<View>(R.id.cardViewSaveSelectedSnap).performClick()
        assertTrue(Host.waitFor("Snapshot salvato in galleria"))
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(snap.contentResolver).insertStatements.single().uri)

        // The new picture fills slot 2, the empty slot, and the grid grows to four cells.
        snap.findViewById<View>(R.id.cardViewRequestSnap).performClick()
        assertTrue(Host.pump(10000) { grid.childCount == 4 })
        assertTrue(sensor.snapshots[2] === PICTURES[3])
        assertPicture(PICTURES[3], shown(2))

        // Deleting all clears every slot on the sensor and the grid. Saving afterwards reports
        // that no snapshot exists.
        snap.findViewById<View>(R.id.cardViewDeleteAllSnaps).performClick()
        assertTrue(Host.pump(3000) { sensor.snapshots.all { it == null } })
        assertEquals(0, grid.childCount)
        snap.findViewById<View>(R.id.cardViewSaveSelectedSnap).performClick()
        assertTrue(Host.waitFor("Nessuno snapshot presente"))
    }

    @Test fun debugScreen() {
        val (sensor, screen) = sensorScreen("80:EA:CA:00:10:02")
        // Slot 0 holds a picture and the camera queue one more, so the take-snapshot button fills
        // slot 1.
        sensor.snapshots[0] = PICTURES[1]
        sensor.camera += PICTURES[0]
        screen.findViewById<View>(R.id.imageViewDebug).performClick()
        assertTrue(Host.pump(5000) { Host.top is DebugActivity })
        val debug = Host.top as DebugActivity
        val image = debug.findViewById<ImageView>(R.id.imageViewSnapDebug)
        // Reads the log lines fresh on each call, because the list grows as frames are written and
        // read.
        val log = { debug.findViewById<ViewGroup>(R.id.listDebug).children.map { (it as TextView).text.toString() }.toList() }
        // Taps a button and pumps up to 10000 ms until the given condition holds, failing
        // otherwise.
        fun tap(id: Int, until: () -> Boolean) { debug.findViewById<View>(id).performClick(); assertTrue(Host.pump(10000, until)) }

        tap(R.id.button2) { log().any { it.startsWith("Leggo") && "5A A5 18 00 5C 09 00 00 00" in it } } // state: 2396 bytes in slot 0
        tap(R.id.button3) { image.drawable != null }   // read in pieces of 234 bytes
        assertPicture(sensor.snapshots[0], image.drawable)
        // Cleared so that the whole-frame read has to set the image again.
        image.setImageDrawable(null)
        tap(R.id.button6) { image.drawable != null }   // read whole, in one frame
        assertPicture(sensor.snapshots[0], image.drawable)
        // The plain button takes a picture into slot 1, button4 deletes slot 0, and button5
        // deletes all slots.
        tap(R.id.button) { sensor.snapshots[1] === PICTURES[0] }
        tap(R.id.button4) { sensor.snapshots[0] == null }
        tap(R.id.button5) { sensor.snapshots.all { it == null } }
        // The log must hold a written frame starting with the frame prefix and each of these byte
        // sequences.
        for (frame in listOf("01 00 05", "01 00 06", "0D 00 07", "05 00 08", "01 00 09"))
            assertTrue(frame, log().any { it.startsWith("Scrivo 5A A5 $frame") })
    }
}
