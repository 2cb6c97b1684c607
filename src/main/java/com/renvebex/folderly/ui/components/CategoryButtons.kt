/*
 * Two small controls for a category row that share a MutableState holding the chosen category. The
 * round button writes to that state, and the trash button reads it to decide whether it may act.
 * Categories are compared by categoryId, not by object identity.
 */
package com.renvebex.folderly.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.renvebex.folderly.R
import com.renvebex.folderly.backend.models.Category
import com.renvebex.folderly.ui.theme.Colors

/**
 * Makes the category the chosen one; filled while it is.
 */
@Composable
fun MakeCategoryDefaultButton(category: Category, chosenCategory: MutableState<Category?>) {
    // Because ids are compared, a fresh copy of the chosen category still shows as filled. With no
    // choice (null) every button is hollow. A click writes the category even when it is already
    // chosen.
    val isChosen = chosenCategory.value?.categoryId == category.categoryId
    Box(
        modifier = Modifier
            .size(18.dp)
            .border(1.25.dp, Color.Black, CircleShape)
            .background(if (isChosen) Color.Black else Color.Transparent, CircleShape)
            .clickable { chosenCategory.value = category }
    )
}

/**
 * Trash button of a category row. The chosen category cannot be removed, so its button is greyed
 * and does nothing.
 */
@Composable
fun RemoveCategoryButtonWidget(
    category: Category,
    isSelected: Boolean,
    chosenCategory: MutableState<Category?>,
    onTrashButtonClick: () -> Unit
) {
    // Locked when the caller marks the category selected or when it matches the chosen one by id.
    // clickable with enabled set to false ignores taps, and the tint turns grey.
    val locked = isSelected || chosenCategory.value?.categoryId == category.categoryId
    Icon(
        painter = painterResource(R.drawable.trash),
        contentDescription = "Delete ${category.name}",
        tint = if (locked) Colors.textGray else Colors.dangerState,
        modifier = Modifier
            .size(20.dp)
            .clickable(enabled = !locked, onClick = onTrashButtonClick)
    )
}
