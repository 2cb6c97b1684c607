/*
 * Room entity for a study set that belongs to one course, with its id and creation time filled in
 * when the object is built unless passed in.
 */
package com.renvebex.folderly.backend.models

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import java.time.LocalDateTime
import java.util.UUID

/**
 * Deleting the parent course also deletes its study sets, and the courseId index serves those
 * per-course lookups.
 */
@Entity(
    tableName = "study_sets",
    foreignKeys = [
        ForeignKey(
            entity = Course::class,
            parentColumns = arrayOf("courseId"),
            childColumns = arrayOf("courseId"),
            onDelete = ForeignKey.CASCADE,
        )
    ],
    indices = [Index("courseId")]
)
data class StudySet (
    @PrimaryKey
    val studySetId: String = UUID.randomUUID().toString(),

    val courseId: String, // FK
    val term: String, // e.g Summer Semester 25

    val dateCreated: LocalDateTime = LocalDateTime.now()
)
