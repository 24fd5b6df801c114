/*
 * Three states, each tied to a fixed Int value of 0, 1 or 2.
 */
package com.fensaro.innova.utils

enum class Rilevamento(val value: Int)
    {
        FERMO(0), AVVICINAMENTO(1), ALLONTAMENTO(2)
    }
