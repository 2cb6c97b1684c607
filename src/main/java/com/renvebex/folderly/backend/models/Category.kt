package com.renvebex.folderly.backend.models

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.time.LocalDateTime
import java.util.UUID

/**
 * Each instance built without an ID or date gets fresh ones.
 */
@Entity(tableName = "categories")
data class Category(
    @PrimaryKey
    val categoryId: String = UUID.randomUUID().toString(), // ✅ Auto-generate unique ID
    val userId: String,                  // ✅ User who owns the category
    val name: String,                    // ✅ Category Name
    val dateCreated: LocalDateTime = LocalDateTime.now() // ✅ Timestamp
)
