/*
 * Form pieces and actions for the schedule screens, which keep each value in their own state and
 * pass value-and-setter pairs here. The row helpers never change a list in place. Each builds a
 * new list and hands it to the onChange callback, so the screen's state holds the only current
 * copy. Create and save first run ScheduleViewModel.checkRows on the rows and stop if it reports a
 * problem. Loading fills the form through one callback per field.
 */
package com.renvebex.folderly.screens.schedule

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.navigation.NavController
import com.renvebex.folderly.backend.models.Course
import com.renvebex.folderly.backend.models.Schedule
import com.renvebex.folderly.components.ButtonVersion
import com.renvebex.folderly.components.FolderlyButtons
import com.renvebex.folderly.components.MyTextField
import com.renvebex.folderly.components.ScheduleRowComponent
import com.renvebex.folderly.premium.components.ColorPickerPremium
import com.renvebex.folderly.viewmodel.CourseViewModel
import com.renvebex.folderly.viewmodel.ImagePickerViewModel
import com.renvebex.folderly.viewmodel.ScheduleViewModel
import java.time.LocalTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Both of these only call pickAndCropImage on the given view model.
 */
fun onIpodClick(viewModel: ImagePickerViewModel) = viewModel.pickAndCropImage()

fun pickImage(viewModel: ImagePickerViewModel) = viewModel.pickAndCropImage()

fun onDisposeScale(scale: Float) = Unit

/**
 * Colour, title, instructor and room each become one list item, followed by the row items and the
 * add button. The order of items here is their order on screen.
 */
fun LazyListScope.scheduleListContent(
    navController: NavController,
    selectedColor: Color,
    onSelectedColorChange: (Color) -> Unit,
    schedName: String,
    onSchedNameChange: (String) -> Unit,
    instructorName: String,
    onInstructorNameChange: (String) -> Unit,
    roomName: String,
    onRoomNameChange: (String) -> Unit,
    coroutineScope: CoroutineScope,
    listState: LazyListState,
    scheduleComponents: List<Schedule>,
    onScheduleComponentsChange: (List<Schedule>) -> Unit,
) {
    item { ColorPickerPremium(selectedColor, navController, onSelectedColorChange) }
    item { MyTextField(schedName, onSchedNameChange, "Enter schedule title", "Schedule") }
    item { MyTextField(instructorName, onInstructorNameChange, "Enter instructor's name (Optional)", "Instructor") }
    item { MyTextField(roomName, onRoomNameChange, "Enter room location (Optional)", "Room Location") }
    scheduleRowItems(coroutineScope, listState, scheduleComponents, onScheduleComponentsChange)
}

/**
 * The time rows and an "Add schedule" button that appends a blank row and scrolls to it. The last
 * row cannot be deleted, since the screens read the first row.
 */
fun LazyListScope.scheduleRowItems(
    coroutineScope: CoroutineScope,
    listState: LazyListState,
    schedules: List<Schedule>,
    onSchedulesChange: (List<Schedule>) -> Unit,
) {
    // Deleting is offered only while more than one row exists. Every callback is bound to this
    // row's index over the list as it stood at composition; any edit produces a new list, which
    // recomposes and rebuilds them.
    itemsIndexed(schedules) { index, schedule ->
        ScheduleRowComponent(
            schedules.size > 1,
            schedule = schedule,
            scheduleDaysChange(schedules, index, onSchedulesChange),
            scheduleStartChange({}, schedules, index, onSchedulesChange),
            scheduleEndChange({}, schedules, index, onSchedulesChange),
            scheduleDelete(schedules, index, onSchedulesChange),
            index
        )
    }
    item {
        FolderlyButtons(
            text = "Add schedule",
            onClick = {
                onSchedulesChange(schedules + Schedule(courseId = "", listOfDays = emptySet(), timeStart = null, timeEnd = null))
                coroutineScope.launch { listState.animateScrollToItem(listState.layoutInfo.totalItemsCount) }
            },
            version = ButtonVersion.V1
        )
    }
}

/**
 * Returns a new list with only the item at index transformed; an index out of range changes
 * nothing. For example, replace(1) on [a, b, c] gives [a, b.change(), c].
 */
private fun List<Schedule>.replace(index: Int, change: Schedule.() -> Schedule) =
    mapIndexed { i, schedule -> if (i == index) schedule.change() else schedule }

fun scheduleDaysChange(list: List<Schedule>, index: Int, onChange: (List<Schedule>) -> Unit): (Set<String>) -> Unit =
    { days -> onChange(list.replace(index) { copy(listOfDays = days) }) }

/**
 * The separate time callback receives the value first, then the list is rebuilt with the new start
 * time.
 */
fun scheduleStartChange(startTime: (LocalTime?) -> Unit, list: List<Schedule>, index: Int, onChange: (List<Schedule>) -> Unit): (LocalTime?) -> Unit =
    { time -> startTime(time); onChange(list.replace(index) { copy(timeStart = time) }) }

fun scheduleEndChange(endTime: (LocalTime?) -> Unit, list: List<Schedule>, index: Int, onChange: (List<Schedule>) -> Unit): (LocalTime?) -> Unit =
    { time -> endTime(time); onChange(list.replace(index) { copy(timeEnd = time) }) }

/**
 * Deleting the only row does nothing, so at least one row always remains. For example, deleting
 * index 0 of [a, b] gives [b].
 */
