package com.renvebex.folderly.widgets.todo

import android.content.Context
import com.renvebex.folderly.backend.models.ToDo
import com.renvebex.folderly.notifications.ScheduleNotification
import com.renvebex.folderly.repository.ToDoRepository
import com.renvebex.folderly.repository.UserRepository
import com.renvebex.folderly.widgets.todoStat.big.TodoBigStatWidgetProvider
import com.renvebex.folderly.widgets.todoStat.small.TodoSmallStatWidgetProvider
import java.time.LocalDateTime
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.withContext

class TodoWidgetViewModel @Inject constructor(
    private val userRepository: UserRepository,
    val todoRepository: ToDoRepository,
    private val scheduleNotification: ScheduleNotification
) {
    suspend fun fetchUserTodosForWidget(): List<ToDo> {
        val user = withContext(Dispatchers.IO) { userRepository.getUser() } ?: return emptyList()
        val allItems = withContext(Dispatchers.IO) {
            // Only the flow's first emission is taken, giving a one-time snapshot; a flow that
            // ends without emitting yields an empty list.
            todoRepository.getTodosByUserId(user.userId).firstOrNull() ?: emptyList()
        }
        val now = LocalDateTime.now()
        val nonArchived = allItems.filter { !it.todo.isArchived }
        // Todos whose deadline has already passed are listed first
        val (missed, active) = nonArchived.partition {
            // Missed needs hasDeadline plus a non-null deadline before now; partition keeps the
            // original order within each group.
            it.todo.hasDeadline && it.todo.deadlineDate?.isBefore(now) == true
        }
        return missed.map { it.todo } + active.map { it.todo }
    }

    suspend fun archiveTodoById(context: Context, todoId: String) {
        // An unknown id returns early, so no widget refresh or notification cancellation happens.
        val todo = withContext(Dispatchers.IO) { todoRepository.getTodoById(todoId) } ?: return
        val updated = todo.copy(dateCompleted = LocalDateTime.now(), isArchived = true)
        withContext(Dispatchers.IO){
            todoRepository.update(updated)
        }
        // The widget refreshes run only after the IO update has finished, so they follow the saved
        // change.
        TodoSmallStatWidgetProvider.updateWidget(context)
        TodoBigStatWidgetProvider.updateWidget(context)
        scheduleNotification.cancelScheduledNotification(context, todoId)
    }
}
