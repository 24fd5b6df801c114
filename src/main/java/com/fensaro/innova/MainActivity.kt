package com.fensaro.innova

/**
 * These codes must stay distinct so each result can be matched to its request.
 */
private const val ENABLE_BLUETOOTH_REQUEST_CODE = 1
private const val LOCATION_PERMISSION_REQUEST_CODE = 2

private const val PS = "0783b03e-8535-b5a0-7140-a304d2495cb7"
