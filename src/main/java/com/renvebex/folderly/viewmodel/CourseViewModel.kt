/*
 * The view model for the course screens. It mirrors the active and archived course lists from
 * CourseRepository into StateFlows, and it runs writes that touch courses, their schedules, their
 * images and their class reminders together. Each list has one collecting job, which a new request
 * replaces. Create and update first store an image when one is given, then write the course, then
 * the schedules and reminders, and finally call onDone, all on the view model scope. Images are
 * written through FileDatabase under a timestamped name, and the returned path is stored on the
 * course.
 */
package com.renvebex.folderly.viewmodel

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvebex.folderly.backend.database.FileDatabase
import com.renvebex.folderly.backend.models.Course
import com.renvebex.folderly.backend.models.Schedule
import com.renvebex.folderly.repository.CourseRepository
import com.renvebex.folderly.repository.ScheduleRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.ByteArrayOutputStream
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

@HiltViewModel
class CourseViewModel @Inject constructor(
    private val courseRepository: CourseRepository,
    private val scheduleRepository: ScheduleRepository,
    private val fileDatabase: FileDatabase,
    @ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * Starts empty and stays empty until getActiveCourses or getArchivedCourses is called and the
     * repository emits.
     */
    private val _activeCourses = MutableStateFlow<List<Course>>(emptyList())
    val activeCourses: StateFlow<List<Course>> = _activeCourses.asStateFlow()

    private val _archivedCourses = MutableStateFlow<List<Course>>(emptyList())
    val archivedCourses: StateFlow<List<Course>> = _archivedCourses.asStateFlow()

    // Several screens share one instance and each asks again, so a new request replaces the old
    // collector.
    private var activeJob: Job? = null
    private var archivedJob: Job? = null

    fun getActiveCourses(userId: String) {
        // Cancelling before relaunching keeps at most one collector per list, so an earlier
        // userId's results cannot overwrite a later one's.
        activeJob?.cancel()
        activeJob = viewModelScope.launch {
            courseRepository.getActiveCourses(userId).collect { _activeCourses.value = it }
        }
    }

    fun getArchivedCourses(userId: String) {
        archivedJob?.cancel()
        archivedJob = viewModelScope.launch {
            courseRepository.getArchivedCourses(userId).collect { _archivedCourses.value = it }
        }
    }

    /**
     * Archive, unarchive and delete return at once, and their completion shows only through the
     * collected lists.
     */
    fun archiveCourses(ids: Set<String>) {
        viewModelScope.launch { courseRepository.archiveCourses(ids) }
    }

    fun unarchiveCourses(ids: Set<String>) {
        viewModelScope.launch { courseRepository.unarchiveCourses(ids) }
    }

    fun deleteCourses(ids: Set<String>) {
        viewModelScope.launch {
            // Reminders are cancelled for each course's schedules before the courses are deleted,
            // while the schedules can still be read. An empty set cancels nothing but still calls
            // deleteCourses.
            ids.forEach { cancelClassReminders(context, getSchedules(it)) }
            courseRepository.deleteCourses(ids)
        }
    }

    /**
     * firstOrNull returns null if the flow completes without emitting. The result reflects only
     * the repository's first value, not later changes.
     */
    suspend fun getCourseById(courseId: String): Course? =
        courseRepository.getCourseById(courseId).firstOrNull()

    suspend fun getCourseById(courseId: String, onResult: (Course?) -> Unit) {
        onResult(getCourseById(courseId))
    }

    /**
     * first throws NoSuchElementException if the flow ends without emitting, which fails the
     * calling coroutine.
     */
    suspend fun getSchedules(courseId: String): List<Schedule> =
        scheduleRepository.getSchedulesByCourseId(courseId).first()

    suspend fun getSchedulesByCourseId(courseId: String, onResult: (List<Schedule>) -> Unit) {
        onResult(getSchedules(courseId))
    }

    fun updateHeaderImage(courseId: String, bitmap: ImageBitmap) {
        viewModelScope.launch {
            // When saveImage returns null the course is left unchanged. The stored name looks like
            // header_c1_<millis>.png.
            saveImage("header_$courseId", bitmap)?.let { courseRepository.updateHeaderImage(courseId, it) }
        }
    }

    fun updateProfileImage(courseId: String, bitmap: ImageBitmap) {
        viewModelScope.launch {
            saveImage("profile_$courseId", bitmap)?.let { courseRepository.updateProfileImage(courseId, it) }
        }
    }

    fun removeHeaderImage(courseId: String, setBitmap: () -> Unit) {
        viewModelScope.launch {
            // setBitmap runs only after the repository call has finished, on the view model scope.
            courseRepository.removeHeaderImage(courseId)
            setBitmap()
        }
    }

    /**
     * Saves a new course with its schedules (when synced) and a class reminder for each of their
     * days, then calls onDone.
     */
    fun createCourse(course: Course, schedules: List<Schedule>, profileImage: ImageBitmap?, onDone: () -> Unit) {
        viewModelScope.launch {
            // A null image or a failed save keeps the course's existing profileImagePath.
            val saved = profileImage?.let { bitmap -> saveImage("profile_${course.courseId}", bitmap) }
            courseRepository.insert(if (saved != null) course.copy(profileImagePath = saved) else course)
            // Every row gets this course's id, whatever it held before. When isSched is false the
            // rows are dropped and no reminders are set, but onDone still runs.
            val rows = schedules.map { it.copy(courseId = course.courseId) }
            if (course.isSched) {
                scheduleRepository.insert(rows)
                setClassReminders(context, rows, course.courseName)
            }
            onDone()
        }
    }

    /**
     * Saves the edited course and replaces its schedules with the given rows (none when the course
     * is not synced), moving the class reminders with them.
     */
    fun updateCourse(course: Course, schedules: List<Schedule>, profileImage: ImageBitmap?, onDone: () -> Unit) {
        viewModelScope.launch {
            val saved = profileImage?.let { bitmap -> saveImage("profile_${course.courseId}", bitmap) }
            courseRepository.update(if (saved != null) course.copy(profileImagePath = saved) else course)
            // Old schedules are read and their reminders cancelled before the rows are deleted, so
            // no reminder outlives its row. The new rows are inserted, and reminders set, only for
            // a synced course, so turning sync off leaves no rows and no reminders.
            val old = getSchedules(course.courseId)
            cancelClassReminders(context, old)
            old.forEach { scheduleRepository.delete(it) }
            if (course.isSched) {
                val rows = schedules.map { it.copy(courseId = course.courseId) }
                scheduleRepository.insert(rows)
                setClassReminders(context, rows, course.courseName)
            }
            onDone()
        }
    }

    // A new file name per save, so image loaders caching by path show the new picture.
    private fun saveImage(name: String, bitmap: ImageBitmap): String? {
        val bytes = ByteArrayOutputStream().also {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // saveFile's result is returned as it is, and callers treat null as no image saved.
        return fileDatabase.saveFile("${name}_${System.currentTimeMillis()}.png", bytes)
    }
}
