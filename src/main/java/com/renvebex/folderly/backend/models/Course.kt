package com.renvebex.folderly.backend.models

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.time.LocalDateTime
import java.util.UUID

/**
 * Equality covers the generated courseId and dateCreated, so courses built separately from the
 * same details compare unequal; copy() keeps both values.
 */
@Entity(tableName = "courses")
data class Course(
    @PrimaryKey
    val courseId: String = UUID.randomUUID().toString(), // ✅ Auto-generate unique ID
    val userId: String,                 // ✅ User who owns the course
    val isArchived: Boolean,            // ✅ Archived status
    val isSched: Boolean,
    val isCourse: Boolean,
    val courseName: String,             // ✅ Course Name
    val instructor: String,             // ✅ Instructor Name
    val roomLocation: String,           // ✅ Location
    val selectedColor: Int,             // ✅ Course Color
    val headerImagePath: String,        // ✅ Header Image Path
    val profileImagePath: String,       // ✅ Profile Image Path
    val dateCreated: LocalDateTime = LocalDateTime.now() // ✅ Timestamp
)
