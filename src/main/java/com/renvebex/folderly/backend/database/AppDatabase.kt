package com.renvebex.folderly.backend.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.renvebex.folderly.backend.dao.CourseDao
import com.renvebex.folderly.backend.dao.FileDao
import com.renvebex.folderly.backend.dao.LinkDao
import com.renvebex.folderly.backend.dao.ScheduleDao
import com.renvebex.folderly.backend.dao.StudySetDao
import com.renvebex.folderly.backend.dao.SubTodoDao
import com.renvebex.folderly.backend.dao.ToDoDao
import com.renvebex.folderly.backend.dao.UserDao
import com.renvebex.folderly.backend.models.Category
import com.renvebex.folderly.backend.models.Course
import com.renvebex.folderly.backend.models.File
import com.renvebex.folderly.backend.models.FlashCard
import com.renvebex.folderly.backend.models.Link
import com.renvebex.folderly.backend.models.Schedule
import com.renvebex.folderly.backend.models.StudySet
import com.renvebex.folderly.backend.models.SubTodo
import com.renvebex.folderly.backend.models.ToDo
import com.renvebex.folderly.backend.models.User

/**
 * Raising version needs a matching step in Migrations for existing installs; exportSchema = false
 * writes no schema file.
 */
@Database(
    entities = [
        User::class,
        Course::class,
        Schedule::class,
        Category::class,
        ToDo::class,
        SubTodo::class,
        Link::class,
        File::class,
        StudySet::class,
        FlashCard::class,
    ],
    version = 4,
    exportSchema = false
)
/**
 * These converters apply to every entity and DAO in this database.
 */
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun userDao(): UserDao
    abstract fun todoDao(): ToDoDao
    abstract fun subTodoDao(): SubTodoDao
    abstract fun courseDao(): CourseDao
    abstract fun scheduleDao(): ScheduleDao
    abstract fun linkDao(): LinkDao
    abstract fun fileDao(): FileDao
    abstract fun studysetDao(): StudySetDao
}
