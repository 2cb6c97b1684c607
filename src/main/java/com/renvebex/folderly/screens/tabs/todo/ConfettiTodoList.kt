package com.renvebex.folderly.screens.tabs.todo

import androidx.compose.foundation.lazy.LazyListScope
import androidx.navigation.NavController
import com.renvebex.folderly.backend.models.ToDoWithSubTodos
import com.renvebex.folderly.screens.todo.KonfettiViewModel
import com.renvebex.folderly.screens.todo.konfettiListener
import com.renvebex.folderly.screens.todo.todosItems
import com.renvebex.folderly.viewmodel.ToDoViewModel
import nl.dionsegijn.konfetti.compose.OnParticleSystemUpdateListener

// The course tab shows the same rows as the Home list; edits open with the course fixed.
fun LazyListScope.confettiTodoList(
    todos: List<ToDoWithSubTodos>,
    selectedText: String,
    onTabSelect: (String) -> Unit,
    confettiViewModel: KonfettiViewModel,
    navController: NavController,
    viewModel: ToDoViewModel
) = todosItems(todos, selectedText, confettiViewModel, viewModel, navController, isEditedFromCourse = true)(this)

/**
 * Returns konfettiListener unchanged, so the course tab gets the same listener, which puts the
 * shared KonfettiViewModel back to Idle.
 */
fun confettiUpdateListener(vm: KonfettiViewModel): OnParticleSystemUpdateListener = konfettiListener(vm)
