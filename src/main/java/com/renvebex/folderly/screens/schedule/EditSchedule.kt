/*
 * A screen for editing one schedule of a course: it loads the course and its schedule rows by id,
 * shows a live preview, and lets the user change the title, instructor, room, colour, image and
 * time rows. Two coroutines started under the courseId key call loadCourse and loadSchedules,
 * handing them setter lambdas so the helpers write straight into this composable's state. A
 * spinner stays up until the isLoading setter is called with false, and then the form is drawn.
 * Save is enabled by validateEditCourse or by a newly picked image. saveSchedule reports problems
 * back through three flags, and any set flag shows ScheduleOverlapDialog.
 */
package com.renvebex.folderly.screens.schedule

import android.annotation.SuppressLint
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.renvebex.folderly.backend.models.Course
import com.renvebex.folderly.backend.models.Schedule
import com.renvebex.folderly.components.ButtonVersion
import com.renvebex.folderly.components.FolderlyButtons
import com.renvebex.folderly.components.ImagePickerScreen
import com.renvebex.folderly.components.Ipod
import com.renvebex.folderly.components.MyTextField
import com.renvebex.folderly.components.ScheduleRowComponent
import com.renvebex.folderly.components.TopBar
import com.renvebex.folderly.components.dialogs.ScheduleOverlapDialog
import com.renvebex.folderly.functions.validateEditCourse
import com.renvebex.folderly.premium.components.ColorPickerPremium
import com.renvebex.folderly.ui.theme.Colors
import com.renvebex.folderly.ui.theme.Spaces
import com.renvebex.folderly.viewmodel.CourseViewModel
import com.renvebex.folderly.viewmodel.ImagePickerViewModel
import com.renvebex.folderly.viewmodel.ScheduleViewModel
import java.time.LocalTime
import kotlinx.coroutines.launch

/**
 * java.time.LocalTime needs API 26, which is why the function requires Build.VERSION_CODES.O;
 * every state value below starts empty or default and is filled through the load callbacks.
 */
