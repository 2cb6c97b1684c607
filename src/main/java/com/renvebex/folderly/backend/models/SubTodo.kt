package com.renvebex.folderly.backend.models

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(
    tableName = "sub_todos",
    foreignKeys = [
        ForeignKey(
            entity = ToDo::class,
            parentColumns = ["todoId"],
            childColumns = ["todoId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index("todoId")]
)
/**
 * Each new item gets its own random UUID string as key unless one is passed, and starts unchecked.
 */
data class SubTodo (
    @PrimaryKey
    val subTodoId: String = UUID.randomUUID().toString(),
    val todoId: String, //FK
    val description: String,
    val isChecked: Boolean = false,
)
