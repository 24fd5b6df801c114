/*
 * Declares an empty internal class with no fields or methods.
 */
package com.fensaro.innova

internal class TaraturaExternalSyntheticBackport0 {
}
