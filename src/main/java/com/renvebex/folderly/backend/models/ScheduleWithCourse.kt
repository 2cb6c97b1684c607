package com.renvebex.folderly.backend.models

import java.time.LocalTime

/**
 * A schedule row joined with the course it belongs to (ScheduleDao.getSchedulesWithCourseByUserId).
 */
data class ScheduleWithCourse(
    val scheduleId: String,
    val courseId: String,
    val listOfDays: Set<String>,
    val isSched: Boolean,
    val timeStart: LocalTime?,
    val timeEnd: LocalTime?,
    val courseName: String,
    val instructor: String,
    val roomLocation: String,
    val selectedColor: Int,
    val headerImagePath: String,
    val profileImagePath: String
)
