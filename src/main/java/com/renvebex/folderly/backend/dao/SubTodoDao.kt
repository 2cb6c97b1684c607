/*
 * Room access to the checklist items under a to-do, watched per parent to-do or read once by id.
 */
package com.renvebex.folderly.backend.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.renvebex.folderly.backend.models.SubTodo
import kotlinx.coroutines.flow.Flow

@Dao
interface SubTodoDao {
    /**
     * Inserts every item together; a repeated subTodoId aborts the call.
     */
    @Insert
    suspend fun insertSubTodos(subTodos: List<SubTodo>)

    @Update
    suspend fun updateSubTodo(subTodo: SubTodo)

    @Delete
    suspend fun deleteSubTodo(subTodo: SubTodo)

    @Query("SELECT * FROM sub_todos WHERE todoId = :todoId")
    fun getSubTodosByTodoId(todoId: String): Flow<List<SubTodo>>

    @Query("SELECT * FROM sub_todos WHERE subTodoId = :subTodoId")
    suspend fun getSubTodoById(subTodoId: String): SubTodo?
}
