/*
 * Drives a home-screen widget that shows one active to-do at a time, with its sub-to-do progress,
 * its deadline and a list of items, and lets the user page through the to-dos. onUpdate fetches
 * the active to-dos through a Hilt entry point on an IO coroutine and picks each widget's to-do by
 * an index kept in SharedPreferences. It then hands that to-do to buildRemoteViews, which chooses
 * one of three layouts. The next and previous buttons send broadcasts back to this provider, and
 * onReceive moves the stored index with wrap-around before rerunning onUpdate for that widget.
 * updateWidget lets other code trigger the same refresh for every placed widget.
 */
package com.renvebex.folderly.widgets.todoStat.small

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import androidx.core.net.toUri
import com.renvebex.folderly.AppPreferences
import com.renvebex.folderly.MainActivity
import com.renvebex.folderly.R
import com.renvebex.folderly.backend.models.ToDoWithSubTodos
import com.renvebex.folderly.widgets.todoStat.TodoStatWidgetViewModel
import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.text.SimpleDateFormat
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.time.temporal.WeekFields
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The system creates this provider, not Hilt, so it cannot take constructor injection and reaches
 * its dependencies through the entry point below.
 */
class TodoSmallStatWidgetProvider : AppWidgetProvider() {

    /**
     * Hilt entry point into the singleton component, read with EntryPoints.get on the application
     * context, so the provider can obtain the view model without being an injected class.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface ToDoStatWidgetEntryPoint {
        fun getTodoStatWidgetViewModel(): TodoStatWidgetViewModel
    }

    /**
     * Builds every requested widget on a background coroutine, because fetching the to-dos is a
     * suspend call that must not run on the main thread. The list is fetched once and shared by
     * all ids in the batch.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)

        CoroutineScope(Dispatchers.IO).launch {
            val entryPoint = EntryPoints.get(context.applicationContext, ToDoStatWidgetEntryPoint::class.java)
            val todoViewModel = entryPoint.getTodoStatWidgetViewModel()

            // The size of this list bounds the stored index here, and onReceive fetches it again
            // to compute next and previous positions.
            val allTodos = todoViewModel.fetchAllActiveTodos()
            Log.d(TAG, "All Active Todos size: ${allTodos.size}")


            for (appWidgetId in appWidgetIds) {
                // The stored index may exceed the list after to-dos are deleted. For example, a
                // saved 5 with three to-dos is coerced to 2, so the last to-do shows, but the
                // stored value itself is not rewritten here.
                val currentIndex = getCurrentIndex(context, appWidgetId)
                val todoWithSubTodos = if (allTodos.isNotEmpty()) {
                    val safeIndex = currentIndex.coerceIn(0, allTodos.size - 1)
                    allTodos.getOrNull(safeIndex)
                } else {
                    null
                }

                // Passing the full count lets buildRemoteViews hide the paging arrows when only
                // one to-do exists.
                val views = buildRemoteViews(context, appWidgetId, todoWithSubTodos, allTodos.size)
                appWidgetManager.updateAppWidget(appWidgetId, views)

                // Tell the widget's ListView to refresh its data
                AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetId, R.id.todo_stat_list_view)
            }
        }
    }



    /**
     * Returns one of three layouts, checked in order. The feature-off prompt wins over everything,
     * then the empty state when no to-do was picked, and otherwise the full stat layout bound to
     * the given to-do.
     */
    private fun buildRemoteViews(
        context: Context,
        appWidgetId: Int,
        todoWithSubTodos: ToDoWithSubTodos?,
        totalTodos: Int
    ) : RemoteViews {

        // Formats the weekday name, month name and day number in the device locale for the empty
        // layouts' date view.
        val sdf = SimpleDateFormat("EEEE, MMMM d", Locale.getDefault())
        val formattedDate = sdf.format(Calendar.getInstance().time)

        // When AppPreferences reports this flag off, the empty layout is reused as a subscription
        // prompt, whose button opens the store deep link instead of to-do creation.
        if(!AppPreferences(context).isFeatureEnabled("feature_subtodo")) {
            // Create RemoteViews for widget_todo_stat_empty layout
            val views = RemoteViews(context.packageName, R.layout.widget_todo_stat_empty).apply {
                setTextViewText(R.id.tvDateEmpty, formattedDate)

                // Deep link to store screen
                val deepLinkUri = "myapp://store_screen".toUri()
                // Pairing an explicit component with a data URI sends the VIEW intent straight to
                // MainActivity, which receives the deep link as its data. NEW_TASK is set because
                // it is launched from outside an activity.
                val intent = Intent(Intent.ACTION_VIEW, deepLinkUri, context, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }

                // This one and the empty-state PendingIntent both use request code 0 with
                // UPDATE_CURRENT. They stay separate because their data URIs differ, and data
                // takes part in PendingIntent matching while extras do not.
                val pendingIntent = PendingIntent.getActivity(
                    context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                setOnClickPendingIntent(R.id.flNewTodo, pendingIntent)

                // Hides views that this layout shows in its normal empty state, so only the prompt
                // texts and button remain visible.
                setViewVisibility(R.id.subtaskHeader, View.GONE)
                setViewVisibility(R.id.tvTasksCompleted, View.GONE)
                setViewVisibility(R.id.tvDatelayout, View.GONE)
                setViewVisibility(R.id.tvDateEmpty, View.GONE)
                setViewVisibility(R.id.pbProgresslayout, View.GONE)
                setTextViewText(R.id.tvNewTodo, "☆ Subscribe to Folderly+")
                setTextViewText(R.id.tvNotesContent, "Subscribe to Folderly+ to unlock this widget.")
                setTextColor(R.id.tvNewTodo, 0xFFFCB5CE.toInt())

            }

            return views
        }

         // A null to-do arrives only when the active list is empty, since onUpdate clamps the
         // index into range otherwise.
         if(todoWithSubTodos == null) {
            // Create RemoteViews for the empty state layout
            val views = RemoteViews(context.packageName, R.layout.widget_todo_stat_empty).apply {
                setTextViewText(R.id.tvDateEmpty, formattedDate)

                // Deep link to new todo
                val deepLinkUri = "myapp://TodoCreation/?courseId=".toUri()
                val intent = Intent(Intent.ACTION_VIEW, deepLinkUri, context, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }

                val pendingIntent = PendingIntent.getActivity(
                    context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                setOnClickPendingIntent(R.id.flNewTodo, pendingIntent)
            }
            return views
        }
        // Create RemoteViews for widget_todo_stat layout
        val views = RemoteViews(context.packageName, R.layout.widget_todo_stat).apply {
            // Open the app
            val intent = Intent(context, MainActivity::class.java)
            // Plain launch of the app with no action or data. It is a distinct PendingIntent from
            // the deep-link ones even though it shares request code 0.
            val pendingIntent = PendingIntent.getActivity(
                context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            setOnClickPendingIntent(R.id.todo_stat_root, pendingIntent)

            // The count is at least 1 here, because a non-null to-do means the list was not empty,
            // so the arrows show for two or more to-dos.
            if(totalTodos == 1) {
                setViewVisibility(R.id.nextPrev, View.GONE)
            } else {
                setViewVisibility(R.id.nextPrev, View.VISIBLE)
            }

            // Intent to navigate to the next todo
            val nextIntent = Intent(context, TodoSmallStatWidgetProvider::class.java).apply {
                action = ACTION_NEXT_TODO
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            }
            // The widget id as request code keeps each widget's buttons apart. Next and prev share
            // that code but differ by action, so they do not overwrite each other.
            val nextPendingIntent = PendingIntent.getBroadcast(
                context, appWidgetId, nextIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
            setOnClickPendingIntent(R.id.next_button, nextPendingIntent)

            // Intent to navigate to the previous todo
            val prevIntent = Intent(context, TodoSmallStatWidgetProvider::class.java).apply {
                action = ACTION_PREV_TODO
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            }
            val prevPendingIntent = PendingIntent.getBroadcast(
                context, appWidgetId, prevIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
            setOnClickPendingIntent(R.id.prev_button, prevPendingIntent)

            // Bind todo data to widget views
            val deadline = todoWithSubTodos.todo.deadlineDate
            // Every deadline-derived value stays null when the to-do has no deadline, and the when
            // below then falls to an empty string.
            val deadlineDate = deadline?.toLocalDate()
            val deadlineTime = deadline?.toLocalTime()
            // A null deadline yields false through the == true comparison, so to-dos without
            // deadlines never get overdue styling.
            val isOverdue = deadline?.isBefore(LocalDateTime.now()) == true

            val currentDate = LocalDate.now()
            val tomorrowDate = LocalDate.now().plusDays(1)
            // Weeks start on Monday. The branch below also compares calendar and week-based years,
            // so a deadline in the same week but across New Year, or a late-December one counted
            // as week 1, falls through to the full-date format.
            val weekFields = WeekFields.of(DayOfWeek.MONDAY, 1)
            // With Monday as the first day and a minimum of one day, week 1 is the week containing
            // the first of January.
            val currentWeek = (currentDate.get(weekFields.weekOfWeekBasedYear()))
            val deadlineWeek = deadlineDate?.get(weekFields.weekOfWeekBasedYear())


            // Progress bar
            val subTodos = todoWithSubTodos.subTodos
            // For example, two checked out of three gives 2/3 × 100 = 66.67, truncated by toInt to
            // 66. The coerceIn only guards the 0..100 range.
            val rawCompleted = subTodos.count { it.isChecked }
            val totalCount = subTodos.size
            val progressPercentage = if (totalCount > 0) {
                ((rawCompleted.toFloat() / totalCount) * 100).toInt().coerceIn(0, 100)
            } else {
                0
            }

            // With no sub-to-dos the bar still reads 0 and the text shows "0/0" rather than
            // leaving the views empty.
            if (totalCount > 0) {
                setProgressBar(R.id.customProgressBar, 100, progressPercentage, false)
                setTextViewText(R.id.progressText, "$rawCompleted/$totalCount")
                setViewVisibility(R.id.progressContainer, View.VISIBLE) // Show progress bar
            } else {
                setProgressBar(R.id.customProgressBar, 100, 0, false) // Show 0% progress
                setTextViewText(R.id.progressText, "0/0") // Still show 0/0
            }

            // The time uses a twelve-hour pattern with AM/PM in the device locale, for example
            // "3:05 PM".
            val deadlineTimeText = deadlineTime?.format(DateTimeFormatter.ofPattern("h:mm a", Locale.getDefault()))

            // The first matching branch wins, so a deadline on today or tomorrow never reaches the
            // weekday branch even when it falls in the same week.
            val formattedDeadline = when {
                deadlineDate != null && deadlineDate.isEqual(currentDate) -> { "Today $deadlineTimeText" }
                deadlineDate != null && deadlineDate.isEqual(tomorrowDate) -> { "Tomorrow $deadlineTimeText" }
                deadlineDate != null && currentDate.year == deadlineDate.year && deadlineWeek != null && currentWeek == deadlineWeek &&
                    currentDate.get(weekFields.weekBasedYear()) == deadlineDate.get(weekFields.weekBasedYear()) -> {
                    // Same week (Monday to Sunday based on LocalDate.now)
                    "${deadlineDate.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.getDefault())} $deadlineTimeText" // Example: "Fri 10:00 AM"
                }
                // Reached for deadlines in other weeks, including past ones, and formats the month
                // abbreviation, day and time together.
                deadline != null -> {
                    // Other cases
                    val dateTimeFormatter = DateTimeFormatter.ofPattern("MMM d h:mm a", Locale.getDefault())
                    deadline.format(dateTimeFormatter)
                }
                else -> ""
            }

            // Overdue swaps which of the two progress bars is visible and fills the missed one
            // with the same percentage, so exactly one bar shows in either case.
            if (isOverdue) {
                // Overdue styling
                setImageViewResource(R.id.deadline_icon, R.drawable.calendar_red)
                setTextColor(R.id.todo_title, 0xFFEB5757.toInt())
                setTextColor(R.id.progressText, 0xFFEB5757.toInt())
                setTextColor(R.id.deadline_text, 0xFFEB5757.toInt())

                // Progress Bar
                setViewVisibility(R.id.customProgressBar, View.GONE)
                setViewVisibility(R.id.customProgressBar_missed, View.VISIBLE)
                // The same percentage keeps the overdue bar consistent with the "done/total" text
                // set above.
                setProgressBar(R.id.customProgressBar_missed, 100, progressPercentage, false)
            } else {
                // Normal styling
                setTextColor(R.id.todo_title, 0xFF62A9FF.toInt())
                setTextColor(R.id.progressText, 0xFF62A9FF.toInt())
                setTextColor(R.id.deadline_text, 0xFF3F9000.toInt())

                // Progress Bar
                setViewVisibility(R.id.customProgressBar, View.VISIBLE)
                setViewVisibility(R.id.customProgressBar_missed, View.GONE)
                setProgressBar(R.id.customProgressBar, 100, progressPercentage, false)
            }

            // Bind data
            setTextViewText(R.id.todo_title, todoWithSubTodos.todo.name)
            setTextViewText(R.id.label_text, todoWithSubTodos.todo.label)
            setTextViewText(R.id.deadline_text, formattedDeadline)

            // Only a null description gets the placeholder, while an empty string is shown as is.
            if (todoWithSubTodos.todo.description==null) {
                setTextViewText(R.id.description_text, "Add description to todo")
            } else {
                setTextViewText(R.id.description_text, todoWithSubTodos.todo.description)
            }

            // Visibility follows the hasDeadline flag, independent of whether deadlineDate is
            // null, so the text may show an empty string if the two disagree.
            setViewVisibility(R.id.deadline_icon, if (todoWithSubTodos.todo.hasDeadline) View.VISIBLE else View.GONE)
            setViewVisibility(R.id.deadline_border, if (todoWithSubTodos.todo.hasDeadline) View.VISIBLE else View.GONE)
            setViewVisibility(R.id.deadline_text, if (todoWithSubTodos.todo.hasDeadline) View.VISIBLE else View.GONE)


            setViewVisibility(R.id.todo_stat_list_view, View.VISIBLE) // Make ListView visible
            setViewVisibility(R.id.todo_empty_view, View.GONE)       // Hide empty view

            // RemoteViews compares adapter intents with Intent.filterEquals, which ignores extras.
            // The data URI, with the widget id and the current time, makes every build's intent
            // distinct, so the list binds to a fresh adapter.
            val serviceIntent = Intent(context, TodoStatWidgetService::class.java).apply {
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                data = "widget://todo_stat/$appWidgetId/${System.currentTimeMillis()}".toUri()
            }
            setRemoteAdapter(R.id.todo_stat_list_view, serviceIntent)

            // Set up the PendingIntentTemplate for item clicks
            val templateIntent = Intent(context, TodoStatWidgetActionReceiver::class.java)
            // Item clicks fill in extras on this template. A PendingIntent created immutable would
            // ignore those fill-ins, which is why it is mutable.
            val templatePendingIntent = PendingIntent.getBroadcast(
                context, 0, templateIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE // MUTABLE!
            )
            setPendingIntentTemplate(R.id.todo_stat_list_view, templatePendingIntent)

            // Set the empty view for the ListView (R.id.todo_stat_list_view)
            setEmptyView(R.id.todo_stat_list_view, R.id.todo_empty_view)
        }
        return views
    }

    /**
     * super.onReceive dispatches the standard widget broadcasts, including the update that
     * updateWidget sends, to onUpdate. The custom paging actions fall through to the checks below.
     */
    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)

        val action = intent.action
        // -1 marks a missing widget id, and such intents are ignored.
        val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)

        if (action == ACTION_NEXT_TODO && appWidgetId != -1) {
            CoroutineScope(Dispatchers.IO).launch {
                val entryPoint = EntryPoints.get(context.applicationContext, ToDoStatWidgetEntryPoint::class.java)
                val todoStatWidgetViewModel = entryPoint.getTodoStatWidgetViewModel()
                // Fetched again because the wrap-around needs the current list size, which can
                // change between renders.
                val allTodos = todoStatWidgetViewModel.fetchAllActiveTodos()

                if (allTodos.isEmpty()) {
                    return@launch
                }

                val currentIndex = getCurrentIndex(context, appWidgetId)
                // For example, index 2 with three to-dos wraps to (2 + 1) % 3 = 0.
                val nextIndex = (currentIndex + 1) % allTodos.size

                // The index must be saved before onUpdate runs, because onUpdate reads it back
                // through getCurrentIndex. Preferences apply() updates the in-memory copy at once,
                // so the read sees the new value.
                saveCurrentIndex(context, appWidgetId, nextIndex) // Save the updated index
                onUpdate(context, AppWidgetManager.getInstance(context), intArrayOf(appWidgetId))
            }
        } else if (action == ACTION_PREV_TODO && appWidgetId != -1) {
            CoroutineScope(Dispatchers.IO).launch {
                val entryPoint = EntryPoints.get(context.applicationContext, ToDoStatWidgetEntryPoint::class.java)
                val todoStatWidgetViewModel = entryPoint.getTodoStatWidgetViewModel()
                val allTodos = todoStatWidgetViewModel.fetchAllActiveTodos()

                if (allTodos.isEmpty()) {
                    return@launch
                }

                val currentIndex = getCurrentIndex(context, appWidgetId)
                // An index left past the end by deletions steps back from the last to-do.
                val prevIndex = if (currentIndex == 0) allTodos.size - 1 else currentIndex.coerceAtMost(allTodos.size) - 1

                // For example, an index of 0 with three to-dos becomes 2, and a stale 5 with three
                // to-dos becomes min(5, 3) − 1 = 2.
                saveCurrentIndex(context, appWidgetId, prevIndex) // Save the updated index
                onUpdate(context, AppWidgetManager.getInstance(context), intArrayOf(appWidgetId))

            }
        }
    }

    companion object {
        private const val TAG = "TodoStatWidget"
        private const val ACTION_NEXT_TODO = "com.renvebex.folderly.widgets.todoStat.NEXT_TODO"
        private const val ACTION_PREV_TODO = "com.renvebex.folderly.widgets.todoStat.PREV_TODO"

        /**
         * One preferences file holds the index of every widget, keyed by the prefix plus the
         * widget id, for example "current_index_42".
         */
        private const val PREFS_NAME = "com.renvebex.folderly.widgets.todoStat.TODO_PREFS"
        private const val PREF_PREFIX_KEY = "current_index_"

        private fun saveCurrentIndex(context: Context, appWidgetId: Int, index: Int) {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            prefs.edit().putInt(PREF_PREFIX_KEY + appWidgetId, index).apply()
        }

        /**
         * Returns 0 for a widget that has never paged, so new widgets start at the first active
         * to-do.
         */
        private fun getCurrentIndex(context: Context, appWidgetId: Int): Int {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            return prefs.getInt(PREF_PREFIX_KEY + appWidgetId, 0)
        }

        /**
         * Refreshes every placed instance of this provider. It first invalidates each list's data,
         * then sends an explicit update broadcast that onReceive passes to onUpdate to rebuild the
         * views.
         */
        fun updateWidget(context: Context) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val appWidgetIds = appWidgetManager.getAppWidgetIds(ComponentName(context, TodoSmallStatWidgetProvider::class.java))
            if (appWidgetIds.isNotEmpty()) {
                Log.d(TAG, "Updating widgets: ${appWidgetIds.joinToString(",")}")
                for (appWidgetId in appWidgetIds) {
                    // Explicitly tell ListView to refresh for each widget
                    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.todo_stat_list_view)
                }
                val updateIntent = Intent(context, TodoSmallStatWidgetProvider::class.java).apply {
                    action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
                }
                // The explicit component means only this provider receives the broadcast, carrying
                // exactly the ids found above.
                context.sendBroadcast(updateIntent)
            } else {
                Log.d(TAG, "No widgets found to update.")
            }
        }
    }

}
