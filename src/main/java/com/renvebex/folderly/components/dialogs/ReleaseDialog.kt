/*
 * Wraps ReleaseNotes in a platform dialog that shows only while showDialog is true. The caller
 * owns that flag and must clear it in onDismiss for the dialog to close.
 */
package com.renvebex.folderly.components.dialogs

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.renvebex.folderly.components.ButtonVersion
import com.renvebex.folderly.components.FolderlyButtons
import com.renvebex.folderly.components.ReleaseNotes

// The release notes in a dialog; "Got it" or a tap outside calls onDismiss.
@Composable
fun ReleaseDialog(showDialog: Boolean, onDismiss: () -> Unit) {
    if (showDialog) {
        Dialog(onDismissRequest = onDismiss) {
            // White background with no rounded shape and only bottom padding. The notes keep their
            // own side spacing, while the button is inset by 16 dp on each side.
            Column(
                modifier = Modifier
                    .background(Color.White)
                    .padding(bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                ReleaseNotes()
                FolderlyButtons(
                    text = "Got it",
                    onClick = onDismiss,
                    modifier = Modifier.padding(horizontal = 16.dp),
                    version = ButtonVersion.F1
                )
            }
        }
    }
}
