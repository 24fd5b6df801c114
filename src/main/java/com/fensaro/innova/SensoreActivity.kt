package com.fensaro.innova

/**
 * Outcome codes that callers compare by exact value, so they must stay distinct.
 */
const val UPGRADE_REQUIRED: Int = 1
const val SAME_VERSION: Int = 2
const val ERROR_DOWNLOAD: Int = 3
