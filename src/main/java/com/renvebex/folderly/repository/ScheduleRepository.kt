package com.renvebex.folderly.repository

import com.renvebex.folderly.backend.dao.ScheduleDao
import com.renvebex.folderly.backend.models.Schedule
import com.renvebex.folderly.backend.models.ScheduleWithCourse
import kotlinx.coroutines.flow.Flow

class ScheduleRepository(private val scheduleDao: ScheduleDao) {
    fun getSchedulesWithCourseByUserId(userId: String): Flow<List<ScheduleWithCourse>> =
        scheduleDao.getSchedulesWithCourseByUserId(userId)

    fun getSchedulesByCourseId(courseId: String): Flow<List<Schedule>> =
        scheduleDao.getSchedulesByCourseId(courseId)

    suspend fun getScheduleById(scheduleId: String): Schedule? = scheduleDao.getScheduleById(scheduleId)

    suspend fun insert(schedules: List<Schedule>) = scheduleDao.insert(schedules)

    suspend fun update(schedule: Schedule) = scheduleDao.update(schedule)

    suspend fun delete(schedule: Schedule) = scheduleDao.delete(schedule)

    suspend fun deleteById(scheduleId: String) = scheduleDao.deleteById(scheduleId)
}
