/*
 * Draws an editable flash card: a bordered box holding a close icon, a term field, a divider and a
 * definition field. The composable keeps no state of its own. Both fields show the values in
 * flashCard and pass each edit to onTermChange or onDefinitionChange, so the caller must store the
 * new text and recompose with an updated card, or typing will not appear. An optional
 * FocusRequester lets the caller move focus into the term field.
 */
package com.renvebex.folderly.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.renvebex.folderly.backend.models.FlashCard
import com.renvebex.folderly.ui.theme.Colors

import unnamed.AppTypography

/**
 * Tapping the close icon only calls onClose, so removing the card is left to the caller.
 */
@Composable
fun NewFlashCard(
    flashCard: FlashCard,
    onTermChange: (String) -> Unit,
    onDefinitionChange: (String) -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
    requester: FocusRequester? = null
) {

    // Modifier order matters here: the background and border are drawn at the full size the caller
    // gives, and the padding after them insets the content 15dp inside the border rather than
    // outside it.
    Box(
        modifier = modifier
            .background(
                color = Colors.cardColor,
                shape = RoundedCornerShape(5.dp)
            )
            .border(
                width = 1.25.dp,
                color = Colors.textBlack,
                shape = RoundedCornerShape(5.dp)
            )
            .padding(15.dp), // Inner spacing
        contentAlignment = Alignment.Center // This keeps the text centered
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The weighted spacer takes all free width in the row, which pushes the close icon
                // to the right end.
                Spacer(Modifier.weight(1f))

                // clickable comes before size, so the tap area is exactly the 24dp icon.
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "Close",
                    modifier = Modifier
                        .clickable { onClose() }
                        .size(24.dp),
                    tint = Colors.textBlack
                )
            }

            // The focus requester is attached only to the term field, and with no requester then()
            // adds an empty Modifier. This field must already be composed before the caller
            // requests focus through it.
            TextField(
                value = flashCard.term,
                onValueChange = onTermChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .then(
                        requester?.let { Modifier.focusRequester(it) } ?: Modifier
                    ),
                textStyle = AppTypography.h1.copy(
                    textAlign = TextAlign.Center
                ),
                placeholder = { Text("Term") },
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = Color.Transparent,
                    unfocusedContainerColor = Color.Transparent,
                    disabledContainerColor = Color.Transparent,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent
                )
            )

            // Line between term and definition
            Divider(
                thickness = 1.25.dp,
                color = Color.Black,
            )

            // A null definition shows as an empty field with its placeholder. onDefinitionChange
            // always receives a String, so the first edit replaces null with text. The container
            // and indicator colors are transparent, as on the term field, so the card color shows
            // through and the divider is the only line.
            TextField(
                value = flashCard.definition ?: "",
                onValueChange = onDefinitionChange,
                modifier = Modifier.fillMaxWidth(),
                textStyle = AppTypography.h1.copy(
                    textAlign = TextAlign.Center
                ),
                placeholder = { Text("Definition") },
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = Color.Transparent,
                    unfocusedContainerColor = Color.Transparent,
                    disabledContainerColor = Color.Transparent,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent
                )
            )
        }
    }
}
