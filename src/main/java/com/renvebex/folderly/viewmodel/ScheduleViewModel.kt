/*
 * Loads a user's class schedules, arranges them into a weekly grid and checks edited rows for
 * conflicts. getSchedulesByUserId keeps collecting the repository flow, storing the raw list for
 * overlap checks and a per-day grid for display. The current and next class are read from that
 * grid, so they are empty until the first emission. The file-level helpers normalise day names and
 * pair each schedule row with one weekly reminder per day. Deleting a row also cancels its
 * reminders and may remove an emptied schedule-only entry.
 */
package com.renvebex.folderly.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvebex.folderly.backend.models.Schedule
import com.renvebex.folderly.backend.models.ScheduleWithCourse
import com.renvebex.folderly.functions.hasIntervalError
import com.renvebex.folderly.functions.hasIsAfterError
import com.renvebex.folderly.notifications.ScheduleNotification
import com.renvebex.folderly.repository.CourseRepository
import com.renvebex.folderly.repository.ScheduleRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.LocalDateTime
import java.time.LocalTime
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

@HiltViewModel
class ScheduleViewModel @Inject constructor(
    private val scheduleRepository: ScheduleRepository,
    private val courseRepository: CourseRepository,
    @ApplicationContext private val context: Context
) : ViewModel() {

    // Day name ("Mon".."Sun") to that day's classes in start order, with "gap" fillers before each
    // class so every column starts at the week's earliest class.
    private val _schedules = MutableStateFlow<Map<String, List<ScheduleWithCourse>>>(emptyMap())
    /**
     * Read-only view of the per-day grid; the UI can only read it.
     */
    val schedules: StateFlow<Map<String, List<ScheduleWithCourse>>> = _schedules.asStateFlow()

    private val _isLoading = MutableStateFlow(true)
    /**
     * Stays true until the first list arrives from the repository, including an empty list.
     */
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * The last unarranged list, without gap fillers. hasOverlap compares against it, so it holds
     * only other courses' schedules once a user's schedules have loaded.
     */
    private var all = emptyList<ScheduleWithCourse>()
    private var job: Job? = null

    fun getSchedulesByUserId(userId: String) {
        // Cancelling the previous collection stops an earlier user's flow from overwriting the
        // grid after a switch.
        job?.cancel()
        job = viewModelScope.launch {
            scheduleRepository.getSchedulesWithCourseByUserId(userId).collect { list ->
                all = list
                // Rebuilt from the whole list on every emission, so removed schedules disappear
                // from the grid.
                _schedules.value = byDay(list)
                _isLoading.value = false
            }
        }
    }

    /**
     * Example: the earliest class of the week starts at 8:00, and Monday has 9:00–10:00 and
     * 11:00–12:00. Monday becomes gap 8:00–9:00, class, gap 10:00–11:00, class.
     */
    private fun byDay(list: List<ScheduleWithCourse>): Map<String, List<ScheduleWithCourse>> {
        val timed = list.filter { it.timeStart != null && it.timeEnd != null }
        // Untimed rows are skipped, and with no timed row at all the grid is empty.
        val weekStart = timed.minOfOrNull { it.timeStart!! } ?: return emptyMap()
        // A schedule on several days appears once under each dayKey, so "MON" and "Monday" group
        // together.
        return timed.flatMap { s -> s.listOfDays.map { dayKey(it) to s } }
            .groupBy({ it.first }, { it.second })
            .mapValues { (day, entries) ->
                var cursor = weekStart
                // cursor tracks the latest end seen so far. With overlapping classes, 9:00–11:00
                // then 10:00–10:30, no gap is added and the cursor stays at 11:00.
                entries.sortedBy { it.timeStart }.flatMap { s ->
                    val gap = if (s.timeStart!! > cursor) {
                        // The id takes the form "gap-Mon-08:00", which today() uses to drop
                        // fillers.
                        listOf(ScheduleWithCourse("gap-$day-$cursor", "", setOf(day), false, cursor, s.timeStart, "", "", "", 0, "", ""))
                    } else emptyList()
                    // maxOf keeps a short class nested inside a longer one from pulling the cursor
                    // back.
                    cursor = maxOf(cursor, s.timeEnd!!)
                    gap + s
                }
            }
    }

    /**
     * dayOfWeek.name is the upper-case English name, e.g. "MONDAY", which dayKey turns into "Mon"
     * to match the grid keys.
     */
    private fun today(now: LocalDateTime) =
        _schedules.value[dayKey(now.dayOfWeek.name)].orEmpty().filterNot { it.scheduleId.startsWith("gap") }

    /** The class running at now (start inclusive, end exclusive), if any. */
    fun getCurrentSchedule(now: LocalDateTime = LocalDateTime.now()): ScheduleWithCourse? =
        today(now).firstOrNull { !now.toLocalTime().isBefore(it.timeStart) && now.toLocalTime().isBefore(it.timeEnd) }

    /** Today's next class after now, if any. */
    fun getNextSchedule(now: LocalDateTime = LocalDateTime.now()): ScheduleWithCourse? =
        today(now).firstOrNull { it.timeStart!!.isAfter(now.toLocalTime()) }

    /**
     * True when a row shares a day and time with another row or with a loaded schedule of another
     * course (the course being edited is skipped).
     */
    fun hasOverlap(rows: List<Schedule>, courseId: String): Boolean {
        // Intervals are half-open, so 9:00–10:00 and 10:00–11:00 do not clash. A null time never
        // clashes, and days match after dayKey normalisation.
        fun clash(d1: Set<String>, s1: LocalTime?, e1: LocalTime?, d2: Set<String>, s2: LocalTime?, e2: LocalTime?) =
            s1 != null && e1 != null && s2 != null && e2 != null && s1 < e2 && s2 < e1 &&
                d1.any { a -> d2.any { dayKey(it) == dayKey(a) } }
        // Indices rather than equality exclude a row from comparing with itself, so two identical
        // rows still clash with each other.
        return rows.withIndex().any { (i, r) ->
            all.any { it.courseId != courseId && clash(r.listOfDays, r.timeStart, r.timeEnd, it.listOfDays, it.timeStart, it.timeEnd) } ||
                rows.withIndex().any { (j, o) -> j != i && clash(r.listOfDays, r.timeStart, r.timeEnd, o.listOfDays, o.timeStart, o.timeEnd) }
        }
    }

    /**
     * Sets the overlap dialog's three flags for the rows (end before start; shorter than 30
     * minutes; overlap) and returns true when any is set.
     */
    fun checkRows(
        rows: List<Schedule>,
        courseId: String,
        onOverlap: (Boolean) -> Unit,
        onInterval: (Boolean) -> Unit,
        onIsAfter: (Boolean) -> Unit
    ): Boolean {
        // Rows missing either time are left out of both time checks; clash ignores them as well.
        val timed = rows.filter { it.timeStart != null && it.timeEnd != null }
        val isAfter = timed.any { hasIsAfterError(it.timeStart!!, it.timeEnd!!) }
        // A row that already has the end-before-start error is not also counted as too short, so
        // it raises only one of the two flags.
        val interval = timed.any { !hasIsAfterError(it.timeStart!!, it.timeEnd!!) && hasIntervalError(it.timeStart, it.timeEnd) }
        val overlap = hasOverlap(rows, courseId)
        // All three callbacks are always called, so flags from an earlier check are cleared when
        // the rows are fixed.
        onOverlap(overlap)
        onInterval(interval)
        onIsAfter(isAfter)
        return overlap || interval || isAfter
    }

    /**
     * first() takes one snapshot of the rows instead of staying subscribed.
     */
    suspend fun getSchedulesByCourseId(courseId: String): List<Schedule> =
        scheduleRepository.getSchedulesByCourseId(courseId).first()

    /**
     * Deletes one schedule row and its reminders; a schedule-only entry (not a course) left with no
     * rows is deleted as well.
     */
    fun deleteSchedule(scheduleId: String, onDone: () -> Unit) {
        viewModelScope.launch {
            // An unknown id deletes nothing, but onDone still runs.
            scheduleRepository.getScheduleById(scheduleId)?.let { schedule ->
                cancelClassReminders(context, listOf(schedule))
                scheduleRepository.delete(schedule)
                // Rows are re-read after the delete, so an empty result means this row was the
                // entry's last.
                val course = courseRepository.getCourseById(schedule.courseId).firstOrNull()
                if (course != null && !course.isCourse && getSchedulesByCourseId(course.courseId).isEmpty()) {
                    courseRepository.deleteCourses(setOf(course.courseId))
                }
            }
            // Runs in viewModelScope after every write above has finished.
            onDone()
        }
    }
}

