/*
 * Room queries for the courses table; the list queries return Flows that emit again whenever the
 * table changes. Rows with isCourse = 0 appear in neither the active nor the archived list, though
 * getCourseById still returns them.
 */
package com.renvebex.folderly.backend.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.renvebex.folderly.backend.models.Course
import kotlinx.coroutines.flow.Flow

@Dao
interface CourseDao {
    @Query("SELECT * FROM courses WHERE userId = :userId AND isArchived = 0 AND isCourse = 1")
    fun getActiveCourses(userId: String): Flow<List<Course>>

    @Query("SELECT * FROM courses WHERE userId = :userId AND isArchived = 1 AND isCourse = 1")
    fun getArchivedCourses(userId: String): Flow<List<Course>>

    /**
     * Emits null while no row has this id and emits again once one appears.
     */
    @Query("SELECT * FROM courses WHERE courseId = :courseId")
    fun getCourseById(courseId: String): Flow<Course?>

    @Insert
    suspend fun insert(course: Course)

    @Update
    suspend fun update(course: Course)

    /**
     * Archives or restores many courses in one statement; an empty id list matches no rows.
     */
    @Query("UPDATE courses SET isArchived = :isArchived WHERE courseId IN (:courseIds)")
    suspend fun setArchived(courseIds: List<String>, isArchived: Boolean)

    /**
     * Rows that reference a course with ON DELETE CASCADE, such as its schedules, to-dos, links,
     * files and study sets, are removed along with it.
     */
    @Query("DELETE FROM courses WHERE courseId IN (:courseIds)")
    suspend fun deleteCourses(courseIds: List<String>)

    @Query("UPDATE courses SET headerImagePath = :path WHERE courseId = :courseId")
    suspend fun updateHeaderImagePath(courseId: String, path: String)

    @Query("UPDATE courses SET profileImagePath = :path WHERE courseId = :courseId")
    suspend fun updateProfileImagePath(courseId: String, path: String)

    @Query("DELETE FROM courses")
    suspend fun deleteAll()
}
