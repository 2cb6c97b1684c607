/*
 * Room entity for a user's to-do, which can hang off a course and a category. Deadline, completion
 * and daily reminder fields describe its schedule.
 */
package com.renvebex.folderly.backend.models

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import java.time.LocalDateTime
import java.time.LocalTime
import java.util.UUID

/**
 * Deleting either parent deletes the to-do; a null courseId or categoryId is not checked against
 * its parent table, so a to-do may have neither.
 */
@Entity(
    tableName = "todos",
    foreignKeys = [
        ForeignKey(
            entity = Course::class,
            parentColumns = ["courseId"],
            childColumns = ["courseId"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Category::class,
            parentColumns = ["categoryId"],
            childColumns = ["categoryId"],
            onDelete = ForeignKey.CASCADE,
        )
    ],
    indices = [Index("courseId"), Index("categoryId")]
)

/**
 * hasDeadline is derived only when not passed: deadlineDate = null gives false, any date gives
 * true.
 */
data class ToDo (
    @PrimaryKey
    val todoId: String = UUID.randomUUID().toString(),

    val userId: String,

    val name: String,
    val label: String,
    val emoji: String,
    val labelType: LabelType,

    val courseId: String? = null, // // FK
    val categoryId: String? = null, // // FK

    val deadlineDate: LocalDateTime?,
    val dateCompleted: LocalDateTime? = null,
    val dateCreated: LocalDateTime = LocalDateTime.now(),
    val isArchived: Boolean,
    val hasDeadline: Boolean = (deadlineDate != null),

    val description: String? = null,

    val remindDailyUntilDeadline: Boolean = false,
    val dailyReminderTime: LocalTime? = null,
)
