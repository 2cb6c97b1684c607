/*
 * Builds the screen for creating a schedule. It keeps the name, instructor, room, border color and
 * time slots as Compose state and mirrors them live in a preview card that scales in when the
 * screen opens. scheduleListContent edits the fields only through the change callbacks passed to
 * it. On entry the screen loads the user's schedules and clears any picked image. The Create
 * button is enabled by validateAddCourse and passes every value, plus three error flags, to
 * onCreateClick; while any flag is true, ScheduleOverlapDialog is shown.
 */
package com.renvebex.folderly.screens.schedule

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import androidx.compose.runtime.collectAsState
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
import com.renvebex.folderly.components.FolderlyButtons
import com.renvebex.folderly.components.ImagePickerScreen
import com.renvebex.folderly.components.Ipod
import com.renvebex.folderly.components.TopBar
import com.renvebex.folderly.components.dialogs.ScheduleOverlapDialog
import com.renvebex.folderly.functions.validateAddCourse
import com.renvebex.folderly.ui.theme.Colors
import com.renvebex.folderly.ui.theme.Spaces
import com.renvebex.folderly.viewmodel.CourseViewModel
import com.renvebex.folderly.viewmodel.ImagePickerViewModel
import com.renvebex.folderly.viewmodel.ScheduleViewModel

