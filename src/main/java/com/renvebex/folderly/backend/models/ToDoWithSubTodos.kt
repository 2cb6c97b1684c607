package com.renvebex.folderly.backend.models

import androidx.room.Embedded
import androidx.room.Relation

data class ToDoWithSubTodos (
    @Embedded val todo: ToDo,
    @Relation(parentColumn = "todoId", entityColumn = "todoId")
    val subTodos: List<SubTodo>
)
