/*
 * A single shared Observable that pushes integers, arrays, strings or a BluetoothDevice to all
 * registered observers, which must check the argument's type themselves. Each sendEvent marks the
 * object changed first, without which notifyObservers sends nothing.
 */
package com.fensaro.innova.utils

import android.bluetooth.BluetoothDevice
import java.util.Observable

object EventDispatcher: Observable() {
    fun sendEvent(array: Array<Int>) {
        this.setChanged()
        this.notifyObservers(array)
    }

    fun sendEvent(value: Int) {
        this.setChanged()
        this.notifyObservers(value)
    }

    fun sendEvent(array: Array<Any>) {
        this.setChanged()
        this.notifyObservers(array)
    }

    fun sendEvent(string: String) {
        this.setChanged()
        this.notifyObservers(string)
    }

    fun sendEvent(device: BluetoothDevice) {
        this.setChanged()
        this.notifyObservers(device)
    }
}
