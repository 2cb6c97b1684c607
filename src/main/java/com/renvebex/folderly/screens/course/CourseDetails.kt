/*
 * Shows one course's detail page: a tappable banner and profile photo that open a crop picker, the
 * course name, instructor, schedule and location, then four content tabs. CourseDetailScreen loads
 * the course and its schedules through CourseViewModel callbacks into local Compose state, and
 * watches the two ImagePickerViewModel selections, passing each new bitmap to the view model's
 * update methods. A tap on the banner either opens the picker or raises BannerBottomSheet, whose
 * remove action clears both the stored path and the local bitmap. DashedRow and ScheduleRow lay
 * out label, dashed line and value rows, and ScheduleRow uses formatTime to turn schedule times
 * into text.
 */
package com.renvebex.folderly.screens.course

import android.util.Log
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.core.graphics.drawable.toBitmap
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import coil.Coil
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.renvebex.folderly.R
import com.renvebex.folderly.backend.models.Course
import com.renvebex.folderly.backend.models.Schedule
import com.renvebex.folderly.components.ButtonVersion
import com.renvebex.folderly.components.DynamicTabSelector
import com.renvebex.folderly.components.FolderlyButtons
import com.renvebex.folderly.components.ImagePickerScreen
import com.renvebex.folderly.components.TopBar
import com.renvebex.folderly.debounceClickable
import com.renvebex.folderly.screens.tabs.links.FilesTabActivity
import com.renvebex.folderly.screens.tabs.links.LinksTabActivity
import com.renvebex.folderly.screens.tabs.studyset.StudySetsActivity
import com.renvebex.folderly.screens.tabs.todo.CourseTodoActivity
import com.renvebex.folderly.ui.theme.Spaces
import com.renvebex.folderly.viewmodel.CourseViewModel
import com.renvebex.folderly.viewmodel.ImagePickerViewModel
import com.renvebex.folderly.viewmodel.ScheduleViewModel
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch
import unnamed.AppTypography

