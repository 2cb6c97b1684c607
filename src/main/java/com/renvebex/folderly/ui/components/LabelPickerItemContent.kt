/*
 * Draws one item of a category picker inside a lazy list and switches it between a selection mode
 * and an editing mode. The class holds the category list and several state holders it shares with
 * its caller, and calling it with a LazyItemScope and an index draws the category at that index.
 * In normal mode, tapping the row makes that category the chosen one, and a checkmark marks it. In
 * editing mode, the name becomes a text field whose pending text is kept in editsInProgress, keyed
 * by category id. That text is sent to the view model and written into itemsState when the field
 * loses focus, and buttons beside it offer making the category the default or flagging it for
 * deletion.
 */
package com.renvebex.folderly.ui.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.renvebex.folderly.backend.models.Category
import com.renvebex.folderly.components.DashedDivider
import com.renvebex.folderly.ui.theme.Colors
import com.renvebex.folderly.viewmodel.ToDoViewModel

import unnamed.AppTypography

/**
 * Every constructor argument is shared with the caller, so writes here reach whoever reads the
 * same state. items is only read by index, while renames are written into itemsState, a separate
 * holder.
 */
class LabelPickerItemContent(
    private val items: List<Category>,
    private val chosenCategory: MutableState<Category?>,
    private val isEditing: MutableState<Boolean>,
    private val editsInProgress: SnapshotStateMap<String, String>,
    private val toDoViewModel: ToDoViewModel,
    private val itemsState: MutableState<List<Category>>,
    private val itemToDelete: MutableState<Category?>,
    private val showDeleteDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val category = items[index]
        // Matching is by id rather than by the whole object, so a copy with a new name still
        // counts as selected. When nothing is chosen, the right side is null and no row matches.
        val isSelected = category.categoryId == chosenCategory.value?.categoryId
        
        with(scope) {
            Column (
                modifier = Modifier.animateItem(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    Modifier
                        .height(44.dp)
                        .clickable(
                            enabled = !isEditing.value,
                            onClick = { chosenCategory.value = category }
                        ),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if (isEditing.value) {
                        // A pending edit wins over the stored name. For example, a category named
                        // Work with an entry of Wo shows Wo until that entry changes.
                        val value = editsInProgress[category.categoryId] ?: category.name
                        BasicTextField(
                            value = value,
                            onValueChange = { editsInProgress[category.categoryId] = it },
                            modifier = Modifier
                                .weight(1f)
                                .onFocusChanged { focusState ->
                                    // Commit the pending rename once the field loses focus
                                    if (!focusState.isFocused) {
                                        // A missing entry means the user never typed in this
                                        // field, so losing focus then commits nothing.
                                        val newName = editsInProgress[category.categoryId]
                                        if (newName != null) {
                                            toDoViewModel.editCategoryById(category.categoryId, newName)
                                            // The rename is mirrored into itemsState by id. Every
                                            // other field of the category is kept by copy, and
                                            // every other category is left as it is. The entry in
                                            // editsInProgress is not cleared here.
                                            itemsState.value = itemsState.value.map {
                                                if (it.categoryId == category.categoryId) it.copy(name = newName) else it
                                            }
                                        }
                                    }
                                },
                            textStyle = AppTypography.h1.copy(
                                color = Colors.textBlack
                            ),
                            singleLine = true,
                            decorationBox = { innerTextField ->
                                innerTextField()
                            }
                        )
                    } else {
                        Text(category.name,
                            color = Colors.textBlack,
                            style = AppTypography.h1,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.weight(1f)
                        )
                    }
                    // When isEditing flips, the edit buttons and the checkmark area cross-fade
                    // instead of swapping instantly.
                    AnimatedContent(
                        targetState = isEditing.value,
                        transitionSpec = { fadeIn() togetherWith fadeOut() }
                    ) { state ->
                        if (state) {
                            Row (
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(16.dp)
                            ) {
                                // Each button sits in a fixed 50dp box, so in editing mode the
                                // trailing area is 50 + 16 + 50 = 116dp wide on every row.
                                Row (
                                    modifier = Modifier.size(50.dp)
                                    ,
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.End
                                ) {
                                    MakeCategoryDefaultButton(category, chosenCategory)
                                }

                                Row (
                                    modifier = Modifier.size(50.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.End
                                ) {
                                    // The trash callback does not delete anything itself. It
                                    // records which category was picked and raises the flag that
                                    // shows the dialog.
                                    RemoveCategoryButtonWidget(
                                        category = category,
                                        isSelected,
                                        chosenCategory,
                                        onTrashButtonClick = {
                                            itemToDelete.value = category
                                            showDeleteDialog.value = true
                                        }
                                    )

                                }

                            }


                        } else {
                            // The 50dp box is drawn even when empty, so names on unselected rows
                            // get the same width as the selected one.
                            Row (
                                modifier = Modifier.size(50.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.End
                            ) {
                                if (isSelected) {
                                    Image(
                                        modifier = Modifier.size(20.dp),
                                        painter = painterResource(id = com.renvebex.folderly.R.drawable.green_checkmark),
                                        contentDescription = "Green checkmark"
                                    )
                                }
                            }

                        }
                    }
                }
                
                // A dashed line is drawn under every item, the last one included.
                DashedDivider(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(1.dp),
                    color = Color.Black.copy(alpha = 0.4f)
                )
            }
        }
    }
}
