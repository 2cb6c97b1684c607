/*
 * Room row tying a file path to its owning Course; fileId and dateCreated default to a new UUID
 * and the current time.
 */
package com.renvebex.folderly.backend.models

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import java.time.LocalDateTime
import java.util.UUID

/**
 * Deleting a course cascades to its files; indexing courseId speeds that lookup.
 */
@Entity(
    tableName = "files",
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
data class File(
    @PrimaryKey
    val fileId: String = UUID.randomUUID().toString(),
    val courseId: String,
    val filePath: String,
    val dateCreated: LocalDateTime = LocalDateTime.now()
)