@Composable
fun CourseDetailScreen(
    courseId: String,
    navController: NavController = rememberNavController(),
    viewModel: CourseViewModel = hiltViewModel(),
    scheduleViewModel: ScheduleViewModel = hiltViewModel(),

    headerPickerViewModel: ImagePickerViewModel,
    profilePickerViewModel: ImagePickerViewModel
) {
    // Null until the course callback fires; isLoading stays true until that same callback, so the
    // spinner below covers the wait.
    val course = remember { mutableStateOf<Course?>(null) }
    val isLoading = remember { mutableStateOf(true) }
    var tabIndex by remember { mutableStateOf(0) }
    // Whether the full schedule list under the first schedule row is expanded; only the first
    // row's chevron toggles it.
    val isContentVisible = remember { mutableStateOf(false) }

    // Passed as the header picker's width so the picker spans the whole 150dp banner.
    val screenWidth = LocalConfiguration.current.screenWidthDp.dp

    // Each new value emitted by a picker re-runs the matching LaunchedEffect below.
    val selectedHeaderBitmap by headerPickerViewModel.selectedImage.collectAsState()
    val selectedProfileBitmap by profilePickerViewModel.selectedImage.collectAsState()
    // Starts with one blank Schedule so the list is never empty; ScheduleRow below reads index 0
    // before the fetch returns. The blank entry shows no days and "TBA - TBA". Whatever
    // getSchedulesByCourseId hands back must also be non-empty.
    val scheduleComponents = remember {
        mutableStateOf(
            listOf(
                Schedule(
                    courseId = "",
                    listOfDays = emptySet(),
                    timeStart = null,
                    timeEnd = null
                )
            )
        )
    }

    // Debug logging for schedule components
    LaunchedEffect(scheduleComponents.value) {
        // Keyed on the list itself, so it logs once for the blank placeholder and again when the
        // fetched list replaces it.
        Log.d("ScheduleComponents", "Current schedule components: ${scheduleComponents.value}")
    }

    // Bitmaps picked or loaded while this screen is shown; when one is non-null it is drawn in
    // place of the stored image path.
    val headerImage = remember { mutableStateOf<ImageBitmap?>(null) }
    val profileImage = remember { mutableStateOf<ImageBitmap?>(null) }

    val context = LocalContext.current
    val showToast = remember { mutableStateOf(false) }

    // Two child coroutines let the course and schedule fetches run at the same time, and both
    // restart if courseId changes. Only the course callback ends loading, so the schedule row may
    // first show the placeholder and then update when its own callback arrives.
    LaunchedEffect(courseId) {
        launch {
            viewModel.getCourseById(courseId) { fetched ->
                course.value = fetched
                isLoading.value = false
            }
        }
        launch {
            viewModel.getSchedulesByCourseId(courseId) { fetched ->
                scheduleComponents.value = fetched
            }
        }
    }

    // Saves the header image when a cropped image is returned
    LaunchedEffect(selectedHeaderBitmap) {
        // Clears the picker's selection, then, if the collected value is a bitmap, shows it at
        // once through headerImage and hands it to the view model together with courseId.
        headerPickerViewModel.clearSelectedImage()
        selectedHeaderBitmap?.let { bitmap ->
            headerImage.value = bitmap
            viewModel.updateHeaderImage(courseId, bitmap)
        }
    }

    // Saves the profile image when a cropped image is returned
    LaunchedEffect(selectedProfileBitmap) {
        // Same flow as the header effect, but for the profile picker and updateProfileImage.
        profilePickerViewModel.clearSelectedImage()
        selectedProfileBitmap?.let { bitmap ->
            profileImage.value = bitmap
            viewModel.updateProfileImage(courseId, bitmap)
        }
    }

    // Controls BannerBottomSheet; it is set from the banner tap and reset by every sheet action
    // and by dismissal.
    val showBannerSheet = remember { mutableStateOf(false) }

    // Inside the scaffold the banner gradient runs from white to the course's selectedColor;
    // before the course loads the fallback 0 is a fully transparent color. Neither the banner nor
    // the overlay column applies paddingValues, so both start under the top bar, which the zIndex
    // of 2 keeps on top.
    Scaffold(
        topBar = {
            Box(modifier = Modifier.zIndex(2f)) {
                TopBar(
                    navController = navController,
                    title = "",
                    isCoursePage = true
                )
            }
        },
        containerColor = Color.White
    ) { paddingValues ->
        val colors = listOf(Color.White, Color(course.value?.selectedColor ?: 0))
        // The whole header area is tappable. With no header image yet it opens the crop picker;
        // otherwise it shows the banner sheet, loading the stored image first if no bitmap is
        // held yet.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(150.dp)
                .background(
                    brush = Brush.verticalGradient(colors)
                ).zIndex(1f)
                .debounceClickable {
                    // First branch: nothing picked in this session and no stored path, so there is
                    // nothing to edit or remove and the tap goes straight to the crop picker.
                    if (headerImage.value == null && course.value?.headerImagePath.isNullOrEmpty()) {
                        showCropPickerDialog(headerPickerViewModel)
                    } else if (headerImage.value == null) {
                        // Second branch: a stored path exists but no bitmap is held. Coil loads it
                        // with hardware bitmaps turned off so toBitmap yields a plain bitmap, and
                        // only its success callback is given, so a failed load leaves the sheet
                        // closed.
                        course.value?.headerImagePath.let { imagePath ->
                            Coil.imageLoader(headerPickerViewModel.context).enqueue(
                                ImageRequest.Builder(headerPickerViewModel.context)
                                    .data(imagePath)
                                    .allowHardware(false)
                                    .crossfade(true)
                                    .target { loadedImage ->
                                        headerImage.value = loadedImage.toBitmap().asImageBitmap()
                                        // The sheet opens only after the bitmap is in place, so
                                        // its remove action always has a header to clear.
                                        showBannerSheet.value = true
                                    }
                                    .build()
                            )
                        }
                    } else {
                        if (!showBannerSheet.value) {
                            showBannerSheet.value = true
                        }
                    }
                },
            contentAlignment = Alignment.TopStart
        ) {
            // Declared first so that the header images below are drawn over it in this Box.
            ImagePickerScreen(headerPickerViewModel, screenWidth, 150.dp)

            // A bitmap from this session takes precedence over the stored path.
            if (headerImage.value != null) {
                Image(
                    bitmap = headerImage.value!!,
                    contentDescription = "Header Image",
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize()
                )

                // Keyed on the bitmap, so the toast appears once for each new non-null header
                // bitmap, whether it came from the picker or from the Coil load in the tap
                // handler.
                LaunchedEffect(headerImage.value) {
                    Toast.makeText(context, "Header image updated and saved!", Toast.LENGTH_SHORT).show()
                }

            } else if (course.value?.headerImagePath != null) {
                // Falls back to the stored path, loaded by Coil without the Crop scaling used for
                // bitmaps.
                Image(
                    painter = rememberAsyncImagePainter(model = course.value?.headerImagePath),
                    contentDescription = "Header Image",
                    modifier = Modifier.fillMaxSize()
                )
            }
        }

        if (showBannerSheet.value) {
            // On remove, the local bitmap and the path copy are reset only when the view model
            // calls setBitmap back. The picker state, the local file and the toast are handled
            // right away, without waiting for that callback.
            BannerBottomSheet(
                onDismiss = { showBannerSheet.value = false },
                addOnClick = {
                    // Show crop dialog to pick or crop a new image for header
                    showCropPickerDialog(headerPickerViewModel)
                    showBannerSheet.value = false
                },
                removeOnClick = {
                    viewModel.removeHeaderImage(
                        courseId = courseId,
                        setBitmap = {
                            headerImage.value = null
                            course.value = course.value?.copy(headerImagePath = "")
                        }
                    )

                    headerPickerViewModel.clearSelectedImage()
                    headerPickerViewModel.removeLocalImageIfExists(context)

                    Toast.makeText(context, "Header photo removed!", Toast.LENGTH_SHORT).show()

                    showBannerSheet.value = false
                })
        }

        // Drawn at zIndex 2, above the banner at 1. The 100dp spacer plus padding puts the 75dp
        // profile box across the banner's bottom edge at 150dp, so the photo overlaps it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .zIndex(2f)
                .padding(Spaces.padding)
                .fillMaxSize()

        ) {
            Spacer(modifier = Modifier.height(100.dp))

            // Profile Photo Placeholder
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Bottom
            ) {
                // The profile box has no sheet: every tap opens the crop picker, even when a photo
                // is already set.
                Box(
                    modifier = Modifier
                        .size(75.dp)
                        .clip(RoundedCornerShape(5.dp))
                        .background(Color.White)
                        .border(1.25f.dp, Color.Black, RoundedCornerShape(5.dp))
                        .debounceClickable { showCropPickerDialog(profilePickerViewModel) },
                    contentAlignment = Alignment.TopStart
                ) {
                    // Paint order inside the Box: the picker host, then the camera placeholder,
                    // then any profile image, which covers the placeholder.
                    ImagePickerScreen(profilePickerViewModel, 75.dp, 75.dp)
                    Image(
                        painter = painterResource(id = R.drawable.camera_icon),
                        contentDescription = "Profile Image",
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(20.dp)
                    )
                    // Same precedence as the header: a bitmap from this session first, then the
                    // stored path.
                    if (profileImage.value != null) {
                        Image(
                            bitmap = profileImage.value!!,
                            contentDescription = "Profile Image",
                            modifier = Modifier.fillMaxSize()
                        )

                        // Keyed on the bitmap, so the toast appears once per new profile bitmap.
                        LaunchedEffect(profileImage.value) {
                            Toast.makeText(context, "Profile image updated and saved!", Toast.LENGTH_SHORT).show()
                        }

                    } else if (course.value?.profileImagePath != null) {
                        Image(
                            painter = rememberAsyncImagePainter(model = course.value?.profileImagePath),
                            contentDescription = "Header Image",
                            modifier = Modifier.fillMaxSize()
                        )
                    }
                }

                // Opens the edit screen through a route that embeds courseId.
                FolderlyButtons(
                    text = "Edit Course",
                    onClick = {
                        navController.navigate("EditCourse/${courseId}")
                    },
                    modifier = Modifier,
                    version = ButtonVersion.V2
                )
            }
        }

        // Unlike the overlay column, this one applies paddingValues so it starts below the top
        // bar; the 120dp spacer then clears the banner and the profile row.
        Column(
            modifier = Modifier
                .padding(paddingValues)
                .padding(Spaces.padding)
                .fillMaxSize()
        ) {
            Spacer(modifier = Modifier.height(120.dp))

            // The spinner shows until the course callback fires, however long the schedule fetch
            // takes.
            if (isLoading.value) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator()
                }
            } else {
                // If the callback delivers null, loading ends but nothing is drawn below the
                // spacer.
                course.value?.let { currentCourse ->
                    // Course Details
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 8.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = currentCourse.courseName,
                            style = AppTypography.dp1
                        )
                    }

                    // The instructor and location rows are left out entirely when their text is
                    // empty, rather than shown blank.
                    if (currentCourse.instructor.isNotEmpty()) {
                        DashedRow(
                            title = "\uD83D\uDD8A\uFE0F Instructor",
                            value = currentCourse.instructor
                        )
                    }

                    // When isSched is false, no schedule row is drawn at all, even if schedules
                    // were fetched.
                    if (currentCourse.isSched) {
                            if (scheduleComponents.value.size == 1) {
                                // One schedule, the placeholder included: a single row with no
                                // chevron and a no-op click.
                                ScheduleRow(
                                    scheduleComponents.value[0],
                                    isFirstRow = true,
                                    showButton = false
                                ) { }
                            } else {
                                // Several schedules: the first row carries the chevron, and its
                                // click toggles isContentVisible.
                                ScheduleRow(
                                    scheduleComponents.value[0],
                                    isFirstRow = true,
                                    showButton = true
                                ) { isContentVisible.value = !isContentVisible.value }


                                AnimatedVisibility(visible = isContentVisible.value) {
                                    // Gets the whole state holder rather than the list, so it
                                    // reads the latest schedules itself.
                                    ScheduleList(scheduleComponents)
                                }

                            }

                    }

                    if (currentCourse.roomLocation.isNotEmpty()) {
                        DashedRow(
                            title = "\uD83D\uDCCDLocation",
                            value = currentCourse.roomLocation
                        )
                    }


                    Spacer(modifier = Modifier.height(16.dp))

                    // rememberSaveable keeps the chosen tab across activity recreation. The when
                    // block below maps each index to the tabs list by position, so the two must be
                    // reordered together.
                    val selectedTab = rememberSaveable { mutableStateOf(0) }
                    val tabs = listOf("To-do", "Files", "Study Sets", "Links")

                    // Tab Selector
                    DynamicTabSelector(
                        tabs = tabs,
                        selectedTabIndex = selectedTab.value,
                        onTabSelected = { index -> selectedTab.value = index }
                    )

                    // Show the content of the selected tab
                    when (selectedTab.value) {
                        0 -> CourseTodoActivity(courseId, navController)
                        1 -> FilesTabActivity(courseId)
                        2 -> StudySetsActivity(navController, courseId, selectedColor = currentCourse.selectedColor)
                        3 -> LinksTabActivity(courseId, selectedColor = currentCourse.selectedColor)
                    }
                }
            }
        }
    }
}


