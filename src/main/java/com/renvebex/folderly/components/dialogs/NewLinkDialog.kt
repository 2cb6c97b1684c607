/*
 * Keeps the two field values in local saveable state and reruns validation on every recomposition,
 * so the action button follows each keystroke. Nothing is stored here: both submit and cancel only
 * hand control back to the caller, who must close the sheet.
 */
package com.renvebex.folderly.components.dialogs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.renvebex.folderly.components.ButtonVersion
import com.renvebex.folderly.components.FolderlyButtons
import com.renvebex.folderly.components.MyTextField
import com.renvebex.folderly.functions.validateAddLink
import com.renvebex.folderly.functions.validateEditLink
import unnamed.AppTypography

/**
 * The link form shown in the links sheet. Adding sends title and URL through onValueSent; in edit
 * mode the fields start from linkTitle and linkUrl and Save sends them through onValueUpdated.
 * The button is enabled only while validateAddLink (or validateEditLink) accepts the fields.
 */
@Composable
fun NewLinkDialog(
    onDismiss: () -> Unit,
    onValueSent: (String, String) -> Unit = { _, _ -> },
    onValueUpdated: (String, String) -> Unit = { _, _ -> },
    isEditMode: Boolean = false,
    linkTitle: String = "",
    linkUrl: String = ""
) {
    // linkTitle and linkUrl only seed the state on first composition; later changes to those
    // parameters do not reset the fields. rememberSaveable keeps typed text across configuration
    // changes.
    var title by rememberSaveable { mutableStateOf(linkTitle) }
    var url by rememberSaveable { mutableStateOf(linkUrl) }
    // Edit validation receives both the original and the current values, so it can compare them;
    // add validation sees only the current fields.
    val isValid = if (isEditMode) validateEditLink(linkTitle, linkUrl, title, url) else validateAddLink(title, url)

    Column(
        modifier = Modifier.padding(horizontal = 20.dp).padding(bottom = 40.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Text(text = if (isEditMode) "Edit Link" else "New Link", style = AppTypography.h1)
        MyTextField(value = title, onValueChange = { title = it }, placeholder = "Enter link title", label = "Title")
        MyTextField(value = url, onValueChange = { url = it }, placeholder = "https://", label = "Link")
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            FolderlyButtons(text = "Cancel", onClick = onDismiss, modifier = Modifier.weight(1f), version = ButtonVersion.F4)
            // The current field text is passed exactly as typed, with no trimming here.
            FolderlyButtons(
                text = if (isEditMode) "Save" else "Add",
                enabled = isValid,
                onClick = {
                    if (isEditMode) onValueUpdated(title, url) else onValueSent(title, url)
                },
                modifier = Modifier.weight(1f),
                version = ButtonVersion.F3
            )
        }
    }
}
