/*
 * Puts a destructive erase behind a modal. The caller owns showDialog and decides what onConfirm
 * does; this composable only renders the heading, the warning and two buttons of equal width.
 * Nothing is erased here, and the dialog never hides itself, so the caller must clear showDialog
 * in both callbacks.
 */
package com.renvebex.folderly.components.dialogs

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.renvebex.folderly.components.ButtonVersion
import com.renvebex.folderly.components.FolderlyButtons
import com.renvebex.folderly.ui.theme.Colors
import unnamed.AppTypography

// Asks before erasing everything; "Erase" calls onConfirm, "Cancel" or a tap outside onDismiss.
@Composable
fun EraseDataDialog(showDialog: Boolean, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    // Nothing is composed while showDialog is false, so the Dialog window exists only while the
    // flag is set.
    if (showDialog) {
        Dialog(onDismissRequest = onDismiss) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White, RoundedCornerShape(15.dp))
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Text(
                    text = "Erase all content and data?",
                    style = AppTypography.h1,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth()
                )
                Text(
                    text = "Your ID card, courses, schedules, to-dos, files and links will be deleted. This cannot be undone.",
                    style = AppTypography.b1,
                    color = Colors.textGray,
                    textAlign = TextAlign.Center
                )
                // weight(1f) on both buttons splits the row evenly. Cancel is on the left with
                // style F4 and Erase on the right with style F5.
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    FolderlyButtons(text = "Cancel", onClick = onDismiss, modifier = Modifier.weight(1f), version = ButtonVersion.F4)
                    FolderlyButtons(text = "Erase", onClick = onConfirm, modifier = Modifier.weight(1f), version = ButtonVersion.F5)
                }
            }
        }
    }
}
