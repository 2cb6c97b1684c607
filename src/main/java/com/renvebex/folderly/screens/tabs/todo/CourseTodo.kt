package com.renvebex.folderly.screens.tabs.todo

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.renvebex.folderly.components.ButtonVersion
import com.renvebex.folderly.components.DropdownMenuComponent
import com.renvebex.folderly.components.DropdownVersion
import com.renvebex.folderly.components.FolderlyButtons
import com.renvebex.folderly.components.MissingCircle
import com.renvebex.folderly.components.Todo
import com.renvebex.folderly.components.ToDoEmptyState
import com.renvebex.folderly.screens.todo.KonfettiViewModel
import com.renvebex.folderly.ui.theme.Spaces
import com.renvebex.folderly.viewmodel.ToDoViewModel
import nl.dionsegijn.konfetti.compose.KonfettiView

@Composable
fun CourseTodoActivity(courseId: String, navController: NavController,viewModel: ToDoViewModel = hiltViewModel(),
                       confettiViewModel: KonfettiViewModel = hiltViewModel() ) {

    // The labels double as keys: the when blocks below match these exact strings, so renaming one
    // means changing those branches too.
    val todoTexts = listOf("Ongoing", "Completed", "Missed")
    // rememberSaveable keeps the chosen tab across configuration changes, so the user stays on the
    // same list after rotation.
    var selectedText by rememberSaveable { mutableStateOf(todoTexts[0]) }
    val konfettiState by confettiViewModel.state.observeAsState(KonfettiViewModel.State.Idle)
    var loading by rememberSaveable { mutableStateOf(true) }


    // Keyed on Unit, so this runs once when the screen enters composition; a new courseId given to
    // the same composition would not trigger a reload.
    LaunchedEffect(Unit) {
        viewModel.getCourseTodos(courseId)
        loading = false
    }

    val activeTodos by viewModel.courseActiveTodos.collectAsState()
    val missedTodos by viewModel.courseMissedTodos.collectAsState()
    val archivedTodos by viewModel.courseArchivedTodos.collectAsState()

    // Any label other than the three gives an empty list, which fades in the empty area but shows
    // no placeholder, because emptyState below is null too.
    val currentTodos = when (selectedText) {
        "Ongoing" -> activeTodos
        "Missed" -> missedTodos
        "Completed" -> archivedTodos
        else -> emptyList()
    }

    // The badge shrinks to nothing rather than leaving composition; e.g. on Ongoing with 3 missed
    // the target is 1f, and switching to Missed animates it down to 0f.
    val scale by animateFloatAsState(
        targetValue = if (selectedText != "Missed" && missedTodos.isNotEmpty()) 1f else 0f
    )

    Column(
        modifier = Modifier.fillMaxSize()
    ) {

        Spacer(modifier = Modifier.height(Spaces.spaceHeight))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                DropdownMenuComponent(
                    version = DropdownVersion.V1,
                    selectedValue = selectedText,
                    onValueChangedEvent = { selectedText = it }
                )

                // Add a gap between the dropdown and the missed circle
                Spacer(modifier = Modifier.width(8.dp))  // You can adjust this to increase or decrease the space

                // Tapping the badge only changes the selected label; the lists themselves come
                // from the already collected flows.
                Box(
                    modifier = Modifier
                        .scale(scale)
                        .clickable { selectedText = "Missed" }
                ) {
                    MissingCircle(missed = missedTodos.size)
                }
            }

            // Passes the course id as a query argument so the creation screen knows which course
            // the new to-do belongs to.
            FolderlyButtons(
                text = "To-do",
                modifier = Modifier,
                version = ButtonVersion.V3,
                onClick = {
                    navController.navigate("TodoCreation?courseId=${courseId}")
                }
            )
        }

        Spacer(modifier = Modifier.height(Spaces.spaceHeight))

        // Wrap the todo list or the empty state in a Box
        Box(
            modifier = Modifier.fillMaxSize()
        ) {
            val updatedTodos = remember { mutableStateOf(currentTodos) }

            // Show the todo list if there are items
            androidx.compose.animation.AnimatedVisibility(
                visible = currentTodos.isNotEmpty(),
                enter = fadeIn(animationSpec = tween(500)),  // Adjust animation duration
                exit = fadeOut(animationSpec = tween(500))
            ) {
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // Receives the tab setter so a row action can move the user to another tab,
                    // and the confetti view model so it can start a celebration.
                    confettiTodoList(
                        todos = currentTodos,
                        selectedText = selectedText,
                        onTabSelect = { selectedText = it },
                        confettiViewModel = confettiViewModel,
                        navController = navController,
                        viewModel = viewModel
                    )
                }
            }

            // Show the empty state if there are no items
            androidx.compose.animation.AnimatedVisibility(
                visible = currentTodos.isEmpty(),
                enter = fadeIn(animationSpec = tween(500)),  // Adjust animation duration
                exit = fadeOut(animationSpec = tween(500))
            ) {
                // Show a ToDoEmptyState if todos are empty
                val emptyState = when (selectedText) {
                    "Ongoing" -> Todo.ONGOING
                    "Missed" -> Todo.MISSED
                    "Completed" -> Todo.COMPLETED
                    else -> null
                }

                // A null state renders nothing inside the visible area.
                emptyState?.let {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        ToDoEmptyState(
                            modifier = Modifier.align(Alignment.Center),
                            todo = it
                        )
                    }
                }
            }

            // Konfetti view for celebrations
            when (konfettiState) {
                is KonfettiViewModel.State.Started -> {
                    // The explicit cast is needed because a delegated local property like
                    // konfettiState cannot be smart-cast after the is check.
                    val party = (konfettiState as KonfettiViewModel.State.Started).party
                    // Drawn last inside the Box, so the confetti appears above both the list and
                    // the empty state; its update listener is built from confettiViewModel.
                    KonfettiView(
                        modifier = Modifier.fillMaxSize(),
                        parties = party,
                        updateListener = confettiUpdateListener(confettiViewModel)
                    )
                }
                else -> Unit // Do nothing for any other state
            }
        }
    }
}
