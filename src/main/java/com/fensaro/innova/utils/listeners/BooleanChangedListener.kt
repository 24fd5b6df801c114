/*
 * Callback with no arguments, run each time an observed boolean is assigned.
 */
package com.fensaro.innova.utils.listeners

interface BooleanChangedListener {
    fun OnBooleanChanged()
}
