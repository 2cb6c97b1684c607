package com.renvebex.folderly.screens.todo

import android.content.Context
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.navigation.NavController
import com.dokar.sheets.BottomSheetState
import com.renvebex.folderly.backend.models.Category
import com.renvebex.folderly.backend.models.LabelType
import com.renvebex.folderly.backend.models.SubTodo
import com.renvebex.folderly.backend.models.ToDo
import com.renvebex.folderly.viewmodel.ToDoViewModel
import java.time.LocalTime
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Saves the edited to-do with its description and sub-to-dos, then leaves the screen. The daily
 * reminder settings have no field on the form and are kept as stored. An emptied emoji falls back
 * to the default to-do emoji.
 */
fun saveClick(
    toDoViewModel: ToDoViewModel,
    todo: ToDo,
    subTodosList: SnapshotStateList<SubTodo>,
    context: Context,
    navController: NavController,
    name: String,
    selectedType: LabelType,
    personalLabel: String,
    selectedCourseName: String,
    selectedCourseId: String?,
    hasDeadline: Boolean,
    selectedDate: Calendar?,
    selectedTime: LocalTime?,
    selectedEmoji: String,
    defaultTodoEmoji: String,
    categorySelected: Category?,
    notes: String
) {
    // toList passes a copy of the sub-to-do state list, so later edits to the form's list do not
    // reach the saved values. popBackStack runs directly after this call returns.
    toDoViewModel.updatePremiumTodo(
        originalTodo = todo,
        name = name,
        selectedType = selectedType,
        personalLabel = personalLabel,
        selectedCourseName = selectedCourseName,
        selectedCourseId = selectedCourseId,
        hasDeadline = hasDeadline,
        selectedDate = selectedDate,
        selectedTime = selectedTime,
        selectedEmoji = selectedEmoji.ifEmpty { defaultTodoEmoji },
        categoryId = categorySelected?.categoryId,
        description = notes,
        remindDaily = todo.remindDailyUntilDeadline,
        reminderTime = todo.dailyReminderTime,
        subTodos = subTodosList.toList()
    )
    navController.popBackStack()
}

// Hands the picked label to the form and closes the label sheet.
fun labelPicked(
    selected: Category?,
    coroutineScope: CoroutineScope,
    bottomSheetState: BottomSheetState,
    onLabelPicked: (Category?) -> Unit
) {
    onLabelPicked(selected)
    // collapse suspends while the sheet animates, so it runs in the given scope. The callback has
    // already run by then, so the form updates before the sheet closes.
    coroutineScope.launch { bottomSheetState.collapse() }
}

/**
 * A plain navigate with no options set.
 */
fun NavController.navigateToOverlayScreen(route: String) = navigate(route)
