/*
 * Shows a panel for choosing one label for a task and for adding, renaming and deleting labels. It
 * reads the label list from the view model's categories flow and keeps a local copy, so a rename
 * shows at once. Adds, renames and deletes go back through the view model. The chosen label stays
 * in local state and reaches the caller only when Confirm is tapped. Typed renames are held per
 * label id and saved when a row loses focus, when Done is tapped, or when the panel leaves
 * composition; deletes go through the confirmation dialog at the end.
 */
package com.renvebex.folderly.ui.components

import android.util.Log
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.hilt.navigation.compose.hiltViewModel
import com.renvebex.folderly.AppPreferences
import com.renvebex.folderly.R
import com.renvebex.folderly.backend.models.Category
import com.renvebex.folderly.ui.theme.Colors
import com.renvebex.folderly.viewmodel.ToDoViewModel
import unnamed.AppTypography

/**
 * Starts with selectedCategory as the choice and calls onConfirm with the final choice, which is
 * null if nothing is picked or the picked label is deleted. Edit mode turns the label rows into
 * editable fields, hides Confirm and the add field, and shows a delete icon on each row.
 */
@Composable
fun LabelPicker(
    selectedCategory: Category?,
    onConfirm: (Category?) -> Unit,
    toDoViewModel: ToDoViewModel = hiltViewModel()
) {
    val categories by toDoViewModel.categories.collectAsState()
    // Renames are applied here first, so the row shows the new name before the view model's list
    // changes.
    var localCategories by remember { mutableStateOf(categories) }
    val context = LocalContext.current

    // Handle default categories on first use
    LaunchedEffect(categories) {
        localCategories = categories
        val prefs = AppPreferences(context)
        // Seeds the three labels only when the list is empty and the stored flag says the defaults
        // were never added. Setting the flag afterwards stops them from coming back after the user
        // deletes every label.
        if (categories.isEmpty() && !prefs.hasAddedDefaultCategories()) {
            toDoViewModel.addCategory("Errands")
            toDoViewModel.addCategory("Health")
            toDoViewModel.addCategory("Self-care")
            prefs.setDefaultCategoriesAdded()
        }
    }

    var newCategoryName by remember { mutableStateOf(TextFieldValue("")) }
    // This remember has no key, so a different selectedCategory passed on a later recomposition
    // does not reset the choice.
    var finalCategory by remember { mutableStateOf(selectedCategory) }
    var isEditing by remember { mutableStateOf(false) }
    // Maps a category id to the text typed into that row. An entry exists only for rows edited
    // since their last save, and a row with no entry shows its stored name.
    val editableCategories = remember { mutableStateMapOf<String, String>() }

    // The match ignores case, so typing "health" counts as a duplicate of "Health".
    val isDuplicate = localCategories.any { it.name.equals(newCategoryName.text, ignoreCase = true) }
    // Adding is blocked in edit mode even though the field is hidden then.
    val canAdd = newCategoryName.text.isNotBlank() && !isDuplicate && !isEditing

    // Both Confirm and the add icon fade to fully transparent in edit mode. Their clickables are
    // also disabled, so they can't be tapped while invisible.
    val addAlpha by animateFloatAsState(targetValue = if (isEditing) 0f else 1f)
    val addIconColor by animateColorAsState(targetValue = if (canAdd) Color.Black else Colors.textGray)

    var labelToDelete by remember { mutableStateOf<Category?>(null) }
    var showDeleteDialog by remember { mutableStateOf(false) }
    // Caps the label list at a quarter of the screen height, for example 200dp on an 800dp screen.
    val screenHeight = LocalConfiguration.current.screenHeightDp.dp

    // A rename follows the rules for adding: not blank and no other label of that name.
    fun isValidName(id: String, name: String) =
        name.isNotBlank() && localCategories.none { it.categoryId != id && it.name.equals(name, ignoreCase = true) }

    // Saves every pending rename and keeps the chosen category in sync
    fun finalizeAllEdits() {
        // Only valid entries whose text differs from the stored name are saved. Each saved rename
        // also updates the local list and, if it is the selected category, finalCategory, so
        // Confirm returns the new name.
        if (editableCategories.isNotEmpty()) {
            // A pair that fails the checks is skipped. The clear() after the loop then drops it,
            // and its row shows the stored name again.
            for ((id, newName) in editableCategories) {
                val original = localCategories.find { it.categoryId == id }
                if (original != null && original.name != newName && isValidName(id, newName)) {
                    toDoViewModel.editCategoryById(id, newName)
                    localCategories = localCategories.map { if (it.categoryId == id) it.copy(name = newName) else it }
                    if (finalCategory?.categoryId == id) {
                        finalCategory = finalCategory?.copy(name = newName)
                        Log.d("LabelPicker", "Updated finalCategory: $finalCategory")
                    }
                }
            }
            editableCategories.clear()
        }
    }

    // Saves the pending rename of a single category
    fun finalizeSingleItem(id: String) {
        val newName = editableCategories[id]
        val original = localCategories.find { it.categoryId == id }
        if (original != null && newName != null && original.name != newName && isValidName(id, newName)) {
            toDoViewModel.editCategoryById(id, newName)
            localCategories = localCategories.map { if (it.categoryId == id) it.copy(name = newName) else it }
            if (finalCategory?.categoryId == id) finalCategory = finalCategory?.copy(name = newName)
        }
        // The entry is removed whether or not the rename was saved, so an empty or duplicate name
        // is discarded and the row reverts.
        editableCategories.remove(id)
    }

    // Each new list from the view model replaces the local copy, including any local renames, once
    // the stored list changes.
    LaunchedEffect(categories) { localCategories = categories }
    DisposableEffect(Unit) {
        // Pending renames are saved when the picker leaves composition, so closing it without
        // tapping Done keeps what was typed.
        onDispose { finalizeAllEdits() }
    }

    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp),
        modifier = Modifier
            .animateContentSize()
            .padding(horizontal = 20.dp)
            .padding(bottom = 40.dp)
            .background(Colors.yellow)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
            modifier = Modifier.fillMaxWidth()
        ) {
            // Swaps the Edit and Done links with a 500 ms crossfade.
            AnimatedContent(targetState = isEditing, transitionSpec = {
                fadeIn(tween(500)) togetherWith fadeOut(tween(500))
            }) { editing ->
                if (editing) {
                    Text("Done", color = Color.Black, style = AppTypography.h1.copy(textDecoration = TextDecoration.Underline),
                        modifier = Modifier.clickable {
                            // Saves every buffered rename before edit mode ends and the rows
                            // become read-only again.
                            finalizeAllEdits()
                            isEditing = false
                        })
                } else {
                    Text("Edit", color = Colors.textBlack, style = AppTypography.h1.copy(textDecoration = TextDecoration.Underline),
                        modifier = Modifier.clickable { isEditing = true })
                }
            }

            Box(
                modifier = Modifier
                    .alpha(addAlpha)
                    .clickable(enabled = !isEditing) { onConfirm(finalCategory) }
                    .border(1.25f.dp, Color.Black, RoundedCornerShape(17.dp))
                    .padding(horizontal = 5.dp, vertical = 2.dp),
                contentAlignment = Alignment.Center
            ) { Text("Confirm", color = Color.Black, style = AppTypography.h1) }
        }

        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.fillMaxWidth().animateContentSize()
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // In edit mode a hint replaces the new-label field, sharing the row's width
                // through weight(1f).
                AnimatedContent(targetState = isEditing, transitionSpec = {
                    fadeIn(tween(500)) togetherWith fadeOut(tween(500))
                }, modifier = Modifier.weight(1f)) {
                    if (it) Text("Tap on a label to edit", color = Color.Black.copy(alpha = 0.4f), style = AppTypography.h1)
                    else BasicTextField(
                        value = newCategoryName, onValueChange = { newCategoryName = it },
                        singleLine = true, textStyle = AppTypography.h1.copy(color = Colors.textBlack),
                        decorationBox = { innerTextField ->
                            Box {
                                // The placeholder is drawn under the real text field and only
                                // while the field is empty.
                                if (newCategoryName.text.isEmpty()) {
                                    Text("New label", color = Colors.textGray, style = AppTypography.h1)
                                }
                                innerTextField()
                            }
                        }
                    )
                }
                Icon(painter = painterResource(R.drawable.add), contentDescription = "Add",
                    tint = addIconColor, modifier = Modifier.alpha(addAlpha).clickable(enabled = canAdd) {
                        // Clearing the field after adding keeps the duplicate warning from firing
                        // once the refreshed list contains the name just added.
                        if (canAdd) {
                            toDoViewModel.addCategory(newCategoryName.text)
                            newCategoryName = TextFieldValue("")
                        }
                    }
                )
            }
            Box(modifier = Modifier.fillMaxWidth().height(1.25f.dp).background(Color.Black))
            // Shows only when the typed, non-blank name matches an existing label ignoring case,
            // outside edit mode.
            AnimatedVisibility(visible = isDuplicate && newCategoryName.text.isNotBlank() && !isEditing,
                enter = fadeIn(tween(500)), exit = fadeOut(tween(500))) {
                Text("This label already exists", color = Colors.dangerState, style = AppTypography.h1)
            }
        }

        LazyColumn(
            modifier = Modifier
                .heightIn(max = screenHeight / 4)
                .padding(start = 10.dp)
                .fillMaxWidth()
        ) {
            // The key includes the name, so a rename gives the row a new key and Compose builds it
            // as a new item, dropping the old row's state.
            items(
                items = localCategories,
                key = { category -> "category-${category.categoryId}-${category.name}" }
            ) { item ->
                val editedValue = editableCategories[item.categoryId]

                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp)
                ) {
                    Box(
                        modifier = Modifier
                            .size(10.dp)
                            .border(1.25f.dp, if (isEditing) Colors.textGray else Color.Black, CircleShape)
                            .background(if (finalCategory?.categoryId == item.categoryId && !isEditing) Color.Black else Color.Transparent, CircleShape)
                            .clickable { finalCategory = item }
                    )
                    // Shows the buffered text if there is one, else the stored name. Each
                    // keystroke only updates the buffer. Nothing reaches the view model until the
                    // row is saved.
                    BasicTextField(
                        value = editedValue ?: item.name,
                        onValueChange = { editableCategories[item.categoryId] = it },
                        textStyle = AppTypography.h1.copy(color = Colors.textBlack),
                        readOnly = !isEditing,
                        singleLine = true,
                        modifier = Modifier
                            .weight(1f)
                            .onFocusChanged { focusState ->
                                if (!focusState.isFocused && isEditing) {
                                    // Leaving a row in edit mode saves that row's rename alone,
                                    // while the other rows keep their buffered text.
                                    finalizeSingleItem(item.categoryId)
                                }
                            }
                    )
                    if (isEditing) {
                        Icon(
                            painter = painterResource(R.drawable.trash),
                            contentDescription = "Delete",
                            tint = Colors.textGray,
                            modifier = Modifier.padding(horizontal = 5.dp, vertical = 1.dp)
                                .clickable {
                                    // Both values are set together because the dialog below needs
                                    // both before it shows.
                                    labelToDelete = item; showDeleteDialog = true
                                })
                    }
                }
            }
        }
    }

    // The null check lets the !! uses inside the callbacks rely on labelToDelete being set when
    // the dialog opens.
    if (showDeleteDialog && labelToDelete != null) {
        // After a delete, the choice is cleared if it pointed at the deleted label, so Confirm
        // can't return a removed label. The row disappears from the list when the view model's
        // flow sends the new list.
        DeleteLabelDialog(showDialog = true, labelToDelete = labelToDelete!!.name,
            onConfirmDelete = {
                toDoViewModel.deleteCategoryById(labelToDelete!!.categoryId)
                if (labelToDelete?.categoryId == finalCategory?.categoryId) finalCategory = null
                showDeleteDialog = false; labelToDelete = null
            },
            onCancel = { showDeleteDialog = false; labelToDelete = null })
    }
}