@SuppressLint("MutableCollectionMutableState")
@RequiresApi(Build.VERSION_CODES.O)
@Composable
fun EditSchedule(
    navController: NavController,
    courseId: String,
    scheduleId: String,
    courseViewModel: CourseViewModel = hiltViewModel(),
    scheduleViewModel: ScheduleViewModel = hiltViewModel(),
    imagePickerViewModel: ImagePickerViewModel = hiltViewModel()
) {
    var course by remember { mutableStateOf<Course?>(null) }
    var isLoading by remember { mutableStateOf(true) }
    // This holds the schedules as first loaded and is never edited here; validateEditCourse
    // compares it with scheduleComponents to tell whether the rows changed.
    var originalScheduleComponents by remember { mutableStateOf(listOf<Schedule>()) }
    // These use rememberSaveable, so they survive a configuration change; the plain remember
    // values are recreated from their defaults instead.
    var scheduleComponents by rememberSaveable { mutableStateOf(listOf<Schedule>()) }
    // The colour stays gray until loadCourse supplies the course's colour through its callback.
    var selectedColor by remember { mutableStateOf(Colors.gray) }
    var schedName by rememberSaveable { mutableStateOf("") }
    var instructorName by rememberSaveable { mutableStateOf("") }
    var roomName by rememberSaveable { mutableStateOf("") }
    var showDelete by remember { mutableStateOf(true) }
    var imagePath by remember { mutableStateOf("") }
    // The start and end times only feed the Ipod preview and saveSchedule; the row start and end
    // callbacks update them.
    var startTime by remember { mutableStateOf<LocalTime?>(null) }
    var endTime by remember { mutableStateOf<LocalTime?>(null) }
    val selectedProfileBitmap by imagePickerViewModel.selectedImage.collectAsState()
    var imageChanged by remember { mutableStateOf(false) }
    // The three error flags are set only through the callbacks given to saveSchedule, and any one
    // being true shows the error dialog.
    var hasOverlap by remember { mutableStateOf(false) }
    var hasIntervalError by remember { mutableStateOf(false) }
    var hasIsAfterError by remember { mutableStateOf(false) }

    // animatedScale is not what drives the drawing, which reads animatable.value; it only records
    // the value reached when the entrance animation ends, so that onDisposeScale gets it.
    var animatedScale by remember { mutableStateOf(0f) }
    // The Animatable is created from animatedScale, which is 0f on first composition.
    val animatable = remember { Animatable(animatedScale) }
    // Because this is keyed on course, it runs once with null, which does nothing, and again when
    // loadCourse sets the course; schedules are then fetched only if the course has a non-null
    // userId.
    LaunchedEffect(course) {
        course?.let { course ->
            course.userId?.let { userId ->
                scheduleViewModel.getSchedulesByUserId(userId)
            }
        }
    }
    // Two child coroutines let the course and its schedules load at the same time; both are
    // cancelled if courseId changes or the screen leaves composition.
    LaunchedEffect(courseId) {
        launch {
            // Load course data
            loadCourse(
                courseViewModel,
                courseId,
                { course = it },
                { selectedColor = it },
                { schedName = it },
                { instructorName = it },
                { roomName = it },
                { isLoading = it },
                { imagePath = it },
                { showDelete = it }
            )
        }
        launch {
            // Load schedule data in parallel
            loadSchedules(
                scheduleViewModel,
                courseId,
                scheduleId,
                { originalScheduleComponents = it },
                { scheduleComponents = it },
                { startTime = it },
                { endTime = it }
            )
        }
    }


    // The shared image selection is cleared on entry, so a bitmap picked earlier does not count as
    // a change on this screen.
    LaunchedEffect(imagePickerViewModel) {
        imagePickerViewModel.clearSelectedImage()
    }
    // Any non-null bitmap sets imageChanged, and that alone is enough to enable Save even when
    // every other field is unchanged.
    LaunchedEffect(selectedProfileBitmap) {
        imageChanged = (selectedProfileBitmap != null)
    }

    // Dismissing the dialog clears all three flags at once, so one dismissal hides the dialog
    // whichever error raised it.
    if (hasOverlap || hasIntervalError || hasIsAfterError) {
        ScheduleOverlapDialog(
            showDialog = true,
            onDismiss = {
                hasOverlap = false
                hasIntervalError = false
                hasIsAfterError = false
            },
            hasOverlap = hasOverlap,
            hasIntervalError = hasIntervalError,
            hasIsAfterError = hasIsAfterError
        )
    }
    // The scale snaps to 0 and grows to 1 after a 100 ms delay over 700 ms, so it is full size
    // about 800 ms after entry.
    LaunchedEffect(Unit) {
        animatable.snapTo(0f) // Start from 0
        animatable.animateTo(
            targetValue = 1f, // Animate to full size
            animationSpec = tween(
                durationMillis = 700, // Duration of the animation in milliseconds
                delayMillis = 100, // Delay before starting the animation
                easing = FastOutSlowInEasing // Easing curve for smooth animation
            )
        )
        // This line runs only after animateTo completes, so animatedScale becomes 1f; if the
        // screen leaves before then, the coroutine is cancelled here and animatedScale stays 0f.
        animatedScale = animatable.value
    }
    DisposableEffect(Unit) {
        onDispose {
            onDisposeScale(animatedScale)
        }
    }


    // isLoading is changed only through the callback passed to loadCourse, so the form waits for
    // the course load and not for the schedule load.
    if (isLoading) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
    } else {

        // The delete action in the top bar passes only scheduleId and the NavController to
        // deleteSchedule.
        Scaffold(
            topBar = {
                TopBar(
                    navController = navController,
                    title = "Edit Schedule",
                    true,
                    showDelete = showDelete,
                    onDeleteClick = {
                        deleteSchedule(scheduleViewModel, scheduleId, navController)
                    })
            },
            containerColor = Color.White
        ) { paddingValues ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .padding(Spaces.padding),
                contentAlignment = Alignment.TopStart
            ) {

                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {

                    // The picker is drawn at 75 by 75 dp, and what it selects arrives through
                    // selectedImage as selectedProfileBitmap.
                    ImagePickerScreen(imagePickerViewModel, 75.dp, 75.dp)
                    // Scaling this Box by animatable.value makes the preview grow from nothing to
                    // full size while the rest of the form appears at once.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .scale(animatable.value) // Apply scale based on animation
                            .padding(bottom = 16.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // The preview is recomposed from the live field state, so each edit shows
                        // at once; it receives both the stored imagePath and any newly picked
                        // bitmap.
                        Ipod(
                            name = schedName,
                            instructor = instructorName,
                            room = roomName,
                            startTime = startTime,
                            endTime = endTime,
                            borderColor = selectedColor,
                            imagePath = imagePath,
                            imageBitmap = selectedProfileBitmap,
                            onImageClick = { pickImage(imagePickerViewModel) },
                            isAdding = true
                        )
                    }
                    Spacer(Modifier.height(Spaces.spaceHeight))

                    // The 60 dp bottom padding keeps the last scrolled rows from sitting under the
                    // Save button, which is drawn over this content at the bottom of the outer
                    // Box.
                    Column(
                        modifier = Modifier
                            .padding(bottom = 60.dp)
                            .verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The picked colour goes into selectedColor, which sets the preview border
                        // and is passed to validateEditCourse as an ARGB int.
                        ColorPickerPremium(
                            selectedColor = selectedColor,
                            navController = navController,
                            onColorSelected = { selectedColor = it }
                        )
                        Spacer(modifier = Modifier.height(Spaces.spaceHeight))
                        MyTextField(
                            value = schedName,
                            onValueChange = { schedName = it },
                            placeholder = "Enter schedule title",
                            label = "Schedule"
                        )
                        Spacer(modifier = Modifier.height(Spaces.spaceHeight))
                        MyTextField(
                            value = instructorName,
                            onValueChange = { instructorName = it },
                            placeholder = "Enter instructor's name (Optional)",
                            label = "Instructor"
                        )
                        Spacer(modifier = Modifier.height(Spaces.spaceHeight))
                        MyTextField(
                            value = roomName,
                            onValueChange = { roomName = it },
                            placeholder = "Enter room location (Optional)",
                            label = "Room Location"
                        )
                        Spacer(modifier = Modifier.height(Spaces.spaceHeight))

                        // Each row's callbacks are built for its position in the list and write the
                        // changed list back. Deleting a row shifts the indices of the rows after it.
                        scheduleComponents.forEachIndexed { index, schedule ->
                            ScheduleRowComponent(

                                true,
                                schedule = schedule,
                                scheduleDaysChange(scheduleComponents, index) { scheduleComponents = it },
                                scheduleStartChange({ startTime = it }, scheduleComponents, index) { scheduleComponents = it },
                                scheduleEndChange({ endTime = it }, scheduleComponents, index) { scheduleComponents = it },
                                scheduleDelete(scheduleComponents, index) { scheduleComponents = it },
                                index
                            )
                        }
                    }
                }
                // This Box is aligned to the bottom of the outer Box and not placed in the Column,
                // so the Save button stays fixed while the fields scroll.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Enabled is worked out on every recomposition; course!! assumes the course
                    // was set before isLoading turned false, because this branch is drawn only
                    // after loading ends.
                    FolderlyButtons(
                        text = "Save",
                        enabled = validateEditCourse(
                            course!!,
                            schedName,
                            true,
                            originalScheduleComponents,
                            scheduleComponents,
                            instructorName,
                            roomName,
                            selectedColor.toArgb()
                        ) || imageChanged,
                        onClick = {
                            saveSchedule(
                                navController,
                                scheduleComponents,
                                scheduleViewModel,
                                { hasOverlap = it },
                                { hasIntervalError = it },
                                { hasIsAfterError = it },
                                course,
                                courseViewModel,
                                schedName,
                                instructorName,
                                roomName,
                                selectedColor,
                                selectedProfileBitmap,
                                courseId,
                                scheduleId,
                                startTime,
                                endTime
                            )
                        },
                        version = ButtonVersion.F1
                    )
                }
            }
        }
    }

}
