// Stand-in for the state part of io.github.dokar3:sheets (com.dokar.sheets), which is not served here.
// Written from this project's calls only: rememberBottomSheetState(), visible, show()/expand() to open,
// hide()/collapse() to close, and PeekHeight.fraction(). Every caller passes skipPeeked = true, so the
// sheet has two stops, hidden and expanded, and a peek height is accepted but never reached.
package com.dokar.sheets

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

@OptIn(ExperimentalMaterial3Api::class)
class BottomSheetState internal constructor(internal val sheetState: SheetState) {

    /** True from an open call until the sheet has slid away again. */
    var visible by mutableStateOf(false)
        internal set

    suspend fun expand() {
        visible = true
        if (sheetState.isVisible) sheetState.expand()
    }

    suspend fun show() = expand()

    suspend fun collapse() {
        if (visible) sheetState.hide()
        visible = false
    }

    suspend fun hide() = collapse()
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun rememberBottomSheetState(): BottomSheetState {
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    return remember(sheetState) { BottomSheetState(sheetState) }
}

class PeekHeight private constructor(val fraction: Float) {
    companion object {
        fun fraction(value: Float) = PeekHeight(value)
    }
}
