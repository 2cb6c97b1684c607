/*
 * Draws the trailing marker for one category row of a label picker. In edit mode it shows a red
 * close icon, and in select mode a round selection marker. Tapping the icon writes the category
 * into itemToDelete and sets showDeleteDialog to true. The caller owns both states, so it can open
 * a confirmation dialog and then read which category to delete.
 */
package com.renvebex.folderly.ui.components

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.renvebex.folderly.R
import com.renvebex.folderly.backend.models.Category
import com.renvebex.folderly.ui.theme.Colors

/**
 * Holds no state of its own. The three MutableState values come from the caller, which reads the
 * same instances.
 */
internal class LabelPickerIndicator(
    private val category: Category,
    private val isSelected: Boolean,
    private val chosenCategory: MutableState<Category?>,
    private val itemToDelete: MutableState<Category?>,
    private val showDeleteDialog: MutableState<Boolean>,
) {
    @Composable
    public operator fun invoke(transition: AnimatedContentScope, isVisible: Boolean) {
        // When isVisible is true the row is in edit mode, and the selection marker is never drawn.
        if (isVisible) {
            // Compares by categoryId rather than instance. When nothing is chosen (null), every
            // category is deletable; the chosen one draws nothing here.
            val isDeletable = category.categoryId != chosenCategory.value?.categoryId
            if (isDeletable) {

                // X icon to delete category
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "Delete Category",
                    modifier = Modifier
                        .size(18.dp)
                        .clickable(
                            onClick = {
                                itemToDelete.value = category
                                showDeleteDialog.value = true
                            }
                        ),
                    tint = Colors.dangerState
                )
            }
        } else {
            // Radio button
            Box(
        modifier = Modifier
            .size(18.dp)
            .clip(CircleShape)
            .background(
                if (isSelected) Color.Black
                else Color.Transparent
            ),
        contentAlignment = Alignment.Center
    ) {
        // Selected gives an 18dp black circle with an 8dp white check. Unselected gives a
        // transparent circle with no content.
        if (isSelected) {
            Icon(
                painter = painterResource(R.drawable.check),
                contentDescription = null,
                modifier = Modifier.size(8.dp),
                tint = Color.White
            )
        }
    }
        }
    }
}
