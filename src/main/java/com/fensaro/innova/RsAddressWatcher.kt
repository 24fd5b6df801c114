package com.fensaro.innova

import android.text.Editable
import android.text.TextWatcher
import com.fensaro.innova.utils.Global
import kotlin.text.toUInt

internal class RsAddressWatcher : TextWatcher {
    override fun afterTextChanged(s: Editable) {
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        try {
            // The stored address is one less than the typed value. Empty or non-numeric text
            // throws and is ignored, and so is 0, so the previous address is kept.
            val address = s.toString().toUInt()
            if (address > 0u) Global.protocol!!.innova.rs_address = address - 1u
        } catch (e: Exception){
        }
    }
}
