/*
 * A confirmation dialog shown only while showDialog is true, with an icon, a heading, gray body
 * text and a row holding Cancel and Confirm. Cancel, back and taps outside all call onDismiss,
 * while Confirm calls onConfirm. The caller owns the visibility flag, so the dialog stays open
 * until the caller sets showDialog to false.
 */
package com.renvebex.folderly.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.renvebex.folderly.ui.theme.Colors
import unnamed.AppTypography

/**
 * Asks before a destructive action. Confirm calls onConfirm only; closing is left to the caller.
 */
@Composable
fun DeleteConfirmationDialog(
    showDialog: Boolean,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    headerText: String,
    bodyText: String,
    icon: Painter
) {
    // When the flag is false nothing is composed, and leaving composition is what closes the
    // Dialog.
    if (showDialog) {
        Dialog(onDismissRequest = onDismiss) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White, RoundedCornerShape(15.dp))
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // contentDescription is null, so screen readers skip the icon and read only the
                // two texts.
                Image(painter = icon, contentDescription = null, modifier = Modifier.size(80.dp))
                Text(text = headerText, style = AppTypography.h1, textAlign = TextAlign.Center)
                Text(text = bodyText, style = AppTypography.b1, color = Colors.textGray, textAlign = TextAlign.Center)
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Both buttons have weight 1f and split the row's width evenly; F4 and F5 pick
                    // their look in FolderlyButtons.
                    FolderlyButtons(
                        text = "Cancel",
                        onClick = onDismiss,
                        modifier = Modifier.weight(1f),
                        version = ButtonVersion.F4
                    )
                    FolderlyButtons(
                        text = "Confirm",
                        onClick = onConfirm,
                        modifier = Modifier.weight(1f),
                        version = ButtonVersion.F5
                    )
                }
            }
        }
    }
}
