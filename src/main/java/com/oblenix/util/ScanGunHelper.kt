/*
 * Collects the characters a scan gun types, key by key, and on Enter passes the whole code to the
 * listener and starts over. One shared instance holds one buffer for all callers.
 */
package com.oblenix.util

import android.view.KeyEvent

/**
 * A scan gun works as a keyboard: it types the code's characters and ends them with Enter. This
 * gathers the typed characters and hands over the whole code at the Enter.
 */
class ScanGunHelper private constructor() {
    private val buffer = StringBuilder()

    interface OnScanSuccessListener {
        fun onSuccess(barcode: String)
    }

    fun analysisKeyEvent(event: KeyEvent, listener: OnScanSuccessListener) {
        // Only key-down events count, so each key press adds one character.
        if (event.action != KeyEvent.ACTION_DOWN) {
            return
        }
        if (event.keyCode == KeyEvent.KEYCODE_ENTER) {
            val barcode = buffer.toString()
            // Emptied before the callback, so the next code starts fresh even if the listener
            // throws.
            buffer.setLength(0)
            listener.onSuccess(barcode)
            return
        }
        // Shift and other keys that type nothing give 0; the shift state is in metaState.
        val c = event.getUnicodeChar(event.metaState)
        if (c != 0) {
            buffer.append(c.toChar())
        }
    }

    companion object {
        val instance = ScanGunHelper()
    }
}
