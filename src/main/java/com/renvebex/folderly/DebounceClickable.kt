/*
 * Adds a click modifier that drops repeat taps; composed gives each element its own remembered
 * last-click time, so separate elements debounce independently.
 */
package com.renvebex.folderly

import android.os.SystemClock
import androidx.compose.foundation.clickable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

/**
 * A clickable that runs onClick at most once per 1000 ms; taps inside that window are dropped.
 */
fun Modifier.debounceClickable(enabled: Boolean = true, onClick: () -> Unit): Modifier = composed {
    var lastClick by remember { mutableLongStateOf(-1L) }
    clickable(enabled = enabled) {
        val now = SystemClock.uptimeMillis()
        // -1 means no click yet; taps at 5000 and 5600 ms run once, and a third at 6000 ms runs
        // again.
        if (lastClick < 0L || now - lastClick >= 1000L) {
            lastClick = now
            onClick()
        }
    }
}
