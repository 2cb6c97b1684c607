package com.renvebex.folderly.backend.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import androidx.room.Upsert
import com.renvebex.folderly.backend.models.Category
import com.renvebex.folderly.backend.models.ToDo
import com.renvebex.folderly.backend.models.ToDoWithSubTodos
import kotlinx.coroutines.flow.Flow

/**
 * Also holds the category queries, as categories only exist to label to-dos.
 */
@Dao
interface ToDoDao {
    // Archived rows are included; callers split active, missed and archived themselves.
    @Transaction
    @Query("SELECT * FROM todos WHERE userId = :userId")
    fun getTodosByUserId(userId: String): Flow<List<ToDoWithSubTodos>>

    /**
     * The same relation load as the user query, limited to one course; to-dos with a null courseId
     * never match.
     */
    @Transaction
    @Query("SELECT * FROM todos WHERE courseId = :courseId")
    fun getTodosByCourseId(courseId: String): Flow<List<ToDoWithSubTodos>>

    @Query("SELECT * FROM todos WHERE todoId = :todoId")
    suspend fun getTodoById(todoId: String): ToDo?

    @Insert
    suspend fun insert(todo: ToDo)

    @Update
    suspend fun update(todo: ToDo)

    @Delete
    suspend fun delete(todo: ToDo)

    @Query("DELETE FROM todos")
    suspend fun deleteAll()

    @Query("SELECT * FROM categories WHERE userId = :userId")
    fun getCategoriesByUserId(userId: String): Flow<List<Category>>

    // Upsert updates an existing row in place; a REPLACE would delete it first and cascade to its
    // to-dos.
    @Upsert
    suspend fun insertOrUpdateCategory(category: Category)

    @Query("UPDATE categories SET name = :name WHERE categoryId = :categoryId")
    suspend fun renameCategory(categoryId: String, name: String)

    /**
     * Only to-dos whose categoryId matches change; those with a null categoryId keep their label.
     */
    @Query("UPDATE todos SET label = :name WHERE categoryId = :categoryId")
    suspend fun renameTodoLabels(categoryId: String, name: String)

    // The to-dos keep their label's name beside categoryId, so both are renamed together.
    @Transaction
    suspend fun updateCategoryName(categoryId: String, name: String) {
        // Both updates run in one transaction, so observers never see the category renamed while
        // its to-dos still show the old label.
        renameCategory(categoryId, name)
        renameTodoLabels(categoryId, name)
    }

    @Query("SELECT * FROM categories WHERE categoryId = :categoryId")
    suspend fun getCategoryById(categoryId: String): Category?

    @Delete
    suspend fun deleteCategory(category: Category)
}
