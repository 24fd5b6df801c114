/*
 * Drives MainActivity under Robolectric against SensorStandIn sensors that the Host helpers
 * advertise, with ShadowSensorGatt shadowing the GATT link. Each test prepares Host, starts the
 * activity, advertises and pumps the looper, then checks the screen text, dialogs, toasts or the
 * sensor's connected flag. The code that reaches a sensor comes from config.csi in the app's files
 * directory, which saveCode writes before connecting. Host.reset runs after every test. Tests that
 * start a second activity also call it in between.
 */
package com.fensaro.innova

import android.Manifest
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.fensaro.bleconfigurator.RipristinoFirmwareActivity
import com.fensaro.innova.stubs.Host
import com.fensaro.innova.stubs.SensorStandIn
import com.fensaro.innova.stubs.SensorStandIns
import com.fensaro.innova.stubs.ShadowSensorGatt
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** Jobs 1, 3, 4, 5 and 14: start, scan list, connection, access code, indoor check, disconnect. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowSensorGatt::class])
class MainActivityTest {

    /**
     * Runs after every test, so each test starts from Host's reset state instead of the previous
     * test's activities and sensors.
     */
    @After
    fun tearDown() = Host.reset()

    private fun list(main: MainActivity) = main.findViewById<RecyclerView>(R.id.scanResultsRecyclerView)

