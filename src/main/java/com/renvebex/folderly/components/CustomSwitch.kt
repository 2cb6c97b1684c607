/*
 * A Material 3 switch restyled to the app's palette: black thumb and border in both states, with a
 * track that turns from white to Colors.activeButton when checked.
 */
package com.renvebex.folderly.components

import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.renvebex.folderly.ui.theme.Colors

@Composable
fun CustomSwitch(checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // The switch is fully controlled and moves only when the caller passes the new value from
    // onCheckedChange back in as checked.
    Switch(
        checked = checked,
        onCheckedChange = onCheckedChange,
        colors = SwitchDefaults.colors(
            checkedThumbColor = Color.Black,
            checkedTrackColor = Colors.activeButton,
            checkedBorderColor = Color.Black,
            uncheckedThumbColor = Color.Black,
            uncheckedTrackColor = Color.White,
            uncheckedBorderColor = Color.Black
        )
    )
}
