package com.renvebex.folderly.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvebex.folderly.backend.models.Category
import com.renvebex.folderly.backend.models.LabelType
import com.renvebex.folderly.backend.models.SubTodo
import com.renvebex.folderly.backend.models.ToDo
import com.renvebex.folderly.backend.models.ToDoWithSubTodos
import com.renvebex.folderly.notifications.ScheduleNotification
import com.renvebex.folderly.repository.CourseRepository
import com.renvebex.folderly.repository.ToDoRepository
import com.renvebex.folderly.repository.UserRepository
import com.renvebex.folderly.widgets.todo.ToDoWidgetProvider
import com.renvebex.folderly.widgets.todoStat.big.TodoBigStatWidgetProvider
import com.renvebex.folderly.widgets.todoStat.small.TodoSmallStatWidgetProvider
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.util.Calendar
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

@HiltViewModel
class ToDoViewModel @Inject constructor(
    private val repository: ToDoRepository,
    private val userRepository: UserRepository,
    private val courseRepository: CourseRepository,
    @ApplicationContext private val context: Context
) : ViewModel() {
    private val scheduleNotification = ScheduleNotification()

    /**
     * Each backing flow starts empty, so observers see an empty list until the matching loader's
     * first emission arrives.
     */
    private val _activeTodos = MutableStateFlow<List<ToDoWithSubTodos>>(emptyList())
    val activeTodos: StateFlow<List<ToDoWithSubTodos>> = _activeTodos.asStateFlow()

    private val _missedTodos = MutableStateFlow<List<ToDoWithSubTodos>>(emptyList())
    val missedTodos: StateFlow<List<ToDoWithSubTodos>> = _missedTodos.asStateFlow()

    private val _archivedTodos = MutableStateFlow<List<ToDoWithSubTodos>>(emptyList())
    val archivedTodos: StateFlow<List<ToDoWithSubTodos>> = _archivedTodos.asStateFlow()

    /**
     * The course-scoped lists are kept apart from the user lists, so loading a course screen does
     * not overwrite what the user-wide screen shows.
     */
    private val _courseActiveTodos = MutableStateFlow<List<ToDoWithSubTodos>>(emptyList())
    val courseActiveTodos: StateFlow<List<ToDoWithSubTodos>> = _courseActiveTodos.asStateFlow()

    private val _courseMissedTodos = MutableStateFlow<List<ToDoWithSubTodos>>(emptyList())
    val courseMissedTodos: StateFlow<List<ToDoWithSubTodos>> = _courseMissedTodos.asStateFlow()

    private val _courseArchivedTodos = MutableStateFlow<List<ToDoWithSubTodos>>(emptyList())
    val courseArchivedTodos: StateFlow<List<ToDoWithSubTodos>> = _courseArchivedTodos.asStateFlow()

    private val _categories = MutableStateFlow<List<Category>>(emptyList())
    val categories: StateFlow<List<Category>> = _categories.asStateFlow()

    private val _subTodos = MutableStateFlow<List<SubTodo>>(emptyList())
    val subTodos: StateFlow<List<SubTodo>> = _subTodos

    // The collectors of the last call; a new call cancels them, so an earlier id stops writing.
    private var userTodosJob: Job? = null
    private var courseTodosJob: Job? = null

    fun getUserTodos(userId: String) {
        userTodosJob?.cancel()
        userTodosJob = viewModelScope.launch {
            repository.getTodosByUserId(userId).collect { list ->
                val now = LocalDateTime.now()
                val archived = list.filter { it.todo.isArchived }
                val missed  = list.filter {
                    !it.todo.isArchived && it.todo.hasDeadline && it.todo.deadlineDate?.isBefore(now) == true
                }
                // Each membership check scans the archived and missed lists, so this step costs
                // roughly list size times the size of those two lists.
                val active = list.filter { it !in archived && it !in missed }
                _activeTodos.value   = active
                _missedTodos.value   = missed
                _archivedTodos.value = archived
            }
        }
    }

    /**
     * Uses the same archived, missed and active split as getUserTodos, but tracks its collector in
     * its own Job. A course reload therefore never cancels the user collector.
     */
    fun getCourseTodos(courseId: String) {
        courseTodosJob?.cancel()
        courseTodosJob = viewModelScope.launch {
            repository.getTodosByCourseId(courseId).collect { list ->
                val now = LocalDateTime.now()
                val archived = list.filter { it.todo.isArchived }
                val missed  = list.filter {
                    !it.todo.isArchived && it.todo.hasDeadline && it.todo.deadlineDate?.isBefore(now) == true
                }
                val active   = list.filter { it !in archived && it !in missed }
                _courseActiveTodos.value   = active
                _courseMissedTodos.value  = missed
                _courseArchivedTodos.value = archived
            }
        }
    }

    /**
     * If no user is stored, this returns without collecting, and categories keeps its previous
     * value. Otherwise, every later change to the user's categories is pushed into _categories
     * until the ViewModel is cleared.
     */
    fun getCategories() {
        viewModelScope.launch {
            val user = userRepository.getUser() ?: return@launch
            repository.getCategoriesByUserId(user.userId).collect { categories ->
                _categories.value = categories
            }
        }
    }

    /**
     * This does nothing when no user is stored. Only userId and name are set; every other Category
     * field comes from its constructor defaults.
     */
    fun addCategory(categoryName: String) {
        viewModelScope.launch {
            val user = userRepository.getUser() ?: return@launch
            val category = Category(userId = user.userId, name = categoryName)
            repository.insertOrUpdateCategory(category)
        }
    }

    /**
     * Passes the id and new name straight to the repository without first checking that the
     * category exists.
     */
    fun editCategoryById(categoryId: String, newCategoryName: String) {
        viewModelScope.launch {
            repository.updateCategoryName(categoryId, newCategoryName)
        }
    }

    /**
     * The category is looked up first because deleteCategory takes the entity; an unknown id leads
     * to no delete call.
     */
    fun deleteCategoryById(categoryId: String) {
        viewModelScope.launch {
            repository.getCategoryById(categoryId)
                ?.let { category -> repository.deleteCategory(category) }
        }
    }

    /**
     * This is a suspend function, so callers must run it from a coroutine; it returns null when no
     * category matches.
     */
    suspend fun getCategoryById(categoryId: String): Category? {
        return repository.getCategoryById(categoryId)
    }

    suspend fun getTodoById(todoId: String): ToDo? {
        val todo = repository.getTodoById(todoId) ?: return null
        val labelName = when {
            // Prefer the current course name; fall back to the stored `label` column.
            todo.labelType == LabelType.CLASS && todo.courseId != null ->
                courseRepository.getCourseById(todo.courseId).firstOrNull()?.courseName
                    ?: todo.label   // label column set at creation time
            todo.labelType == LabelType.PERSONAL && todo.categoryId != null ->
                repository.getCategoryById(todo.categoryId)?.name ?: todo.label
            else -> todo.label
        }
        // The relabelled copy is only returned to the caller; it is never written back, so the
        // stored label column keeps its creation-time value.
        return todo.copy(label = labelName)
    }

    fun createToDo(
        userId: String,
        name: String,
        selectedType: LabelType,
        personalLabel: String,
        selectedCourseName: String?,
        selectedCourseId: String?,
        hasDeadline: Boolean,
        selectedDate: Calendar?,
        selectedTime: LocalTime?,
        selectedEmoji: String,
        categoryId: String?         // PERSONAL label
    ) {
        viewModelScope.launch {
            val (label, courseId, deadlineDate) = buildFields(
                selectedType, personalLabel, selectedCourseName, selectedCourseId,
                hasDeadline, selectedDate, selectedTime
            )

            val effectiveCategoryId = if (selectedType == LabelType.PERSONAL ) categoryId else null

            val newToDo = ToDo(
                userId = userId,
                name = name,
                label = label,
                emoji = selectedEmoji,
                labelType = selectedType,
                courseId = courseId,
                categoryId = effectiveCategoryId,
                isArchived = false,
                hasDeadline = hasDeadline,
                deadlineDate = deadlineDate
            )
            repository.insert(newToDo)

            scheduleOrCancelNotification(newToDo)

            ToDoWidgetProvider.updateWidget(context)
        }
    }

    // Includes description, daily reminder and sub-todos
    fun createPremiumTodo(
        userId: String,
        name: String,
        selectedType: LabelType,
        personalLabel: String,
        selectedCourseName: String?,
        selectedCourseId: String?,
        hasDeadline: Boolean,
        selectedDate: Calendar?,
        selectedTime: LocalTime?,
        selectedEmoji: String,
        categoryId: String?,
        description: String?,
        remindDaily: Boolean,
        reminderTime: LocalTime?,
        subTodos: List<SubTodo>
    ) {
        viewModelScope.launch {
            val (label, courseId, deadlineDate) = buildFields(
                selectedType, personalLabel, selectedCourseName, selectedCourseId,
                hasDeadline, selectedDate, selectedTime
            )
            val effectiveCategoryId = if (selectedType == LabelType.PERSONAL) categoryId else null

            val newToDo = ToDo(
                userId = userId,
                name = name,
                label = label,
                emoji = selectedEmoji,
                labelType = selectedType,
                courseId = courseId,
                categoryId = effectiveCategoryId,
                isArchived = false,
                hasDeadline = hasDeadline,
                deadlineDate = deadlineDate,
                description = description,
                remindDailyUntilDeadline = remindDaily,
                dailyReminderTime = reminderTime
            )
            repository.insert(newToDo)

            // Insert all sub-todos linked to newToDo
            if (subTodos.isNotEmpty()) {
                repository.insertSubTodos(subTodos.map { it.copy(todoId = newToDo.todoId) })
            }

            scheduleOrCancelNotification(newToDo)

            TodoSmallStatWidgetProvider.updateWidget(context)
            TodoBigStatWidgetProvider.updateWidget(context)
            ToDoWidgetProvider.updateWidget(context)
        }
    }

    fun updateSubTodo(subTodo: SubTodo) {
        viewModelScope.launch {
            repository.updateSubTodo(subTodo)
            TodoSmallStatWidgetProvider.updateWidget(context)
            TodoBigStatWidgetProvider.updateWidget(context)
        }
    }

    fun updateToDo(
        originalTodo: ToDo,
        name: String,
        selectedType: LabelType,
        personalLabel: String,
        selectedCourseName: String?,
        selectedCourseId: String?,
        hasDeadline: Boolean,
        selectedDate: Calendar?,
        selectedTime: LocalTime?,
        selectedEmoji: String,
        categoryId: String?         // PERSONAL label
    ) {
        viewModelScope.launch {
            val (label, courseId, deadlineDate) = buildFields(
                selectedType, personalLabel, selectedCourseName, selectedCourseId,
                hasDeadline, selectedDate, selectedTime
            )
            val effectiveCategoryId = if (selectedType == LabelType.PERSONAL) categoryId else null

            val updatedToDo = originalTodo.copy(
                name = name,
                label = label,
                emoji = selectedEmoji,
                labelType = selectedType,
                courseId = courseId,
                categoryId = effectiveCategoryId,
                hasDeadline = hasDeadline,
                deadlineDate = deadlineDate
            )
            repository.update(updatedToDo)

            scheduleOrCancelNotification(updatedToDo)
            TodoSmallStatWidgetProvider.updateWidget(context)
            TodoBigStatWidgetProvider.updateWidget(context)
            ToDoWidgetProvider.updateWidget(context)
        }
    }

    fun updatePremiumTodo(
        originalTodo: ToDo,
        name: String,
        selectedType: LabelType,
        personalLabel: String,
        selectedCourseName: String?,
        selectedCourseId: String?,
        hasDeadline: Boolean,
        selectedDate: Calendar?,
        selectedTime: LocalTime?,
        selectedEmoji: String,
        categoryId: String?,
        description: String?,
        remindDaily: Boolean,
        reminderTime: LocalTime?,
        subTodos: List<SubTodo>
    ) {
        viewModelScope.launch {
            val (label, courseId, deadlineDate) = buildFields(
                selectedType, personalLabel, selectedCourseName, selectedCourseId,
                hasDeadline, selectedDate, selectedTime
            )
            val effectiveCategoryId = if (selectedType == LabelType.PERSONAL) categoryId else null

            val updatedTodo = originalTodo.copy(
                name = name,
                label = label,
                emoji = selectedEmoji,
                labelType = selectedType,
                courseId = courseId,
                categoryId = effectiveCategoryId,
                hasDeadline = hasDeadline,
                deadlineDate = deadlineDate,
                description = description,
                remindDailyUntilDeadline = remindDaily,
                dailyReminderTime = reminderTime
            )
            repository.update(updatedTodo)

            // Sync sub-todos: diff against what's currently stored and reconcile
            reconcileSubTodos(originalTodo.todoId, subTodos)

            scheduleOrCancelNotification(updatedTodo)
            ToDoWidgetProvider.updateWidget(context)
            TodoSmallStatWidgetProvider.updateWidget(context)
            TodoBigStatWidgetProvider.updateWidget(context)
        }
    }

    private suspend fun reconcileSubTodos(todoId: String, subTodos: List<SubTodo>) {
        val existing = repository.getSubTodosByTodoId(todoId).firstOrNull() ?: emptyList()
        val incoming = subTodos.map { it.copy(todoId = todoId) }

        val existingIds = existing.map { it.subTodoId }.toSet()
        val incomingIds = incoming.map { it.subTodoId }.toSet()

        val toInsert = incoming.filter { it.subTodoId !in existingIds }
        val toUpdate = incoming.filter { it.subTodoId in existingIds }
        val toDelete = existing.filter { it.subTodoId !in incomingIds }

        if (toInsert.isNotEmpty()) repository.insertSubTodos(toInsert)
        toUpdate.forEach { repository.updateSubTodo(it) }
        toDelete.forEach { repository.deleteSubTodo(it) }
    }

    fun loadSubTodos(todoId: String) {
        viewModelScope.launch {
            repository.getSubTodosByTodoId(todoId).collect { _subTodos.value = it }
        }
    }

    fun archiveTodo(todo: ToDo, isArchived: Boolean) {
        viewModelScope.launch {
            val updatedToDo = todo.copy(isArchived = isArchived)
            repository.update(updatedToDo)

            scheduleOrCancelNotification(updatedToDo)
            ToDoWidgetProvider.updateWidget(context)
            TodoSmallStatWidgetProvider.updateWidget(context)
            TodoBigStatWidgetProvider.updateWidget(context)
        }
    }

    fun delete(todo: ToDo) {
        viewModelScope.launch {
            repository.delete(todo)

            // Cancel any scheduled alarm
            scheduleNotification.cancelScheduledNotification(context, todo.todoId)

            ToDoWidgetProvider.updateWidget(context)
            TodoSmallStatWidgetProvider.updateWidget(context)
            TodoBigStatWidgetProvider.updateWidget(context)
        }
    }

    // Re-registers the notifications of the user's active todos.
    fun syncTodoNotifications(userId: String) {
        viewModelScope.launch {
            repository.getTodosByUserId(userId).collect { todos ->
                todos.forEach { scheduleOrCancelNotification(it.todo) }
            }
        }
    }

    private fun scheduleOrCancelNotification(todo: ToDo) {
        // Archived — cancel any stale alarm, never schedule.
        if (todo.isArchived) {
            scheduleNotification.cancelScheduledNotification(context, todo.todoId)
            return
        }

        val now = LocalDateTime.now()

        when {
            // DAILY REMINDER path: the todo opted in to daily reminders. The deadline
            // is passed along only when it lies in the future.
            todo.remindDailyUntilDeadline && todo.dailyReminderTime != null -> {
                // The deadline is turned into epoch milliseconds using the device's current
                // default time zone. A deadline that is not in the future is sent as -1 instead.
                val deadlineMillis = if (todo.hasDeadline && (todo.deadlineDate?.isAfter(now) == true)) {
                    todo.deadlineDate.atZone(ZoneId.systemDefault())
                        .toInstant().toEpochMilli()
                } else {
                    -1L // no future deadline
                }
                scheduleNotification.createDailyReminderNotification(
                    context = context,
                    notificationId = todo.todoId,
                    title = todo.name,
                    dailyTime = todo.dailyReminderTime,
                    deadlineDateMillis = deadlineMillis
                )
            }

            // SINGLE DEADLINE path: todo has a future deadline and no daily reminder.
            todo.hasDeadline && (todo.deadlineDate?.isAfter(now) == true) -> {
                scheduleNotificationForTodo(todo)
            }

            // No future deadline, no daily reminder → cancel any scheduled alarm.
            else -> {
                scheduleNotification.cancelScheduledNotification(context, todo.todoId)
            }
        }
    }

    /**
     * Converts the LocalDateTime deadline into the Calendar form that createTodoNotification
     * expects. A null deadline schedules nothing.
     */
    private fun scheduleNotificationForTodo(todo: ToDo) {
        val deadlineDate = todo.deadlineDate
        if (deadlineDate != null) {
            // Calendar months are zero-based, so monthValue 3 (March) becomes 2. This set call
            // leaves the seconds and milliseconds of the current moment from getInstance
            // unchanged.
            val deadlineCalendar = Calendar.getInstance().apply {
                set(
                    deadlineDate.year,
                    deadlineDate.monthValue - 1,
                    deadlineDate.dayOfMonth,
                    deadlineDate.hour,
                    deadlineDate.minute
                )
            }
            scheduleNotification.createTodoNotification(
                context = context,
                notificationId = todo.todoId,
                title = todo.name ,
                scheduledDate = deadlineCalendar,
                scheduledTime = deadlineDate.toLocalTime()
            )
        }
    }

    // Shared field resolution — used by the create and update paths
    private fun buildFields(
        labelType: LabelType,
        personalLabel: String,
        courseName: String?,
        courseId: String?,
        hasDeadline: Boolean,
        date: Calendar?,
        time: LocalTime?
    ): Triple<String, String?, LocalDateTime?> {
        val label = if (labelType == LabelType.CLASS) courseName ?: "" else personalLabel
        val resolvedCourseId = if (labelType == LabelType.CLASS) courseId else null
        // Calendar MONTH is zero-based, so 1 is added: Calendar month 0 becomes month 1. A null
        // time puts the deadline at hour 0, minute 0 of the chosen day. Seconds are always zero.
        val deadline = if (hasDeadline) {
            LocalDateTime.of(
                date?.get(Calendar.YEAR) ?: 0,
                (date?.get(Calendar.MONTH) ?: 0) + 1,
                date?.get(Calendar.DAY_OF_MONTH) ?: 0,
                time?.hour ?: 0,
                time?.minute ?: 0
            )
        } else null
        // Callers destructure this Triple in the order label, courseId, deadline.
        return Triple(label, resolvedCourseId, deadline)
    }

}