    /** Starts the app with [sensors] around and taps the row of the first one. */
    private fun connect(vararg sensors: SensorStandIn): MainActivity {
        // The order matters here: register, prepare, start, then advertise and pump 100 ms so the
        // list has rows to search.
        SensorStandIns.add(*sensors)
        Host.prepare()
        val main = Host.start(MainActivity::class.java)
        SensorStandIns.advertise()
        Host.pump(100)
        val rows = list(main)
        // Picks the row whose name text equals the first sensor's name. If no visible row matches,
        // first throws NoSuchElementException and the test fails.
        val index = (0 until rows.childCount).first { rows.getChildAt(it).findViewById<android.widget.TextView>(R.id.device_name).text == sensors[0].name }
        rows.getChildAt(index).performClick()
        return main
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE, so each call replaces the file with a JSON object that holds
     * only the code field, e.g. {"code":"1234"}.
     */
    private fun saveCode(code: String) =
        org.robolectric.RuntimeEnvironment.getApplication().openFileOutput("config.csi", 0).use { it.write("{\"code\":\"$code\"}".toByteArray()) }

    /** Connects [sensor] with the saved code "00000000" and waits for the sensor screen. */
    private fun openSensorScreen(sensor: SensorStandIn) {
        // Written before connect starts the activity; the test relies on the sensor accepting this
        // code.
        saveCode("00000000")
        connect(sensor)
        assertTrue(Host.pump(5000) { Host.top is SensoreActivity })
    }

    @Test
    fun startShowsVersionDemoCardAndOnlyInnovaSensorsOnePerAddress() {
        // Two sensors with different addresses. Advertising three times checks that repeats add no
        // rows, so the adapter must hold exactly 2 items.
        SensorStandIns.add(SensorStandIn("80:EA:CA:00:01:01", 98), SensorStandIn("80:EA:CA:00:01:02", 110))
        Host.prepare()
        val main = Host.start(MainActivity::class.java)
        repeat(3) { SensorStandIns.advertise(); Host.pump(50) }

        val screen = Host.screen()
        assertTrue(screen.toString(), "v 1.0" in screen)
        assertTrue(main.findViewById<android.view.View>(R.id.cardViewDemo).isShown)
        assertEquals(2, list(main).adapter!!.itemCount)
        // The filter keeps the name and signal lines in screen order, so this also fixes the row
        // order and the -67 dBm shown for both.
        assertEquals(listOf("INNOVA OUTDOOR WA", "-67 dBm", "INNOVA HID", "-67 dBm"), screen.filter { "INNOVA" in it || "dBm" in it })
        assertFalse(screen.any { "Other" in it })
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
        // The light and dark backgrounds are told apart by the drawable resource they were created
        // from; darkModeGivesTheDarkBackground checks the dark one under the night qualifier.
        assertEquals(R.drawable.custom_back_home_light, shadowOf(main.findViewById<android.view.View>(R.id.constraintLayout).background).createdFromResId)
    }

    @Test
    @Config(qualifiers = "night")
    fun darkModeGivesTheDarkBackground() {
        Host.prepare()
        val main = Host.start(MainActivity::class.java)
        assertEquals(R.drawable.custom_back_home_dark, shadowOf(main.findViewById<android.view.View>(R.id.constraintLayout).background).createdFromResId)
    }

    @Test
    fun missingPermissionLocationOffAndBluetoothOffAreAskedFor() {
        // Only fine location is granted, and Bluetooth and location are off. The permissions
        // dialog comes first, and its OK asks for fine location again together with the two
        // Bluetooth permissions, in this order.
        Host.prepare(bluetooth = false, location = false, granted = listOf(Manifest.permission.ACCESS_FINE_LOCATION))
        val main = Host.start(MainActivity::class.java)
        // no scan, no list set up while a permission is missing: the permissions dialog asks, OK requests them
        assertTrue(Host.screen().contains("Permessi richiesti"))
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        Host.pump(50)
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT),
            shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
        // Reset so the second start sees neither the first activity nor its dialog.
        Host.reset()

        // No granted list is passed here, and the test expects the Bluetooth enable request and
        // the location message rather than the permissions dialog.
        Host.prepare(bluetooth = false, location = false)
        val second = Host.start(MainActivity::class.java)
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(second).nextStartedActivityForResult.intent.action)
        assertTrue(Host.screen().any { it.startsWith("Posizione non attiva") })
    }

    @Test
    fun outdoorSensorWithSavedCodeOpensSensorScreenAndScanStops() {
        // The saved code 1234 is expected to match an access code whose low 16 bits are 0x1234;
        // the sensor screen opening shows it was accepted.
        val sensor = SensorStandIn("80:EA:CA:00:02:01", 98, accessCode = 0xFFFF1234u)
        saveCode("1234")
        connect(sensor)
        assertTrue(Host.pump(5000) { Host.top is SensoreActivity })
        assertTrue(sensor.connected)
        // Once the sensor screen is open, no scan may still be active.
        assertTrue(shadowOf(Host.adapter.bluetoothLeScanner).activeScans.isEmpty())
    }

    @Test
    fun wrongSavedCodeOpensCodeDialogWhichChecksTheCodeAndSavesTheRightOne() {
        val sensor = SensorStandIn("80:EA:CA:00:03:01", 96, accessCode = 0xFFFFABCDu)
        connect(sensor) // no saved code: "00000000" is sent and gets no answer
        // The code dialog is recognised by its editTextCode field. It must appear within 3000 ms
        // after the default code goes unanswered.
        assertTrue(Host.pump(3000) { ShadowDialog.getLatestDialog()?.findViewById<EditText>(R.id.editTextCode) != null })
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        val field = dialog.findViewById<EditText>(R.id.editTextCode)
        val confirm = dialog.findViewById<Button>(R.id.buttonConfirmCode)

        // Three characters are refused locally with a toast.
        field.setText("123")
        confirm.performClick()
        Host.pump(100)
        assertEquals("Inserire codice valido", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())

        // Four characters that differ from ABCD are expected to produce the wrong-code message
        // within 3000 ms.
        field.setText("1111")
        confirm.performClick()
        assertTrue(Host.waitFor("Codice errato", 3000))

        // The matching code opens the sensor screen and replaces the saved code in config.csi,
        // which is read back here as JSON.
        field.setText("ABCD")
        confirm.performClick()
        assertTrue(Host.pump(3000) { Host.top is SensoreActivity })
        val saved = org.robolectric.RuntimeEnvironment.getApplication().openFileInput("config.csi").bufferedReader().readText()
        assertEquals("ABCD", JSONObject(saved).getString("code"))
    }

    @Test
    fun codeDialogCloseCardDropsTheConnection() {
        val sensor = SensorStandIn("80:EA:CA:00:04:01", 98, accessCode = 0x5555u)
        connect(sensor)
        assertTrue(Host.pump(3000) { ShadowDialog.getLatestDialog()?.findViewById<EditText>(R.id.editTextCode) != null })
        // The close card of the code dialog must drop the connection and leave MainActivity on
        // top.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.cardViewCloseCodeDialog).performClick()
        assertTrue(Host.pump(2000) { !sensor.connected })
        assertTrue(Host.top is MainActivity)
    }

    @Test
    fun indoorSensorIsCheckedFirstHealthyGoesOnCorruptedOpensRestore() {
        // First a sensor that passes the indoor check reaches the sensor screen. Then, after a
        // reset, one flagged corrupted must be sent to RipristinoFirmwareActivity instead.
        val healthy = SensorStandIn("80:EA:CA:00:05:01", 108)
        openSensorScreen(healthy)
        Host.reset()

        val corrupted = SensorStandIn("80:EA:CA:00:05:02", 110).apply { this.corrupted = true }
        connect(corrupted)
        assertTrue(Host.pump(5000) { Host.top is RipristinoFirmwareActivity })
    }

    @Test
    fun disconnectCardDropsTheLinkAndReturnsToTheList() {
        val sensor = SensorStandIn("80:EA:CA:00:06:01", 98)
        openSensorScreen(sensor)
        Host.pump(300)
        Host.top!!.findViewById<android.view.View>(R.id.cardViewDisconnessione).performClick()
        assertTrue(Host.pump(3000) { Host.top is MainActivity })
        // The loading dialog may already be dismissed, so every shown dialog is searched for its
        // message.
        assertTrue(ShadowDialog.getShownDialogs().any { it.findViewById<android.widget.TextView>(R.id.textViewMessageLoading)?.text == "Disconnessione in corso" })
        assertFalse(sensor.connected)
        assertEquals("Sensore disconnesso", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backButtonOnTheSensorScreenClosesTheConnection() {
        val sensor = SensorStandIn("80:EA:CA:00:07:01", 98)
        openSensorScreen(sensor)
        // Back on the sensor screen must both return to MainActivity and drop the link within 2000
        // ms.
        Host.top!!.onBackPressed()
        assertTrue(Host.pump(2000) { Host.top is MainActivity && !sensor.connected })
    }
}
