/*
 * Room entity for one weekly meeting of a course: the days it repeats on and optional start and
 * end times.
 */
package com.renvebex.folderly.backend.models

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import java.io.Serializable
import java.time.LocalTime
import java.util.UUID

@Entity(
    tableName = "schedules",
    foreignKeys = [
        ForeignKey(
            entity = Course::class,
            parentColumns = ["courseId"],
            childColumns = ["courseId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index("courseId")]
)
/**
 * Serializable lets a whole Schedule go where Java serialization is needed; listOfDays is stored
 * as one comma-separated column through Converters.
 */
data class Schedule(
    @PrimaryKey
    val scheduleId: String = UUID.randomUUID().toString(),
    val courseId: String, // FK
    val listOfDays: Set<String>, // "Mon", "Tue", ...
    val timeStart: LocalTime?,
    val timeEnd: LocalTime?
) : Serializable
