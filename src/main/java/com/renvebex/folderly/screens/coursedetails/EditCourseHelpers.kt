/*
 * Helpers for the edit-course screen, which holds every form value in a MutableState and passes
 * the states in here. Loading fills the course, then the original and current schedule lists.
 * editCourseFields reuses the course-creation list items by splitting each state into a value and
 * a setter. saveEditCourse checks the current rows and writes the course back. The course must be
 * loaded before saving, because a null course makes the save return without doing anything.
 */
package com.renvebex.folderly.screens.coursedetails

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.navigation.NavController
import com.renvebex.folderly.backend.models.Course
import com.renvebex.folderly.backend.models.Schedule
import com.renvebex.folderly.screens.course.courseCreationLazyContent
import com.renvebex.folderly.viewmodel.CourseViewModel
import com.renvebex.folderly.viewmodel.ScheduleViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Reads the course by id into the state, then clears the loading flag. The flag is cleared even
 * when no course is found and the state is left holding null.
 */
suspend fun loadCourse(
    viewModel: CourseViewModel,
    courseId: String,
    course: MutableState<Course?>,
    isLoading: MutableState<Boolean>
) {
    course.value = viewModel.getCourseById(courseId)
    isLoading.value = false
}

/** An unsynced course has no rows, so the form keeps its one blank row for turning sync on. */
suspend fun loadSchedules(
    viewModel: CourseViewModel,
    courseId: String,
    original: MutableState<List<Schedule>>,
    current: MutableState<List<Schedule>>
) {
    val schedules = viewModel.getSchedules(courseId)
    original.value = schedules
    // original always takes the stored list, but current takes it only when it is non-empty. For a
    // course with no rows, current keeps whatever the screen seeded it with.
    if (schedules.isNotEmpty()) current.value = schedules
}

fun disposeEditCourseAnimation(scale: MutableState<Float>) {
    scale.value = 0f
}

/** The same fields as course creation, bound to the edit screen's states. */
fun LazyListScope.editCourseFields(
    navController: NavController,
    selectedColor: MutableState<Color>,
    courseName: MutableState<String>,
    instructorName: MutableState<String>,
    room: MutableState<String>,
    isSynced: MutableState<Boolean>,
    coroutineScope: CoroutineScope,
    courseId: String,
    listState: LazyListState,
    schedules: MutableState<List<Schedule>>,
) {
    // Each state is read here, when the items are built, and written back through its setter
    // lambda. A change therefore recomposes the list with the new values.
    courseCreationLazyContent(
        navController,
        selectedColor.value, { selectedColor.value = it },
        courseName.value, { courseName.value = it },
        instructorName.value, { instructorName.value = it },
        room.value, { room.value = it },
        isSynced.value, { isSynced.value = it },
        coroutineScope,
        listState,
        schedules.value, { schedules.value = it },
    )
}

/**
 * Raises the dialog flags when a synced row is too short, ends before it starts or overlaps
 * another class; otherwise saves the course and its rows and goes back.
 */
fun saveEditCourse(
    courseViewModel: CourseViewModel,
    courseId: String,
    context: Context,
    navController: NavController,
    isSynced: MutableState<Boolean>,
    schedules: MutableState<List<Schedule>>,
    scheduleViewModel: ScheduleViewModel,
    scheduleOverlap: MutableState<Boolean>,
    scheduleInterval: MutableState<Boolean>,
    scheduleIsAfter: MutableState<Boolean>,
    course: MutableState<Course?>,
    courseName: MutableState<String>,
    instructorName: MutableState<String>,
    room: MutableState<String>,
    selectedColor: MutableState<Color>
) {
    // Rows are checked only while sync is on. checkRows reports each problem through its setter
    // and returns true when any is found, and in that case nothing is saved.
    if (isSynced.value && scheduleViewModel.checkRows(
            schedules.value, courseId,
            { scheduleOverlap.value = it }, { scheduleInterval.value = it }, { scheduleIsAfter.value = it }
        )
    ) return
    // copy keeps the course's id and untouched fields and swaps in the form values, with the
    // colour stored as an ARGB Int. If no course was loaded, the save stops here and no flag is
    // raised.
    val updated = course.value?.copy(
        courseName = courseName.value,
        instructor = instructorName.value,
        roomLocation = room.value,
        selectedColor = selectedColor.value.toArgb(),
        isSched = isSynced.value
    ) ?: return
    // The rows are passed even when sync is off, and null is passed where an image could go. Going
    // back happens only in the completion lambda handed to updateCourse.
    courseViewModel.updateCourse(updated, schedules.value, null) { navController.popBackStack() }
}
