package com.renvebex.folderly.repository

import com.renvebex.folderly.backend.dao.CourseDao
import com.renvebex.folderly.backend.models.Course
import kotlinx.coroutines.flow.Flow

class CourseRepository(private val courseDao: CourseDao) {
    fun getActiveCourses(userId: String): Flow<List<Course>> = courseDao.getActiveCourses(userId)

    fun getArchivedCourses(userId: String): Flow<List<Course>> = courseDao.getArchivedCourses(userId)

    fun getCourseById(courseId: String): Flow<Course?> = courseDao.getCourseById(courseId)

    suspend fun insert(course: Course) = courseDao.insert(course)

    suspend fun update(course: Course) = courseDao.update(course)

    suspend fun archiveCourses(courseIds: Set<String>) = courseDao.setArchived(courseIds.toList(), true)

    suspend fun unarchiveCourses(courseIds: Set<String>) = courseDao.setArchived(courseIds.toList(), false)

    // Their schedules, to-dos, links, files and study sets go with them (foreign-key cascade).
    suspend fun deleteCourses(courseIds: Set<String>) = courseDao.deleteCourses(courseIds.toList())

    suspend fun updateHeaderImage(courseId: String, path: String) =
        courseDao.updateHeaderImagePath(courseId, path)

    suspend fun updateProfileImage(courseId: String, path: String) =
        courseDao.updateProfileImagePath(courseId, path)

    suspend fun removeHeaderImage(courseId: String) = courseDao.updateHeaderImagePath(courseId, "")
}
