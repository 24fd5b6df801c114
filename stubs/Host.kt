// The host's part of a run under Robolectric, and no more: what Android itself does for the app on a phone.
// It turns Bluetooth and location on and grants the permissions, starts activities that the app asks for and
// resumes the one below when the top one finishes, pumps the main looper while the app's threads run in real
// time, and reads what the screen shows (every window: activities, dialogs, toasts).
package com.fensaro.innova.stubs

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothManager
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import com.fensaro.innova.bluetooth.ConnectionManager
import com.fensaro.innova.utils.Global
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration

object Host {
    val PERMISSIONS = listOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION)

    /** The activities started, bottom first. */
    val stack = mutableListOf<ActivityController<out Activity>>()
    val top: Activity? get() = stack.lastOrNull()?.get()

    private val app get() = RuntimeEnvironment.getApplication()
    val adapter get() = app.getSystemService(BluetoothManager::class.java).adapter

    /** A phone as the user has it: Bluetooth on, location on, [granted] permissions given. */
    fun prepare(bluetooth: Boolean = true, location: Boolean = true, granted: List<String> = PERMISSIONS) {
        stack.clear()
        shadowOf(adapter).setEnabled(bluetooth)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, location)
        shadowOf(app).grantPermissions(*granted.toTypedArray())
    }

    /** Launches [activity] as the launcher does. */
    fun <T : Activity> start(activity: Class<T>, intent: android.content.Intent? = null): T {
        stack.lastOrNull()?.pause()
        val controller = Robolectric.buildActivity(activity, intent).setup()
        stack.add(controller)
        return controller.get()
    }

    /** Starts what the app asked for and brings back the activity under a finished one. */
    private fun follow() {
        for (controller in stack.toList()) {
            val intent = shadowOf(controller.get()).nextStartedActivity ?: continue
            val component = intent.component ?: continue
            start(Class.forName(component.className).asSubclass(Activity::class.java), intent)
            controller.stop()
        }
        while (stack.isNotEmpty() && top!!.isFinishing) {
            stack.removeAt(stack.size - 1).pause().stop().destroy()
            stack.lastOrNull()?.restart()?.resume()
        }
    }

    /** Runs the main looper and the app until [until] holds or [millis] have passed; true if it held. */
    fun pump(millis: Long = 5000, until: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            follow()
            if (until()) return true
            Thread.sleep(10)
        }
        return false
    }

    /** Pumps until [text] is shown somewhere on the screen (or was the latest toast). */
    fun waitFor(text: String, millis: Long = 5000) = pump(millis) { screen().any { text in it } }

    /** The texts shown now, window by window, and the latest toast. */
    fun screen(): List<String> {
        val global = WindowManagerGlobal.getInstance()
        val texts = mutableListOf<String>()
        for (name in global.viewRootNames) collect(global.getRootView(name), texts)
        ShadowToast.getTextOfLatestToast()?.let { texts += it }
        return texts
    }

    private fun collect(view: View, texts: MutableList<String>) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotEmpty()) texts += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), texts)
    }

    fun printScreen() {
        println("== ${top?.javaClass?.simpleName}: ${top?.title}")
        screen().forEach { println("   $it") }
    }

    /** Closes every activity and link, as when the app's process ends, so the next run starts fresh. */
    fun reset() {
        while (stack.isNotEmpty()) stack.removeAt(stack.size - 1).pause().stop().destroy()
        // the app's own threads end with its process (a sleeping one would act in the next run)
        Thread.getAllStackTraces().filter { (thread, frames) -> thread != Thread.currentThread() && frames.any { it.className.startsWith("com.fensaro.innova.") && !it.className.startsWith("com.fensaro.innova.stubs.") } }
            .keys.forEach { it.interrupt(); it.join(1000) }
        Global.protocol?.runCatching { unregister() } // its listener would outlive the run in ConnectionManager (no device in demo mode)
        for (address in SensorStandIns.addresses()) ConnectionManager.teardownConnection(adapter.getRemoteDevice(address))
        shadowOf(Looper.getMainLooper()).idle()
        Global.protocol = null; Global.demoMode = false; Global.bootMode = false; Global.listDebug = null
        com.fensaro.bleconfigurator.Global.dialogIsShowing = false
        SensorStandIns.clear()
    }
}
