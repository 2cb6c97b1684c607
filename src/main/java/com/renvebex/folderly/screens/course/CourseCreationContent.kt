package com.renvebex.folderly.screens.course

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.navigation.NavController
import com.renvebex.folderly.backend.models.Course
import com.renvebex.folderly.backend.models.Schedule
import com.renvebex.folderly.components.CustomSwitch
import com.renvebex.folderly.components.MyTextField
import com.renvebex.folderly.premium.components.ColorPickerPremium
import com.renvebex.folderly.screens.schedule.scheduleRowItems
import com.renvebex.folderly.viewmodel.CourseViewModel
import com.renvebex.folderly.viewmodel.ScheduleViewModel
import kotlinx.coroutines.CoroutineScope
import unnamed.AppTypography

/** Colour, name, instructor, room, the schedule sync switch and, when synced, the time rows. */
fun LazyListScope.courseCreationLazyContent(
    navController: NavController,
    selectedColor: Color,
    onSelectedColorChange: (Color) -> Unit,
    courseName: String,
    onCourseNameChange: (String) -> Unit,
    instructorName: String,
    onInstructorNameChange: (String) -> Unit,
    roomName: String,
    onRoomNameChange: (String) -> Unit,
    isSynced: Boolean,
    onSyncedChange: (Boolean) -> Unit,
    coroutineScope: CoroutineScope,
    listState: LazyListState,
    schedules: List<Schedule>,
    onSchedulesChange: (List<Schedule>) -> Unit,
) {
    item { ColorPickerPremium(selectedColor, navController, onSelectedColorChange) }
    item { MyTextField(courseName, onCourseNameChange, "Enter course name", "Course") }
    item { MyTextField(instructorName, onInstructorNameChange, "Enter instructor's name (Optional)", "Instructor") }
    item { MyTextField(roomName, onRoomNameChange, "Enter room location (Optional)", "Room Location") }
    item {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Sync to schedule", style = AppTypography.b1)
            CustomSwitch(isSynced, onSyncedChange)
        }
    }
    if (isSynced) scheduleRowItems(coroutineScope, listState, schedules, onSchedulesChange)
}

/**
 * Raises the dialog flags when a synced row is too short, ends before it starts or overlaps
 * another class; otherwise saves the course (with its rows and class reminders when synced) and
 * goes back.
 */
fun onCreateCourse(
    scheduleViewModel: ScheduleViewModel,
    userid: String,
    navController: NavController,
    isSynced: Boolean,
    schedules: List<Schedule>,
    courseViewModel: CourseViewModel,
    hasOverlap: (Boolean) -> Unit,
    hasIntervalError: (Boolean) -> Unit,
    hasIsAfterError: (Boolean) -> Unit,
    courseName: String,
    selectedColor: Color,
    instructorName: String,
    roomName: String
) {
    val course = Course(
        userId = userid, isArchived = false, isSched = isSynced, isCourse = true, courseName = courseName,
        instructor = instructorName, roomLocation = roomName, selectedColor = selectedColor.toArgb(),
        headerImagePath = "", profileImagePath = ""
    )
    if (isSynced && scheduleViewModel.checkRows(schedules, course.courseId, hasOverlap, hasIntervalError, hasIsAfterError)) return
    courseViewModel.createCourse(course, schedules, null) { navController.popBackStack() }
}
