// The start harness (the host's part, no more): starts MainActivity under Robolectric the way a user starts
// the app, with Bluetooth on, the permissions granted and location on, the stand-in sensors advertising and
// the stand-in firmware server running, and prints what the screen shows. README: "Start the app".
package com.fensaro.innova.stubs

import com.fensaro.innova.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowSensorGatt::class])
class StartApp {
    @Test
    fun start() {
        val server = FirmwareServer().start()
        HttpsRedirect.install(server.port)
        SensorStandIns.add(
            SensorStandIn("80:EA:CA:00:00:01", 98, version = 1, mVersion = 5),
            SensorStandIn("80:EA:CA:00:00:02", 108, version = 1, mVersion = 3),
        )
        Host.prepare()
        Host.start(MainActivity::class.java)
        repeat(3) { SensorStandIns.advertise(); Host.pump(200) }
        Host.printScreen()
        Host.reset()
        server.stop()
    }
}