/**
 * Sun comes first so that indexOf + 1 gives Sun=1 through Sat=7, the numbering of
 * java.util.Calendar's day constants. A day string that matches no entry gives 0.
 */
private val weekDays = listOf("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat")

/** "MON", "mon" or "Monday" → "Mon". */
internal fun dayKey(day: String): String = day.take(3).lowercase().replaceFirstChar { it.uppercase() }

/** A weekly reminder 15 minutes before each day's class; the id is "<scheduleId>_<day>". */
internal fun setClassReminders(context: Context, schedules: List<Schedule>, title: String) {
    // Rows without a start time get no reminder; each remaining day gets its own id, so days can
    // be cancelled separately.
    schedules.forEach { s ->
        s.listOfDays.forEach { day ->
            s.timeStart?.let {
                ScheduleNotification().createScheduleNotification(
                    context, "${s.scheduleId}_${dayKey(day)}", title, weekDays.indexOf(dayKey(day)) + 1, it
                )
            }
        }
    }
}

/**
 * Builds the same "<scheduleId>_<day>" ids as setClassReminders, so each reminder set there is
 * matched here.
 */
internal fun cancelClassReminders(context: Context, schedules: List<Schedule>) {
    schedules.forEach { s ->
        s.listOfDays.forEach { ScheduleNotification().cancelScheduledNotification(context, "${s.scheduleId}_${dayKey(it)}") }
    }
}
