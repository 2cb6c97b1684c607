package com.renvebex.folderly.widgets.todo

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import com.renvebex.folderly.R
import com.renvebex.folderly.backend.models.ToDo
import com.renvebex.folderly.ui.theme.Colors
import dagger.hilt.EntryPoints
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.time.temporal.WeekFields
import java.util.Locale
import kotlinx.coroutines.runBlocking

// For populating the ListView inside the widget
class TodoRemoteViewsFactory(
    private val context: Context,
    intent: Intent
) : RemoteViewsService.RemoteViewsFactory {


    /**
     * Empty until the first onDataSetChanged, so getCount returns 0 and the provider's empty view
     * shows.
     */
    private var todoItems: List<ToDo> = listOf()
    /**
     * Read from the extra the provider put on the adapter intent. It is INVALID_APPWIDGET_ID when
     * that extra is absent.
     */
    private val appWidgetId: Int =
        intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)


    override fun onCreate() {}


    /**
     * The widget host expects the data to be ready when this returns, so runBlocking waits for the
     * suspend fetch. Unlike the provider's fetch, exceptions here are not caught.
     */
    override fun onDataSetChanged() {
        runBlocking {
            val entryPoint = EntryPoints.get(
                context.applicationContext,
                ToDoWidgetProvider.ToDoWidgetEntryPoint::class.java
            )
            todoItems = entryPoint.getTodoWidgetViewModel().fetchUserTodosForWidget()
        }
    }

    override fun onDestroy() {}

    override fun getCount(): Int {
        return todoItems.size
    }

    override fun getViewAt(position: Int): RemoteViews {
        val views = RemoteViews(context.packageName, R.layout.widget_todo_row)

        if (position == AdapterView.INVALID_POSITION || position >= todoItems.size) {
            views.setTextViewText(R.id.todo_name, "Invalid")
        } else {
            val todo = todoItems[position]
            val deadline = todo.deadlineDate

            var deadlineText = ""

            // A null deadline leaves both values null, so only the else branch below can match and
            // the label is empty.
            val deadlineDate = deadline?.toLocalDate()
            val deadlineTime = deadline?.toLocalTime()
            val today = LocalDate.now()
            val tomorrow = LocalDate.now().plusDays(1)

            // Weeks start on Monday. For example, if today is Thursday, a deadline on Monday or
            // Saturday of this week gets a weekday label such as "Sat 5:00 PM", while next Monday
            // gets the "MMM d h:mm a" form.
            val weekFields = WeekFields.of(DayOfWeek.MONDAY, 1)
            val weekOfYearNow = today.get(weekFields.weekOfWeekBasedYear())
            val deadlineWeek = deadlineDate?.get(weekFields.weekOfWeekBasedYear())

            // Branch order matters: today and tomorrow are checked before the weekday label, so a
            // deadline tomorrow within the same week reads "Tomorrow 9:00 AM" instead of its day
            // name.
            deadlineText = when {
                deadlineDate != null && deadlineDate.isEqual(today) ->
                    "Today ${deadlineTime?.format(
                        DateTimeFormatter.ofPattern(
                            "h:mm a",
                            Locale.getDefault()
                        )
                    )}"

                deadlineDate != null && deadlineDate.isEqual(tomorrow) ->
                    "Tomorrow ${deadlineTime?.format(
                        DateTimeFormatter.ofPattern(
                            "h:mm a",
                            Locale.getDefault()
                        )
                    )}"

                // Past days of the current week also get a weekday label. A same-numbered week
                // across a year change fails the year checks (calendar and week-based) and falls
                // through.
                deadlineDate != null && today.year == deadlineDate.year && deadlineWeek != null && weekOfYearNow == deadlineWeek &&
                    today.get(weekFields.weekBasedYear()) == deadlineDate.get(weekFields.weekBasedYear()) ->
                    "${deadlineDate.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.getDefault())} ${deadlineTime?.format(
                        DateTimeFormatter.ofPattern(
                            "h:mm a",
                            Locale.getDefault()
                        )
                    )}"

                deadline != null -> deadline.format(
                    DateTimeFormatter.ofPattern(
                        "MMM d h:mm a",
                        Locale.getDefault()
                    )
                )

                else -> ""
            }

            views.setTextViewText(R.id.todo_name, todo.name)
            views.setTextViewText(R.id.todo_deadline, deadlineText)
            // Visibility follows hasDeadline, not whether deadlineDate is set, so a row with
            // hasDeadline false hides any label computed above.
            views.setViewVisibility(R.id.todo_deadline, if (todo.hasDeadline) View.VISIBLE else View.GONE)

            val currentTime = LocalDateTime.now()
            val isOverdue = todo.hasDeadline && todo.deadlineDate?.isBefore(currentTime) == true

            // Set text colors based on overdue
            val redColor = Color.Red.toArgb()
            val successColor = Colors.successState.toArgb()
            val blackColor = Color.Black.toArgb()

            // Overdue rows show both texts in red. Other rows have a black name and a deadline in
            // the theme's success color.
            if (isOverdue) {
                views.setTextColor(R.id.todo_name, redColor)
                views.setTextColor(R.id.todo_deadline, redColor)
            } else {
                views.setTextColor(R.id.todo_name, blackColor)
                views.setTextColor(R.id.todo_deadline, successColor)
            }

            views.setImageViewResource(R.id.todo_checkbox, R.drawable.circle_button)

            // Fill-in intent for clicking the checkbox
            val checkIntent = Intent().apply {
                putExtra(TodoWidgetActionReceiver.EXTRA_TODO_ID, todo.todoId) // Pass the todoId
                action = "com.renvebex.folderly.ACTION_TODO_${todo.todoId}" // Unique action
            }
            views.setOnClickFillInIntent(R.id.todo_checkbox, checkIntent)
        }

        return views
    }

    /**
     * Returning null lets the host show its default loading row.
     */
    override fun getLoadingView(): RemoteViews? = null

    override fun getViewTypeCount(): Int = 1

    /**
     * Ids are only positions, and hasStableIds reports them as unstable.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun hasStableIds(): Boolean = false

}
