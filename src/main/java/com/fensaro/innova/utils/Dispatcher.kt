/*
 * Broadcasts Int or String values to every registered Observer. Each send calls setChanged first,
 * because notifyObservers skips otherwise.
 */
package com.fensaro.innova.utils

import java.util.Observable

object Dispatcher: Observable() {
    fun sendEvent(value: Int) {
        this.setChanged()
        this.notifyObservers(value)
    }

    fun sendEvent(value: String) {
        this.setChanged()
        this.notifyObservers(value)
    }
}
