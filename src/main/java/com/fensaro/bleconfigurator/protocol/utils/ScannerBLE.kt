package com.fensaro.bleconfigurator.protocol.utils

/**
 * UUID string, visible only within this file.
 */
private const val PS = "0783b03e-8535-b5a0-7140-a304d2495cb7"