fun scheduleDelete(list: List<Schedule>, index: Int, onChange: (List<Schedule>) -> Unit): () -> Unit =
    { if (list.size > 1) onChange(list.filterIndexed { i, _ -> i != index }) }

/** Creates a schedule-only entry (a course with isCourse false) with its rows and reminders. */
fun onCreateClick(
    courseViewModel: CourseViewModel,
    userid: String,
    navController: NavController,
    scheduleComponents: List<Schedule>,
    scheduleViewModel: ScheduleViewModel,
    hasOverlap: MutableState<Boolean>,
    hasIntervalError: MutableState<Boolean>,
    hasIsAfterError: MutableState<Boolean>,
    schedName: String,
    selectedColor: Color,
    instructorName: String,
    roomName: String,
    selectedProfileBitmap: ImageBitmap?,
) {
    // Built before validation because checkRows needs the entry's id. No courseId is passed, so
    // both checkRows and createCourse see the one Course's default gives.
    val course = Course(
        userId = userid, isArchived = false, isSched = true, isCourse = false, courseName = schedName,
        instructor = instructorName, roomLocation = roomName, selectedColor = selectedColor.toArgb(),
        headerImagePath = "", profileImagePath = ""
    )
    if (scheduleViewModel.checkRows(
            scheduleComponents, course.courseId,
            { hasOverlap.value = it }, { hasIntervalError.value = it }, { hasIsAfterError.value = it }
        )
    ) return
    // The picked bitmap is sent along with the create call, and the screen pops only in the
    // completion lambda.
    courseViewModel.createCourse(course, scheduleComponents, selectedProfileBitmap) { navController.popBackStack() }
}

/**
 * Each field of the loaded course goes to its own setter. If no course is found, only course(null)
 * and isLoading(false) are called, so the form fields keep their earlier values.
 */
suspend fun loadCourse(
    courseViewModel: CourseViewModel,
    courseId: String,
    course: (Course?) -> Unit,
    selectedColor: (Color) -> Unit,
    schedName: (String) -> Unit,
    instructorName: (String) -> Unit,
    roomName: (String) -> Unit,
    isLoading: (Boolean) -> Unit,
    imagePath: (String) -> Unit,
    showDelete: (Boolean) -> Unit
) {
    val loaded = courseViewModel.getCourseById(courseId)
    course(loaded)
    loaded?.let {
        selectedColor(Color(it.selectedColor))
        schedName(it.courseName)
        instructorName(it.instructor)
        roomName(it.roomLocation)
        imagePath(it.profileImagePath)
        // A course made on the Courses tab is deleted from there; only schedule entries here.
        showDelete(!it.isCourse)
    }
    isLoading(false)
}

/** Loads all rows of the course; the tapped row's times go to the preview card. */
suspend fun loadSchedules(
    scheduleViewModel: ScheduleViewModel,
    courseId: String,
    scheduleId: String,
    original: (List<Schedule>) -> Unit,
    current: (List<Schedule>) -> Unit,
    startTime: (LocalTime?) -> Unit,
    endTime: (LocalTime?) -> Unit
) {
    // The rows are fetched by course id, so every row of the entry is loaded, not only the one
    // that was tapped.
    val schedules = scheduleViewModel.getSchedulesByCourseId(courseId)
    original(schedules)
    // Both callbacks receive the same list instance. The helpers above never change rows in place,
    // so later edits to current leave original untouched.
    current(schedules)
    // The tapped row is found by id. If no row matches, the preview times are never set.
    schedules.firstOrNull { it.scheduleId == scheduleId }?.let {
        startTime(it.timeStart)
        endTime(it.timeEnd)
    }
}

/**
 * Only this one schedule row is deleted, not its course, and the screen pops in the completion
 * lambda.
 */
fun deleteSchedule(scheduleViewModel: ScheduleViewModel, scheduleId: String, navController: NavController) {
    scheduleViewModel.deleteSchedule(scheduleId) { navController.popBackStack() }
}

fun saveSchedule(
    navController: NavController,
    scheduleComponents: List<Schedule>,
    scheduleViewModel: ScheduleViewModel,
    hasOverlap: (Boolean) -> Unit,
    hasIntervalError: (Boolean) -> Unit,
    hasIsAfterError: (Boolean) -> Unit,
    course: Course?,
    courseViewModel: CourseViewModel,
    schedName: String,
    instructorName: String,
    roomName: String,
    selectedColor: Color,
    selectedProfileBitmap: ImageBitmap?,
    courseId: String,
    scheduleId: String,
    startTime: LocalTime?,
    endTime: LocalTime?
) {
    // Unlike saveEditCourse, the rows are checked on every save, and isSched is forced to true
    // below.
    if (scheduleViewModel.checkRows(scheduleComponents, courseId, hasOverlap, hasIntervalError, hasIsAfterError)) return
    // If no course is loaded, the save stops here without raising any dialog flag.
    val updated = course?.copy(
        courseName = schedName, instructor = instructorName, roomLocation = roomName,
        selectedColor = selectedColor.toArgb(), isSched = true
    ) ?: return
    // The rows and the picked bitmap go with the update, and the screen pops in the completion
    // lambda.
    courseViewModel.updateCourse(updated, scheduleComponents, selectedProfileBitmap) { navController.popBackStack() }
}
