package com.renvebex.folderly.widgets.todoStat

import android.content.Context
import android.util.Log
import com.renvebex.folderly.backend.models.ToDoWithSubTodos
import com.renvebex.folderly.notifications.ScheduleNotification
import com.renvebex.folderly.repository.ToDoRepository
import com.renvebex.folderly.repository.UserRepository
import java.time.LocalDateTime
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.withContext

class TodoStatWidgetViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val todoRepository: ToDoRepository,
    private val scheduleNotification: ScheduleNotification
) {
    suspend fun fetchAllActiveTodos(): List<ToDoWithSubTodos> {
        Log.d("TodoStatWidget", "Fetching Todos")
        val user = withContext(Dispatchers.IO) { userRepository.getUser() } ?: return emptyList()
        val allTodos = withContext(Dispatchers.IO) {
            // Only the flow's first emission is taken; a flow that completes without emitting
            // yields an empty list.
            todoRepository.getTodosByUserId(user.userId).firstOrNull() ?: emptyList()
        }
        return allTodos.filter { !it.todo.isArchived }.filter { it.subTodos.isNotEmpty() }
    }

    suspend fun updateSubTodo(subTodoId: String, isDone: Boolean) {
        withContext(Dispatchers.IO) {
            // An unknown id returns without writing anything.
            val subTodo = todoRepository.getSubTodoById(subTodoId) ?: return@withContext
            val updated = subTodo.copy(isChecked = isDone)
            todoRepository.updateSubTodo(updated)
        }
    }

    suspend fun archiveTodoById(context: Context, todoId: String) {
        val todo = withContext(Dispatchers.IO) { todoRepository.getTodoById(todoId) } ?: return
        val updatedTodo = todo.copy(
            dateCompleted = LocalDateTime.now(),
            isArchived = true
        )
        withContext(Dispatchers.IO) { todoRepository.update(updatedTodo) }
        scheduleNotification.cancelScheduledNotification(context, todoId)
    }

}
