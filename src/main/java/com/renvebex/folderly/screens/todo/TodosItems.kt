package com.renvebex.folderly.screens.todo

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import com.renvebex.folderly.backend.models.ToDoWithSubTodos
import com.renvebex.folderly.components.TodoItem
import com.renvebex.folderly.viewmodel.ToDoViewModel
import nl.dionsegijn.konfetti.compose.OnParticleSystemUpdateListener
import nl.dionsegijn.konfetti.core.PartySystem
import unnamed.ViewTodoDialog

/**
 * Rows of one to-do tab. Tapping a row opens ViewTodoDialog; ticking it completes (archives) the
 * to-do and starts the confetti, unticking brings it back.
 */
fun todosItems(
    todos: List<ToDoWithSubTodos>,
    selectedText: String,
    confettiViewModel: KonfettiViewModel,
    viewModel: ToDoViewModel,
    navController: NavController,
    isEditedFromCourse: Boolean = false
): LazyListScope.() -> Unit = {
    itemsIndexed(todos, key = { _, item -> item.todo.todoId }) { index, item ->
        val todo = item.todo
        var isDialogVisible by remember { mutableStateOf(false) }
        // The row and the dialog share these edit and delete handlers, and both close the dialog
        // first. The route carries the id and the flag as a query parameter, for example
        // edit_todo/42?isEditedFromCourse=true.
        val onEdit = {
            isDialogVisible = false
            navController.navigate("edit_todo/${todo.todoId}?isEditedFromCourse=$isEditedFromCourse")
        }
        val onDelete = {
            isDialogVisible = false
            viewModel.delete(todo)
        }
        // progress and total come from the sub-to-dos: with three sub-to-dos, two of them checked,
        // progress is 2 and total is 3. isMissed and onGoing depend only on the tab title matching
        // "Missed" or "Ongoing" exactly.
        TodoItem(
            emoji = todo.emoji,
            course = todo.label,
            time = todo.deadlineDate,
            checked = todo.isArchived,
            onCheckedChange = { isArchived ->
                viewModel.archiveTodo(todo, isArchived)
                if (isArchived) confettiViewModel.explode()
            },
            onDelete = onDelete,
            onEdit = onEdit,
            title = todo.name,
            progress = item.subTodos.count { it.isChecked },
            total = item.subTodos.size,
            isMissed = selectedText == "Missed",
            onGoing = selectedText == "Ongoing",
            isFirstItem = index == 0,
            customModifier = Modifier.clickable { isDialogVisible = true }
        )
        // Sub-to-do ticks go straight to updateSubTodo as a copy carrying the new isChecked value.
        // isCompleted mirrors the to-do's archived flag.
        if (isDialogVisible) {
            ViewTodoDialog(
                todoWithSubTodos = item,
                onDismiss = { isDialogVisible = false },
                onEdit = onEdit,
                onDelete = onDelete,
                onSubTodoCheckedChange = { subTodo, isChecked ->
                    viewModel.updateSubTodo(subTodo.copy(isChecked = isChecked))
                },
                isMissed = selectedText == "Missed",
                isCompleted = todo.isArchived
            )
        }
    }
}

// Sets the confetti back to Idle once the last particle system has ended.
fun konfettiListener(vm: KonfettiViewModel): OnParticleSystemUpdateListener =
    object : OnParticleSystemUpdateListener {
        override fun onParticleSystemEnded(system: PartySystem, activeSystems: Int) {
            // activeSystems counts the systems still running after this one ended. The state
            // resets only at zero, so a burst made of several parties is not cut short.
            if (activeSystems == 0) vm.ended()
        }
    }
