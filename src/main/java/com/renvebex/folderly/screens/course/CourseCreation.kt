/*
 * Builds the Compose screen for creating a course, where the user picks a folder color, enters a
 * name, instructor and room, and edits one or more schedules before tapping Create. All form state
 * lives in this composable and is handed to courseCreationLazyContent as value and setter pairs,
 * so the child changes it only through those lambdas. On entry it calls
 * ScheduleViewModel.getSchedulesByUserId for the user and plays a scale-in animation on the folder
 * preview. onCreateCourse receives setters for three error flags, and while any flag is true
 * ScheduleOverlapDialog is shown.
 */
package com.renvebex.folderly.screens.course

import android.util.Log
import android.widget.Toast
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
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.renvebex.folderly.backend.models.Schedule
import com.renvebex.folderly.components.ButtonVersion
import com.renvebex.folderly.components.FolderPicker
import com.renvebex.folderly.components.FolderlyButtons
import com.renvebex.folderly.components.TopBar
import com.renvebex.folderly.components.dialogs.ScheduleOverlapDialog
import com.renvebex.folderly.functions.validateAddCourse
import com.renvebex.folderly.ui.theme.Colors
import com.renvebex.folderly.ui.theme.Spaces
import com.renvebex.folderly.viewmodel.CourseViewModel
import com.renvebex.folderly.viewmodel.ScheduleViewModel
import java.util.Locale

@Composable
fun CourseCreation(
    navController: NavController, modifier: Modifier = Modifier,
    userid: String, // Pass userid here
    scheduleViewModel: ScheduleViewModel = hiltViewModel(),
    viewModel: CourseViewModel = hiltViewModel()
) {

    val context = LocalContext.current

    // Held with remember rather than rememberSaveable, so the color goes back to gray after a
    // configuration change while the three text fields keep their values.
    var selectedColor by remember { mutableStateOf(Colors.gray) }
    var courseName by rememberSaveable { mutableStateOf("") }
    var instructorName by rememberSaveable { mutableStateOf("" ) }
    var roomName by rememberSaveable { mutableStateOf("") }

    // Starts with one blank Schedule (empty courseId, no days, null start and end times), so the
    // form opens with a single schedule entry ready to fill. Like the color, this list is not
    // saved across configuration changes.
    var schedules by remember {
        mutableStateOf(
            listOf(
                Schedule(
                    courseId = "", listOfDays = emptySet(), timeStart = null, timeEnd = null
                )
            )
        )
    }

    var isSynced by remember { mutableStateOf(false) }

    var animatedScale by remember { mutableStateOf(0f) }
    // On the first composition animatedScale is 0f, so the card starts fully shrunk before the
    // entry animation below runs.
    val cardScale = remember { androidx.compose.animation.core.Animatable(animatedScale) }


    var hasOverlap by remember { mutableStateOf(false) }
    var hasIntervalError by remember { mutableStateOf(false) }
    var hasIsAfterError by remember { mutableStateOf(false) }

    var toastShown by remember { mutableStateOf(false) }

    // Keyed on userid, so the schedules are fetched again if a different user id is passed in
    // while the screen is shown.
    LaunchedEffect(userid) {
        Log.d("SchedulePage", "User id: $userid")
        scheduleViewModel.getSchedulesByUserId(userid)
    }

    // Runs once each time the screen enters composition. It snaps to 0 so the animation always
    // starts from nothing, then grows to full size over 500 ms after a 300 ms delay. Total time to
    // full scale is therefore 800 ms.
    LaunchedEffect(Unit) {
        cardScale.snapTo(0f)
        cardScale.animateTo(
            targetValue = 1f,
            animationSpec = tween(
                durationMillis = 500,
                delayMillis = 300,
                easing = FastOutSlowInEasing
            )
        )
        // Copies the finished scale, 1f, back into animatedScale after the animation completes.
        animatedScale = cardScale.value
    }

    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()


    DisposableEffect(Unit) {
        onDispose {
            animatedScale = 0f
        }
    }

    // One dialog covers all three error kinds, and the flags tell it which messages apply.
    // Dismissing clears every flag at once, which is what closes the dialog.
    if (hasOverlap || hasIntervalError || hasIsAfterError) {
        ScheduleOverlapDialog(
            true,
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

    // Re-runs each time isSynced changes. Because of the toastShown guard, turning sync off and on
    // again does not repeat the toast while this screen stays in composition.
    LaunchedEffect(isSynced) {
        if (isSynced && !toastShown) {
            Toast.makeText(
                context,
                "You'll be notified 15 minutes before the schedule starts",
                Toast.LENGTH_SHORT
            ).show()
            toastShown = true
        }
    }

    Scaffold(
        topBar = { TopBar(navController, title = "New Course", hasBackButton = true) },
        containerColor = Color.White,
        content = { paddingValues ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .padding(Spaces.padding)
            ) {
                // Center the content horizontally and vertically
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally, // Center horizontally
                    verticalArrangement = Arrangement.Center // Center vertically
                ) {

                    // Top of the page
                    Box(modifier = Modifier.scale(cardScale.value)) {
                        // Locale.ROOT keeps the uppercased preview the same on every device,
                        // whatever the user's language setting.
                        FolderPicker(
                            selectedColor = selectedColor,
                            courseName = courseName.uppercase(Locale.ROOT),
                            modifier = Modifier
                                .width(163.dp)
                                .height(130.dp)
                        )
                    }
                    Spacer(modifier = Modifier.height(Spaces.spaceHeight))
                    // The 60 dp bottom padding leaves room for the Create button, which sits in
                    // the same outer Box aligned to the bottom edge.
                    LazyColumn(
                        modifier = Modifier.padding(bottom = 60.dp),
                        state = listState,
                        verticalArrangement = Arrangement.spacedBy(18.dp)
                    ) {
                        // The arguments are positional: each form field comes as its current value
                        // followed by its setter, so the order must match the parameter list of
                        // courseCreationLazyContent.
                        courseCreationLazyContent(
                            navController,
                            selectedColor, { selectedColor = it },
                            courseName, { courseName = it },
                            instructorName, { instructorName = it },
                            roomName, { roomName = it },
                            isSynced, { isSynced = it },
                            coroutineScope,
                            listState,
                            schedules, { schedules = it },
                        )
                    }
                }
                Box(modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()) {
                    // The enabled state is recomputed on every recomposition from the current
                    // name, sync flag and schedules. onClick passes the values as they stand at
                    // click time.
                    FolderlyButtons(
                        text = "Create",
                        enabled = validateAddCourse(
                            courseName,
                            isSynced,
                            schedules
                        ),
                        onClick = {
                            onCreateCourse(
                                scheduleViewModel,
                                userid,
                                navController,
                                isSynced,
                                schedules,
                                viewModel,
                                { hasOverlap = it },
                                { hasIntervalError = it },
                                { hasIsAfterError = it },
                                courseName,
                                selectedColor,
                                instructorName,
                                roomName
                            )
                        },
                        version = ButtonVersion.F1
                    )
                }
            }
        }
    )
}
