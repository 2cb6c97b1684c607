/*
 * Lets a receiver run suspend work on the IO dispatcher while the broadcast stays held. The
 * finally block finishes the broadcast even when the block throws, and the system still limits how
 * long a broadcast may be held.
 */
package com.renvebex.folderly.widgets

import android.content.BroadcastReceiver

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Runs the block on the IO dispatcher and holds the broadcast until it ends, so the process is not
 * killed while the work runs. The held result is null when onReceive was called directly rather
 * than by the system, and then there is nothing to finish.
 */
fun BroadcastReceiver.launchHeld(block: suspend CoroutineScope.() -> Unit) {
    // goAsync must be called while onReceive is still running, so it comes before the coroutine is
    // launched.
    val pending = goAsync()
    // A new scope bound to no lifecycle, so the work is not cancelled when onReceive returns.
    CoroutineScope(Dispatchers.IO).launch {
        try {
            block()
        } finally {
            pending?.finish()
        }
    }
}
