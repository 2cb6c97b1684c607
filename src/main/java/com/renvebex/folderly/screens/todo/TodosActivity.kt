package com.renvebex.folderly.screens.todo

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import com.renvebex.folderly.AppPreferences
import com.renvebex.folderly.R
import com.renvebex.folderly.components.ButtonVersion
import com.renvebex.folderly.components.DropdownMenuComponent
import com.renvebex.folderly.components.DropdownVersion
import com.renvebex.folderly.components.FolderlyButtons
import com.renvebex.folderly.components.MissingCircle
import com.renvebex.folderly.components.ToDoEmptyState
import com.renvebex.folderly.components.Todo
import com.renvebex.folderly.ui.theme.Colors
import com.renvebex.folderly.ui.theme.Spaces
import com.renvebex.folderly.viewmodel.ToDoViewModel
import nl.dionsegijn.konfetti.compose.KonfettiView
import unnamed.AppTypography

/**
 * Both view models default to Hilt-provided instances, so callers normally pass only navController
 * and userId.
 */
@Composable
fun TodosActivity(
    navController: NavController,
    userId: String,
    viewModel: ToDoViewModel = hiltViewModel(),
    confettiViewModel: KonfettiViewModel = hiltViewModel()
) {
    val dropdownMenuVersion = DropdownVersion.V1
    val buttonVersion = ButtonVersion.V3
    // These labels double as selection keys, since the when blocks, badge condition and badge
    // click compare against the exact strings, and a label matching none of them falls to the else
    // branches.
    val todoTexts = listOf("Ongoing", "Completed", "Missed")
    // rememberSaveable keeps the chosen tab across configuration changes, starting at "Ongoing".
    var selectedText by rememberSaveable { mutableStateOf(todoTexts[0]) }
    // LiveData may not have emitted yet, so Idle is supplied as the initial value, which draws no
    // confetti.
    val konfettiState by confettiViewModel.state.observeAsState(KonfettiViewModel.State.Idle)
    var isLoading by rememberSaveable { mutableStateOf(false) }

    // Fetch the user todos when the composable is first displayed
    LaunchedEffect(Unit) {
        // Keyed on Unit, this runs once when the screen enters composition, so a new userId while
        // it stays composed does not trigger another fetch.
        viewModel.getUserTodos(userId)
        isLoading = false
    }
    val context = LocalContext.current
    val preferences = AppPreferences(context)

    val activeTodos by viewModel.activeTodos.collectAsState()
    val missedTodos by viewModel.missedTodos.collectAsState()
    val archivedTodos by viewModel.archivedTodos.collectAsState()

    // For example, choosing "Completed" shows archivedTodos, while any unknown label yields an
    // empty list.
    val todos = when (selectedText) {
        "Ongoing" -> activeTodos
        "Missed" -> missedTodos
        "Completed" -> archivedTodos
        else -> emptyList()
    }
    val missedBadgeScale by animateFloatAsState(
        targetValue = if (selectedText != "Missed" && missedTodos.isNotEmpty()) 1f else 0f,
    )

    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = "To-do", style = AppTypography.dp2)

                DropdownMenuComponent(dropdownMenuVersion, selectedText, { todoText ->
                    selectedText = todoText
                })
                if (missedTodos.isNotEmpty() && selectedText != "Missed") {
                    Box(
                        modifier = Modifier
                            .scale(missedBadgeScale)
                            .clickable { selectedText = "Missed" }, contentAlignment = Alignment.TopStart
                    ) {
                        MissingCircle(missedTodos.size)
                    }
                }
                // The tutorial shortcut is composed only while the preference reports the tutorial
                // should be shown.
                if (preferences.shouldShowTutorial()) {
                    Box(
                        modifier = Modifier
                            .size(24.dp)
                            .clip(CircleShape)
                            .border(1.25.dp, Color.Black, CircleShape)
                            .background(Colors.yellow)
                            .clickable { navController.navigate("TutorialScreen") },
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            painter = painterResource(id = R.drawable.feature1),
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = Color.Black
                        )
                    }
                }
            }
            // Both navigate calls use plain route strings that must match destinations registered
            // with the NavController.
            FolderlyButtons(
                "To-do",
                onClick = { navController.navigate("TodoCreation") },
                modifier = Modifier,
                version = buttonVersion
            )
        }

        Spacer(modifier = Modifier.height(Spaces.spaceHeight))
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Keep track of the current list of todos in a separate state
            var currentTodos by remember { mutableStateOf(todos) }

            // Check if the current list of todos is not empty
            val isNotEmpty = todos.isNotEmpty()

            // This block and the empty-state block use opposite visibility conditions with 500 ms
            // fades, so during a switch both can briefly overlap in the same Box.
            androidx.compose.animation.AnimatedVisibility(
                visible = isNotEmpty,
                enter = fadeIn(animationSpec = tween(durationMillis = 500)),
                exit = fadeOut(animationSpec = tween(durationMillis = 500))
            ) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(), content = todosItems(
                        todos,
                        selectedText,
                        confettiViewModel,
                        viewModel,
                        navController = navController
                    )
                )
            }

            // If the todos list is empty, display a placeholder composable
            androidx.compose.animation.AnimatedVisibility(
                visible = todos.isEmpty(),
                enter = fadeIn(animationSpec = tween(durationMillis = 500)),
                exit = fadeOut(animationSpec = tween(durationMillis = 500))
            ) {
                val todo = when (selectedText) {
                    "Ongoing" -> Todo.ONGOING
                    "Missed" -> Todo.MISSED
                    "Completed" -> Todo.COMPLETED
                    else -> null
                }
                if (todo != null) {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        ToDoEmptyState(modifier = Modifier.align(Alignment.Center), todo)
                    }
                }
            }

            // Drawn last in the Box so it sits above the list; the explicit cast is needed because
            // a delegated property cannot be smart cast after the is-check.
            if (konfettiState is KonfettiViewModel.State.Started) {
                KonfettiView(
                    Modifier.fillMaxSize(),
                    (konfettiState as KonfettiViewModel.State.Started).party,
                    konfettiListener(confettiViewModel)
                )
            }
        }
    }
}

// Previews ------------

@Preview(showBackground = true, showSystemUi = true)
@Composable
private fun TodoPrev() {
    // The preview relies on the default hiltViewModel arguments, passing a fresh NavController and
    // a literal user id.
    TodosActivity(
        navController = rememberNavController(),
        userId = "Test",
    )
}