/**
 * Asks the user to confirm deleting the label named labelToDelete. Tapping Delete calls
 * onConfirmDelete. Tapping Cancel, tapping outside the dialog or pressing back calls onCancel.
 * When showDialog is false, nothing is drawn.
 */
@Composable
fun DeleteLabelDialog(showDialog: Boolean, labelToDelete: String, onConfirmDelete: () -> Unit, onCancel: () -> Unit) {
    if (showDialog) {
        Dialog(onDismissRequest = { onCancel() }) {
            // The box fills the dialog window. The column's own BottomCenter alignment overrides
            // the box's TopStart, so the sheet sits 20dp above the bottom edge.
            Box(modifier = Modifier.fillMaxSize().padding(bottom = 20.dp), contentAlignment = Alignment.TopStart) {
                Column(
                    modifier = Modifier.fillMaxWidth()
                        .clip(RoundedCornerShape(20.dp))
                        .background(Color.White)
                        .padding(12.dp)
                        .align(Alignment.BottomCenter),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The label name is quoted inside the question, so a name with spaces reads as
                    // one item.
                    Text("Are you sure you want to delete \"$labelToDelete\"?",
                        textAlign = TextAlign.Center, style = AppTypography.h1,
                        modifier = Modifier.padding(vertical = 12.dp))
                    HorizontalDivider()
                    Text("Delete", textAlign = TextAlign.Center,
                        style = AppTypography.h1.copy(color = Colors.dangerState),
                        modifier = Modifier.fillMaxWidth().clickable { onConfirmDelete() }.padding(vertical = 12.dp))
                    HorizontalDivider()
                    Text("Cancel", textAlign = TextAlign.Center, style = AppTypography.h1,
                        modifier = Modifier.fillMaxWidth().clickable { onCancel() }.padding(vertical = 12.dp))
                }
            }
        }
    }
}
