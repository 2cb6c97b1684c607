/*
 * Room entity for a titled URL saved under a course; the row is deleted along with its course.
 */
package com.renvebex.folderly.backend.models

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(
    tableName = "links",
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
 * id defaults to a random UUID string, so callers can omit it and pass only courseId, title and
 * url.
 */
data class Link(
    @PrimaryKey
    val id: String = UUID.randomUUID().toString(),
    val courseId: String, // FK
    val title: String,
    val url: String
)
