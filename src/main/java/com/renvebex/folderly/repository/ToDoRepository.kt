package com.renvebex.folderly.repository

import com.renvebex.folderly.backend.dao.SubTodoDao
import com.renvebex.folderly.backend.dao.ToDoDao
import com.renvebex.folderly.backend.models.Category
import com.renvebex.folderly.backend.models.SubTodo
import com.renvebex.folderly.backend.models.ToDo
import com.renvebex.folderly.backend.models.ToDoWithSubTodos
import kotlinx.coroutines.flow.Flow

class ToDoRepository(private val toDoDao: ToDoDao, private val subTodoDao: SubTodoDao) {
    fun getTodosByUserId(userId: String): Flow<List<ToDoWithSubTodos>> = toDoDao.getTodosByUserId(userId)

    fun getTodosByCourseId(courseId: String): Flow<List<ToDoWithSubTodos>> =
        toDoDao.getTodosByCourseId(courseId)

    suspend fun getTodoById(todoId: String): ToDo? = toDoDao.getTodoById(todoId)

    suspend fun insert(todo: ToDo) = toDoDao.insert(todo)

    suspend fun update(todo: ToDo) = toDoDao.update(todo)

    suspend fun delete(todo: ToDo) = toDoDao.delete(todo)

    fun getCategoriesByUserId(userId: String): Flow<List<Category>> =
        toDoDao.getCategoriesByUserId(userId)

    suspend fun insertOrUpdateCategory(category: Category) = toDoDao.insertOrUpdateCategory(category)

    suspend fun updateCategoryName(categoryId: String, name: String) =
        toDoDao.updateCategoryName(categoryId, name)

    suspend fun getCategoryById(categoryId: String): Category? = toDoDao.getCategoryById(categoryId)

    suspend fun deleteCategory(category: Category) = toDoDao.deleteCategory(category)

    suspend fun insertSubTodos(subTodos: List<SubTodo>) = subTodoDao.insertSubTodos(subTodos)

    suspend fun updateSubTodo(subTodo: SubTodo) = subTodoDao.updateSubTodo(subTodo)

    suspend fun deleteSubTodo(subTodo: SubTodo) = subTodoDao.deleteSubTodo(subTodo)

    fun getSubTodosByTodoId(todoId: String): Flow<List<SubTodo>> = subTodoDao.getSubTodosByTodoId(todoId)

    suspend fun getSubTodoById(subTodoId: String): SubTodo? = subTodoDao.getSubTodoById(subTodoId)
}