/**
 * Draws a label, a dashed line that takes up the remaining width (at least 50dp), and a value
 * truncated to one line with an ellipsis.
 */
@Composable
fun DashedRow(title: String, value: String) {
    Row(
        modifier = Modifier.padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = title,
            style = AppTypography.b1
        )
        // weight(1f) gives the line whatever width the two texts leave, so the value ends up at
        // the row's end; drawDashedLine is called on the Canvas's DrawScope.
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .weight(1f)
                .widthIn(min = 50.dp),
            onDraw = {
                drawDashedLine()
            }
        )
        Text(
            text = value,
            overflow = TextOverflow.Ellipsis, // Show ellipsis when text is too long
            maxLines = 1,
            style = AppTypography.b1
        )
    }
}

/**
 * A modal sheet with two actions, edit and remove. Each row runs only its callback; closing the
 * sheet is left to the caller, which resets showBannerSheet inside both callbacks.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BannerBottomSheet(
    modifier: Modifier = Modifier,
    onDismiss: () -> Unit,
    addOnClick: () -> Unit,
    removeOnClick: () -> Unit
) {
    // A swipe down or a tap outside the sheet goes to onDismiss.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = Color.White
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
                .padding(bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Uses plain clickable, so repeated taps are not debounced here the way the screen's
            // own taps are.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp)
                    .clickable { addOnClick() },
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(text = "Edit header photo", style = AppTypography.h1)
                Icon(
                    painterResource(R.drawable.photo_stack),
                    contentDescription = "Camera Icon",
                    modifier = Modifier.size(25.dp),
                )
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp)
                    .clickable { removeOnClick() },
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(text = "Remove photo", style = AppTypography.h1)
                Icon(
                    painterResource(R.drawable.trash),
                    contentDescription = "Trash Icon",
                    modifier = Modifier.size(25.dp),
                    tint = Color.Black
                )
            }
        }
    }
}

/**
 * Draws one schedule as "DAYS | start - end". isFirstRow and showButton decide whether the label
 * shows and whether a chevron is drawn, visible or hidden. The chevron keeps its own expanded flag
 * just for its rotation, separate from the caller's state.
 */
