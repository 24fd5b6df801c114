/*
 * Wraps a boolean, initially true, and calls each registered listener, in the order added, on
 * every assignment.
 */
package com.fensaro.innova.utils.listeners

class MyBoolean {
    private val listeners: MutableList<BooleanChangedListener> = mutableListOf()

    var boolean: Boolean = true
        set(value) {
            field = value
            println("*\n*\nNEW VALUE: $value\n*\n*")
            // Fires even when the value is unchanged, since no comparison is made.
            listeners.forEach { it.OnBooleanChanged() }
        }

    fun addBooleanListener(listener: BooleanChangedListener) {
        listeners.add(listener)
    }
}
