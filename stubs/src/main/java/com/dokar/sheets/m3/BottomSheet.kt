// Stand-in for com.dokar.sheets.m3.BottomSheet of io.github.dokar3:sheets-m3, which is not served here.
// Written from this project's calls only. While the state is visible it shows Material 3's
// ModalBottomSheet: it slides up over a scrim, and a drag down (when isDraggable), a tap on the scrim
// or the back key (when enableBackHandler) slides it away and marks the state hidden. The sheet colour
// arrives under two names at the call sites (backgroundColor, sheetBackgroundColor).
package com.dokar.sheets.m3

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.union
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ModalBottomSheetProperties
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.dokar.sheets.BottomSheetState
import com.dokar.sheets.PeekHeight

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BottomSheet(
    state: BottomSheetState,
    modifier: Modifier = Modifier,
    skipPeeked: Boolean = true,
    peekHeight: PeekHeight = PeekHeight.fraction(0.5f),
    backgroundColor: Color = Color.White,
    sheetBackgroundColor: Color = backgroundColor,
    enableBackHandler: Boolean = true,
    isDraggable: Boolean = true,
    showAboveKeyboard: Boolean = false,
    content: @Composable () -> Unit
) {
    if (!state.visible) return
    ModalBottomSheet(
        onDismissRequest = { state.visible = false },
        modifier = modifier,
        sheetState = state.sheetState,
        sheetGesturesEnabled = isDraggable,
        containerColor = sheetBackgroundColor,
        contentWindowInsets = {
            if (showAboveKeyboard) BottomSheetDefaults.windowInsets.union(WindowInsets.ime)
            else BottomSheetDefaults.windowInsets
        },
        properties = ModalBottomSheetProperties(
            shouldDismissOnBackPress = enableBackHandler,
            shouldDismissOnClickOutside = true
        )
    ) {
        content()
    }
}
