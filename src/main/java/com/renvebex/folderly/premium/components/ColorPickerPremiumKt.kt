package com.renvebex.folderly.premium.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// Waits briefly, then bumps the sheet key and expands the sheet again.
private suspend fun advanceSheetKey(sheetKey: MutableState<Int>, expanded: MutableState<Boolean>) {
    // Cancelling the caller during this delay leaves both states unchanged.
    delay(150L)
    sheetKey.value = sheetKey.value + 1
    expanded.value = true
}
