/*
 * Renders a fixed heading plus one explanatory line for each true flag, so any mix of the three
 * errors can be reported in a single dialog. The checks themselves run elsewhere: this only reads
 * the flags, and the caller clears showDialog through onDismiss.
 */
package com.renvebex.folderly.components.dialogs

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.renvebex.folderly.components.ButtonVersion
import com.renvebex.folderly.components.FolderlyButtons
import unnamed.AppTypography

/**
 * Tells why a schedule was not saved: it overlaps another class, it is shorter than 30 minutes, or
 * it ends before it starts. One line per set flag.
 */
@Composable
fun ScheduleOverlapDialog(
    showDialog: Boolean,
    onDismiss: () -> Unit,
    hasOverlap: Boolean,
    hasIntervalError: Boolean,
    hasIsAfterError: Boolean
) {
    if (showDialog) {
        Dialog(onDismissRequest = onDismiss) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White, RoundedCornerShape(15.dp))
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Text(text = "Check your schedule", style = AppTypography.h1)
                // The flags are independent; with all three false, only the heading and OK show.
                // The order is fixed: overlap, then length, then end before start.
                if (hasOverlap) {
                    Text(text = "This schedule overlaps with another class.", style = AppTypography.b1)
                }
                if (hasIntervalError) {
                    Text(text = "A class must be at least 30 minutes long.", style = AppTypography.b1)
                }
                if (hasIsAfterError) {
                    Text(text = "The end time must be after the start time.", style = AppTypography.b1)
                }
                // OK and a tap outside both call onDismiss; there is no separate confirm action.
                FolderlyButtons(text = "OK", onClick = onDismiss, version = ButtonVersion.F1)
            }
        }
    }
}
