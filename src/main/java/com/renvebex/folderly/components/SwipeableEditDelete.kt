/*
 * Renders the buttons shown behind a swiped list row, plus a confirmation dialog for items that
 * other rows link to. SwipeableEditDelete lays out an optional divider, an edit action for to-dos
 * only and a delete action, each drawn by the private SwipeAction. A delete tap either calls
 * onDeleteClick at once or sets confirmDelete. DeleteConfirmationDialog reads that flag as
 * showDialog and clears it on both dismiss and confirm.
 */
package com.renvebex.folderly.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.renvebex.folderly.R
import com.renvebex.folderly.debounceClickable
import com.renvebex.folderly.ui.theme.Colors
import unnamed.AppTypography

/**
 * The actions a swiped row reveals: edit (to-dos only, with painter as its icon) and delete. With
 * hasIncomingLinks the delete asks first, showing painter and the kind of item (toDelete).
 * The first item of a list also names its actions.
 */
@Composable
fun SwipeableEditDelete(
    painter: Painter,
    objectCategory: ItemType,
    hideDivider: Boolean = false,
    label: String,
    hasIncomingLinks: Boolean = false,
    toDelete: String = label,
    onDeleteClick: () -> Unit,
    onEdit: () -> Unit = {},
    title: String = "",
    isFirstItem: Boolean = false,
    showProgress: Boolean = false,
) {
    // A local flag held with plain remember, so it is not kept across configuration changes; only
    // the delete action sets it, and only when hasIncomingLinks is true.
    var confirmDelete by remember { mutableStateOf(false) }
    // This height applies only to to-do rows: 92 dp while a progress bar shows and 74 dp
    // otherwise. Every other kind fills the parent's height instead.
    val height = if (showProgress) 92.dp else 74.dp

    Row(
        modifier = if (objectCategory == ItemType.TODO) Modifier.height(height) else Modifier.fillMaxHeight(),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (!hideDivider) {
            VerticalDivider(color = Color.Black.copy(alpha = 0.2f))
        }
        // Edit reuses the caller's painter as its icon, so the same image also appears in the
        // confirmation dialog.
        if (objectCategory == ItemType.TODO) {
            SwipeAction(painter, "Edit", Colors.activeButton, Color.Black, isFirstItem, onEdit)
        }
        // Delete always shows, with the trash drawable on the danger colour. isFirstItem is passed
        // as showText, so only the first row prints the action names.
        SwipeAction(painterResource(R.drawable.trash), "Delete", Colors.dangerState, Color.White, isFirstItem) {
            if (hasIncomingLinks) confirmDelete = true else onDeleteClick()
        }
    }

    // The dialog is composed every time but only appears while confirmDelete is true. Confirm
    // clears the flag before deleting so the dialog closes. The body prefers the quoted title,
    // e.g. title Essay gives "Essay" cannot be restored after deleting., and falls back to label
    // when title is empty.
    DeleteConfirmationDialog(
        showDialog = confirmDelete,
        onDismiss = { confirmDelete = false },
        onConfirm = {
            confirmDelete = false
            onDeleteClick()
        },
        headerText = "Delete $toDelete?",
        bodyText = if (title.isNotEmpty()) "\"$title\" cannot be restored after deleting."
        else "This $label cannot be restored after deleting.",
        icon = painter
    )
}

/**
 * One tile 64 dp wide that fills the row height, with a rounded background and a debounced click.
 * The icon's contentDescription is the text even when the label is hidden, so accessibility
 * services still get a name.
 */
@Composable
private fun SwipeAction(
    icon: Painter,
    text: String,
    background: Color,
    tint: Color,
    showText: Boolean,
    onClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .width(64.dp)
            .fillMaxHeight()
            .background(background, RoundedCornerShape(10.dp))
            .debounceClickable(onClick = onClick),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(painter = icon, contentDescription = text, tint = tint, modifier = Modifier.size(24.dp))
        if (showText) {
            Text(text = text, color = tint, style = AppTypography.b3)
        }
    }
}
