/*
 * Builds the screen for editing an existing course, identified by courseId. On entry it starts two
 * coroutines that fill the course and schedule state holders, then shows a spinner, an error text,
 * or the form. The form's local states start from the loaded course and are handed to
 * editCourseFields for editing. The Save button is enabled by comparing the edited values with the
 * loaded originals, and saveEditCourse may raise the three schedule error flags that open
 * ScheduleOverlapDialog.
 */
package com.renvebex.folderly.screens.coursedetails

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.renvebex.folderly.backend.models.Course
import com.renvebex.folderly.backend.models.Schedule
import com.renvebex.folderly.components.ButtonVersion
import com.renvebex.folderly.components.FolderPicker
import com.renvebex.folderly.components.FolderlyButtons
import com.renvebex.folderly.components.TopBar
import com.renvebex.folderly.components.dialogs.ScheduleOverlapDialog
import com.renvebex.folderly.functions.validateEditCourse
import com.renvebex.folderly.ui.theme.Colors
import com.renvebex.folderly.ui.theme.Spaces
import com.renvebex.folderly.viewmodel.CourseViewModel
import com.renvebex.folderly.viewmodel.ScheduleViewModel
import kotlinx.coroutines.launch

@Composable
fun EditCourse(
    navController: NavController,
    courseId: String,
    scheduleViewModel: ScheduleViewModel = hiltViewModel(),
    viewModel: CourseViewModel = hiltViewModel()
) {
    // Stays null until loadCourse fills it; if loading ends and it is still null, the error text
    // is shown instead of the form.
    val course = remember { mutableStateOf<Course?>(null) }
    val isLoading = remember { mutableStateOf(true) } // Determines if the data is ready

    // Kept apart from schedules so validateEditCourse can compare the edited schedule list against
    // what was loaded.
    val originalSchedules = remember { mutableStateOf<List<Schedule>>(emptyList()) }
    val schedules = remember {
        // Starts with one blank Schedule (empty courseId, no days, no times), so the form has a
        // row to show before loadSchedules runs.
        mutableStateOf(listOf(Schedule(courseId = "", listOfDays = emptySet(), timeStart = null, timeEnd = null)))
    }

    // Read here during composition because CompositionLocal values cannot be read inside the
    // non-composable onClick lambda that later uses it.
    val context = LocalContext.current

    // Whenever course.value changes to a course with a non-null userId, asks scheduleViewModel for
    // every schedule of that user.
    LaunchedEffect(course.value) {
        course.value?.userId?.let {
            scheduleViewModel.getSchedulesByUserId(it)
        }
    }

    // Load data in one shot before rendering the UI
    LaunchedEffect(courseId) {
        // Both loaders run at the same time in the effect's scope and are cancelled and restarted
        // if courseId changes. Only loadCourse receives isLoading, so the spinner is tied to the
        // course load alone and the schedules may arrive later.
        launch { loadCourse(viewModel, courseId, course, isLoading) }
        launch { loadSchedules(viewModel, courseId, originalSchedules, schedules) }
    }

    LaunchedEffect(course.value) {
        course.value?.userId?.let {
            scheduleViewModel.getSchedulesByUserId(it)
        }
    }

    // Error flags that saveEditCourse receives; any one being true opens the dialog below.
    val scheduleOverlap = remember { mutableStateOf(false) }
    val scheduleInterval = remember { mutableStateOf(false) }
    val scheduleIsAfter = remember { mutableStateOf(false) }

    // Dismissing the dialog clears all three flags together, so a later failed save can show it
    // again with fresh values.
    if (scheduleOverlap.value || scheduleInterval.value || scheduleIsAfter.value) {
        ScheduleOverlapDialog(
            showDialog = true,
            onDismiss = {
                scheduleOverlap.value = false
                scheduleInterval.value = false
                scheduleIsAfter.value = false
            },
            hasOverlap = scheduleOverlap.value,
            hasIntervalError = scheduleInterval.value,
            hasIsAfterError = scheduleIsAfter.value
        )
    }
    // Three-way switch: spinner while loading, error text if loading ended without a course,
    // otherwise the editable form.
    if (isLoading.value) {
        // Show a loading indicator if the data is not ready
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator()
        }
    } else if (course.value == null) {
        // Show an error message if for some reason the course is still null
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Text("Error loading course data.")
        }
    } else {

        // These remembers run once, the first time this branch is composed, which is after loading
        // ends, so they copy the loaded course; later changes to course.value do not reset them.
        // The three text fields use rememberSaveable and survive configuration changes, while the
        // color and isSynced use plain remember.
        val selectedColor = remember { mutableStateOf(course.value?.let { Color(it.selectedColor) } ?: Colors.gray) }
        val courseName = rememberSaveable { mutableStateOf(course.value?.courseName ?: "") }
        val instructorName = rememberSaveable { mutableStateOf(course.value?.instructor ?: "") }
        val room = rememberSaveable { mutableStateOf(course.value?.roomLocation ?: "") }
        // isSynced starts from course.isSched. It falls back to false only if course were null.
        val isSynced = remember { mutableStateOf(course.value?.isSched ?: false) }

        // Records the scale reached by the entry animation; it starts at 0 and is handed to
        // disposeEditCourseAnimation when the form leaves composition.
        val animatedScale = remember { mutableStateOf(0f) } // For scale animation
        // Starts from animatedScale.value, which is 0 on first composition, so the card begins
        // invisible.
        val scale = remember { Animatable(animatedScale.value) }
        // Animate the folder card once when the screen opens
        LaunchedEffect(Unit) {
            scale.snapTo(0f)
            scale.animateTo(
                targetValue = 1f, // For scaling effect
                animationSpec = tween(durationMillis = 500, delayMillis = 100, easing = FastOutSlowInEasing)
            )
            animatedScale.value = scale.value
        }

        // onDispose runs when the form leaves composition, such as on navigating away or when the
        // branch switches back to loading or error.
        DisposableEffect(Unit) {
            onDispose { disposeEditCourseAnimation(animatedScale) }
        }

        val listState = rememberLazyListState()
        // Tied to this composition, so any coroutine launched on it by editCourseFields is
        // cancelled when the screen leaves.
        val coroutineScope = rememberCoroutineScope()

        Scaffold(
            topBar = {
                TopBar(
                    title = "Edit Course",
                    navController = navController,
                    hasBackButton = true
                )
            },
            containerColor = Color.White,
            content = { padding ->
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(padding)
                        .padding(Spaces.padding),
                    contentAlignment = Alignment.TopStart
                ) {
                    Column(
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The scale modifier applies the animated value, so the folder preview
                        // grows from nothing to full size.
                        Box(
                            modifier = Modifier
                                .scale(scale.value),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // Shows the name in upper case for the preview only; courseName itself
                            // keeps the casing the user typed.
                            FolderPicker(
                                selectedColor = selectedColor.value,
                                courseName = courseName.value.uppercase(),
                                modifier = Modifier
                                    .width(163.dp)
                                    .height(130.dp)
                            )
                        }

                        Spacer(modifier = Modifier.height(Spaces.spaceHeight))

                        // The 60 dp bottom padding keeps space at the end of the list in the area
                        // where the Save button box is drawn over the same outer Box.
                        LazyColumn(
                            modifier = Modifier
                                .padding(bottom= 60.dp),
                            state = listState,
                            verticalArrangement = Arrangement.spacedBy(18.dp)
                        ) {
                            // Receives the mutable state holders themselves rather than their
                            // values, so edits made in the fields write straight into the states
                            // that Save and validation read.
                            editCourseFields(
                                navController = navController,
                                selectedColor = selectedColor,
                                courseName = courseName,
                                instructorName = instructorName,
                                room = room,
                                isSynced = isSynced,
                                coroutineScope = coroutineScope,
                                courseId = courseId,
                                listState = listState,
                                schedules = schedules,
                            )
                        }
                    }

                    // Aligned to the bottom of the outer Box, so it sits over the lower part of
                    // the scrolling content rather than after it in the Column.
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .fillMaxWidth(),
                        contentAlignment = Alignment.TopStart
                    ) {

                        FolderlyButtons(
                            text = "Save",
                            version = ButtonVersion.F1,
                            onClick = {
                                saveEditCourse(
                                    courseViewModel = viewModel,
                                    courseId = courseId,
                                    context = context,
                                    navController = navController,
                                    isSynced = isSynced,
                                    schedules = schedules,
                                    scheduleViewModel = scheduleViewModel,
                                    scheduleOverlap = scheduleOverlap,
                                    scheduleInterval = scheduleInterval,
                                    scheduleIsAfter = scheduleIsAfter,
                                    course = course,
                                    courseName = courseName,
                                    instructorName = instructorName,
                                    room = room,
                                    selectedColor = selectedColor
                                )
                            },
                            enabled = validateEditCourse(
                                originalCourse = course.value!!,
                                newCourseName = courseName.value,
                                isSynced = isSynced.value,
                                originalSchedules = originalSchedules.value,
                                newSchedules = schedules.value,
                                newInstructor = instructorName.value,
                                newRoomLocation = room.value,
                                newSelectedColor = selectedColor.value.toArgb()
                            )
                        )
                    }
                }
            }
        )
    }
}
