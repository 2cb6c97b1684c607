/*
 * Decides what the iPod widget shows and when it next needs refreshing. It reads the current
 * user's timed schedules, keeps those on today's weekday and picks a running class, or else the
 * next one today. When neither exists, it searches up to seven days ahead for the earliest start.
 * All times use the device's local date, clock and zone.
 */
package com.renvebex.folderly.widgets.ipod

import com.renvebex.folderly.backend.models.ScheduleWithCourse
import com.renvebex.folderly.repository.ScheduleRepository
import com.renvebex.folderly.repository.UserRepository
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.TextStyle
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.withContext

/**
 * Supplies the iPod widget with the class running now, or else the next one today.
 */
class IpodWidgetViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val scheduleRepository: ScheduleRepository
) {
    /**
     * The class shown and the epoch millis of the next boundary (its end when running, its start
     * when upcoming) at which the widget refreshes. With no class left today the class fields are
     * null and the boundary is the start of the next day's first class.
     */
    data class IpodData(
        val name: String?,
        val instructor: String?,
        val room: String?,
        val startTime: LocalTime?,
        val endTime: LocalTime?,
        val profileImagePath: String?,
        val borderColor: Int?,
        val nextScheduleEpoch: Long?
    )

    /**
     * Returns null when there is no user; otherwise it always returns data, with class fields set
     * or empty.
     */
    suspend fun getIpodData(): IpodData? = withContext(Dispatchers.IO) {
        val user = userRepository.getUser() ?: return@withContext null
        /**
         * An emitted null list counts as empty, and rows missing either time are dropped, which
         * makes the !! below non-null.
         */
        val schedules = scheduleRepository.getSchedulesWithCourseByUserId(user.userId).firstOrNull().orEmpty()
            .filter { it.timeStart != null && it.timeEnd != null }
        val today = LocalDate.now()
        val now = LocalTime.now()
        val todays = schedules.filter { it.isOn(today) }.sortedBy { it.timeStart }

        /**
         * Start inclusive and end exclusive: at 10:30 a 9:00–10:30 class is over, and a 10:30
         * class is found by the next-class check instead.
         */
        val current = todays.firstOrNull { !now.isBefore(it.timeStart) && now.isBefore(it.timeEnd) }
        if (current != null) return@withContext current.toIpodData(epochOf(today, current.timeEnd!!))
        /**
         * todays is sorted by start, so this is the soonest class still to come today.
         */
        val next = todays.firstOrNull { now.isBefore(it.timeStart) }
        if (next != null) return@withContext next.toIpodData(epochOf(today, next.timeStart!!))

        /**
         * Day 7 is the same weekday next week, so a class held only today that is already over
         * still gives a refresh time. With no schedules at all nextStart is null.
         */
        val nextStart = (1..7).asSequence()
            .map { today.plusDays(it.toLong()) }
            .mapNotNull { day -> schedules.filter { it.isOn(day) }.minOfOrNull { it.timeStart!! }?.let { epochOf(day, it) } }
            .firstOrNull()
        IpodData(null, null, null, null, null, null, null, nextStart)
    }

    // Days are stored as "Mon", "Tue", ... (case and length may vary).
    private fun ScheduleWithCourse.isOn(day: LocalDate): Boolean {
        // SHORT with Locale.ENGLISH gives "Mon", "Tue" and so on whatever the device language, and
        // the first three letters of each stored day are compared without case.
        val name = day.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.ENGLISH)
        return listOfDays.any { it.take(3).equals(name, ignoreCase = true) }
    }

    private fun ScheduleWithCourse.toIpodData(nextScheduleEpoch: Long) = IpodData(
        name = courseName,
        instructor = instructor,
        room = roomLocation,
        startTime = timeStart,
        endTime = timeEnd,
        profileImagePath = profileImagePath,
        borderColor = selectedColor,
        nextScheduleEpoch = nextScheduleEpoch
    )

    /**
     * The wall-clock time is read in the system zone, so the epoch follows the device's time zone.
     */
    private fun epochOf(day: LocalDate, time: LocalTime): Long =
        LocalDateTime.of(day, time).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
}