@Composable
fun ScheduleCreation(
  navController: NavController,
  modifier: Modifier = Modifier,
  userid: String,
  scheduleViewModel: ScheduleViewModel = hiltViewModel(),
  viewModel: CourseViewModel = hiltViewModel(),
  imagePickerViewModel: ImagePickerViewModel = hiltViewModel(),
) {
  // Held with remember rather than rememberSaveable, so unlike the three text fields it goes back
  // to gray when the activity is recreated.
  var selectedColor by remember {
    mutableStateOf(
      Colors.gray,
    )
  }
  // The text fields start empty, and the preview shows placeholder text in their place until
  // something is typed.
  var schedName by rememberSaveable { mutableStateOf("") }
  var instructorName by rememberSaveable { mutableStateOf("") }
  var roomName by rememberSaveable { mutableStateOf("") }
  val context = LocalContext.current
  // Starts with one blank slot with no times, no days and an empty courseId. The preview reads
  // index 0, so this list must never become empty.
  var scheduleComponents by remember {
    mutableStateOf(
      listOf(
        Schedule(
          timeStart = null,
          timeEnd = null,
          listOfDays = setOf(),
          courseId = "",
        ),
      ),
    )
  }
  var animatedScale by remember { mutableStateOf(0f) }
  // The Animatable is created once from animatedScale's value at first composition, which is 0;
  // later writes to animatedScale do not move it.
  val cardScale = remember { Animatable(animatedScale) }

  // Keyed on Unit, so the entrance runs once per entry into composition rather than on every
  // recomposition.
  LaunchedEffect(Unit) {
    cardScale.snapTo(0f)
    // Waits 100 ms, then grows the card from 0 to full size over 700 ms.
    cardScale.animateTo(1f, tween(700, 100, FastOutSlowInEasing))
    // Runs only after animateTo returns, so animatedScale ends at 1 once the animation completes.
    animatedScale = cardScale.value
  }

  DisposableEffect(Unit) {
    // Puts animatedScale back to 0 when the screen leaves composition.
    onDispose { animatedScale = 0f }
  }

  // Keyed on userid, so the schedules are fetched again if the screen is shown for a different
  // user.
  LaunchedEffect(userid) { scheduleViewModel.getSchedulesByUserId(userid) }

  // The MutableState objects themselves, not their values, go to onCreateClick so it can raise
  // them. Raising one recomposes this screen and opens the dialog.
  var hasOverlap = remember { mutableStateOf(false) }
  var hasIntervalError = remember { mutableStateOf(false) }
  var hasIsAfterError = remember { mutableStateOf(false) }

  // One dialog covers all three error kinds. Dismissing it clears every flag together, so a later
  // failed attempt can show it again.
  if (hasOverlap.value || hasIntervalError.value || hasIsAfterError.value) {
    ScheduleOverlapDialog(
      showDialog = true,
      onDismiss = { hasOverlap.value = false; hasIntervalError.value = false;hasIsAfterError.value = false },
      hasOverlap = hasOverlap.value,
      hasIntervalError = hasIntervalError.value,
      hasIsAfterError = hasIsAfterError.value,
    )
  }
  val coroutineScope = rememberCoroutineScope()
  val listState = rememberLazyListState()
  // collectAsState recomposes the preview whenever the view model's selected image changes. The
  // effect below clears that image when the screen first enters composition.
  val selectedProfileBitmap by
  imagePickerViewModel.selectedImage.collectAsState()

  // Events
  LaunchedEffect(imagePickerViewModel) { imagePickerViewModel.clearSelectedImage() }

  Scaffold(
    topBar = {
      TopBar(navController, "New Schedule", true)
    },
    containerColor = Color.White,
  ) { paddingValues: PaddingValues ->
    Box(
      modifier = Modifier
        .fillMaxSize()
        .padding(paddingValues)
        .padding(Spaces.padding),
    ) {
      Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
      ) {
        ImagePickerScreen(
          imagePickerViewModel,
          width = 75.dp,
          height = 75.dp,
        )
        // The scale modifier reads cardScale.value, so each animation frame recomposes this box.
        Box(modifier = Modifier.scale(cardScale.value)) {
          // Only the first slot's start and end times reach the preview. Blank fields fall back to
          // placeholder labels through ifEmpty.
          Ipod(
            name = schedName.ifEmpty { "Schedule" },
            instructor = instructorName.ifEmpty { "Instructor" },
            room = roomName.ifEmpty { "Room Location" },
            startTime = scheduleComponents[0].timeStart,
            endTime = scheduleComponents[0].timeEnd,
            borderColor = selectedColor,
            imageBitmap = selectedProfileBitmap,
            onImageClick = { onIpodClick(imagePickerViewModel) },
            isAdding = true,
          )
        }
        Spacer(modifier = Modifier.height(Spaces.spaceHeight))
        // The 60 dp bottom padding keeps the last rows clear of the Create button, which is drawn
        // over this column at the bottom of the same Box.
        LazyColumn(
          modifier = Modifier.padding(bottom = 60.dp),
          state = listState,
          verticalArrangement = Arrangement.spacedBy(18.dp),
        ) {
          // Each value is passed together with its setter, so this screen keeps ownership of the
          // state and the list content stays stateless.
          scheduleListContent(
            navController = navController,
            selectedColor = selectedColor,
            onSelectedColorChange = { selectedColor = it },
            schedName = schedName,
            onSchedNameChange = { schedName = it },
            instructorName = instructorName,
            onInstructorNameChange = { instructorName = it },
            roomName = roomName,
            onRoomNameChange = { roomName = it },
            coroutineScope = coroutineScope,
            listState = listState,
            scheduleComponents = scheduleComponents,
            onScheduleComponentsChange = { scheduleComponents = it },
          )
        }
      }
      Box(modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth()) {
        // enabled is recomputed on every recomposition from the current name and slots, so the
        // button reacts as soon as a field changes.
        FolderlyButtons(
          text = "Create",
          enabled = validateAddCourse(
            schedName,
            true,
            scheduleComponents,
          ),
          onClick = {
            onCreateClick(
              courseViewModel = viewModel,
              userid = userid,
              navController = navController,
              scheduleComponents = scheduleComponents,
              scheduleViewModel = scheduleViewModel,
              hasOverlap = hasOverlap,
              hasIntervalError = hasIntervalError,
              hasIsAfterError = hasIsAfterError,
              schedName = schedName,
              selectedColor = selectedColor,
              instructorName = instructorName,
              roomName = roomName,
              selectedProfileBitmap = selectedProfileBitmap,
            )
          },
          version = ButtonVersion.F1,
        )
      }
    }
  }
}