@Composable
fun ScheduleRow(schedule: Schedule, isFirstRow: Boolean, showButton: Boolean, onClick: () -> Unit) {
    // Used only for the chevron's rotation. It stays in step with the caller's visibility flag
    // only because one click flips both.
    val isExpanded = remember { mutableStateOf(false) }

    // -90 degrees while collapsed and 0 while expanded, animated whenever isExpanded flips.
    val rotation by animateFloatAsState(
        targetValue = if (isExpanded.value) 0f else -90f,
    )

    val dayOrder = listOf("MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN")

    // Sorts days Monday first, ignoring case. For example {"fri", "Mon"} gets indices 4 and 0 and
    // becomes "Mon fri", which the next step turns into "MON FRI". A day not in dayOrder gets
    // index -1 and sorts first.
    val sortedDays =
        schedule.listOfDays.sortedBy { dayOrder.indexOf(it.uppercase()) }

    // Join sorted days with a space
    val daysString = sortedDays.joinToString(" ").uppercase()

    // Upper-casing evens out the locale's AM/PM marker; a null time becomes "TBA".
    val startTime = formatTime(schedule.timeStart).uppercase()
    val endTime = formatTime(schedule.timeEnd).uppercase()
    val timeString = "$startTime - $endTime"

    // For example "MON FRI | 01:05 PM - 02:30 PM"; with no days the string starts with " | ".
    val combinedString = "$daysString | $timeString"

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Rows after the first keep the label at zero alpha instead of removing it, so it still
        // takes up space and their dashed lines and values line up with the first row.
        Text(
            text = "\uD83D\uDD52 Schedule",
            style = AppTypography.b1,
            modifier = Modifier.alpha(if (isFirstRow) 1f else 0f)
        )

        // Same weighted dashed line as in DashedRow, but with no minimum width.
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .height(1.dp),
            onDraw = {
                drawDashedLine()
            }
        )

        Text(
            text = combinedString,
            style = AppTypography.b1,
            overflow = TextOverflow.Ellipsis, // Show ellipsis when text is too long
            maxLines = 1
        )

        // First row with showButton: a visible, clickable chevron. Later rows without showButton:
        // an invisible chevron that keeps their width matched to the first row's. First row
        // without showButton (a single schedule) and later rows with it: no chevron.
        if((isFirstRow && showButton) || (!isFirstRow && !showButton)) {
            Image(
                painter = painterResource(id = R.drawable.chevron_down),
                contentDescription = "dropdown",
                modifier = Modifier
                    .clickable {
                        // The caller's onClick runs before the local flag flips.
                        onClick()
                        isExpanded.value = !isExpanded.value
                    }
                    .alpha(if (showButton) 1f else 0f)
                    .rotate(rotation),
                colorFilter = ColorFilter.tint(Color.LightGray)
            )
        }
    }
}

/**
 * Formats with a zero-padded 12-hour clock and the AM/PM marker, for example 13:05 becomes "01:05
 * PM" (case depends on locale); null gives "TBA".
 */
fun formatTime(time: LocalTime?): String {
    return time?.format(DateTimeFormatter.ofPattern("hh:mm a")) ?: "TBA"
}
