/*
 * Mutable value holder for a point, an angle and an unsigned distance.
 */
package com.fensaro.innova.utils

data class PositionTrack(var x: Float, var y: Float, var angle:Int, var distance:UShort)
