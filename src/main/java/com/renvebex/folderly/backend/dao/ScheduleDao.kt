/*
 * Room access to class meeting times, either alone per course or joined with their course into a
 * user-wide timetable.
 */
package com.renvebex.folderly.backend.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.renvebex.folderly.backend.models.Schedule
import com.renvebex.folderly.backend.models.ScheduleWithCourse
import kotlinx.coroutines.flow.Flow

@Dao
interface ScheduleDao {
    /**
     * Columns are listed by name so each maps onto a ScheduleWithCourse field; the inner join
     * drops schedules whose course is missing, and the Flow re-emits when either table changes.
     */
    @Query(
        "SELECT s.scheduleId, s.courseId, s.listOfDays, c.isSched, s.timeStart, s.timeEnd, " +
            "c.courseName, c.instructor, c.roomLocation, c.selectedColor, c.headerImagePath, " +
            "c.profileImagePath FROM schedules s INNER JOIN courses c ON s.courseId = c.courseId " +
            "WHERE c.userId = :userId"
    )
    fun getSchedulesWithCourseByUserId(userId: String): Flow<List<ScheduleWithCourse>>

    @Query("SELECT * FROM schedules WHERE courseId = :courseId")
    fun getSchedulesByCourseId(courseId: String): Flow<List<Schedule>>

    /**
     * A one-shot read, unlike the Flow queries; returns null for an unknown id.
     */
    @Query("SELECT * FROM schedules WHERE scheduleId = :scheduleId")
    suspend fun getScheduleById(scheduleId: String): Schedule?

    @Insert
    suspend fun insert(schedules: List<Schedule>)

    @Update
    suspend fun update(schedule: Schedule)

    @Delete
    suspend fun delete(schedule: Schedule)

    /**
     * Deletes by id without loading the row first, whereas delete needs the whole Schedule.
     */
    @Query("DELETE FROM schedules WHERE scheduleId = :scheduleId")
    suspend fun deleteById(scheduleId: String)

    @Query("DELETE FROM schedules")
    suspend fun deleteAll()
}
