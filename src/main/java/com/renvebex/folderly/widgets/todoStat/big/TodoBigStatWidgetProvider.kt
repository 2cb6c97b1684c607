package com.renvebex.folderly.widgets.todoStat.big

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
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.time.temporal.WeekFields
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Has no instance fields, so the current position of each widget is reread from SharedPreferences
 * on every broadcast instead of being kept in memory.
 */
class TodoBigStatWidgetProvider : AppWidgetProvider() {

    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface ToDoStatWidgetEntryPoint {
        fun getTodoStatWidgetViewModel(): TodoStatWidgetViewModel
    }

    companion object {
        private const val TAG = "TodoStatWidget"
        /**
         * The next and previous PendingIntents built in buildRemoteViews target this class
         * explicitly with these actions, and onReceive dispatches on the same strings.
         */
        private const val ACTION_NEXT_TODO = "com.renvebex.folderly.widgets.todoStat.NEXT_TODO"
        private const val ACTION_PREV_TODO = "com.renvebex.folderly.widgets.todoStat.PREV_TODO"
        private const val PREFS_NAME = "com.renvebex.folderly.widgets.todoStat.TODO_PREFS"
        /**
         * Each widget id gets its own key, so widget 42 is stored under current_index_42 and
         * several placed instances keep separate positions.
         */
        private const val PREF_PREFIX_KEY = "current_index_"

        /**
         * Refreshes every placed instance. It first marks each list as stale so the service's
         * factory reloads its rows, then sends a standard update broadcast to this provider, which
         * super.onReceive routes to onUpdate to rebuild the card; with no instances placed it only
         * logs.
         */
        fun updateWidget(context: Context) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val appWidgetIds = appWidgetManager.getAppWidgetIds(
                ComponentName(context, TodoBigStatWidgetProvider::class.java)
            )

            if (appWidgetIds.isNotEmpty()) {
                Log.d(TAG, "Updating widgets: ${appWidgetIds.joinToString(",")}")
                // Notify the collection view that data has changed
                for (appWidgetId in appWidgetIds) {
                    appWidgetManager.notifyAppWidgetViewDataChanged(
                        appWidgetId,
                        R.id.todo_stat_list_view
                    )
                }
                // Force update
                val updateIntent = Intent(context, TodoBigStatWidgetProvider::class.java).apply {
                    action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
                }
                context.sendBroadcast(updateIntent)
            } else {
                Log.d(TAG, "No widgets found to update.")
            }
        }

        // Helper to get stored index
        internal fun getCurrentIndex(context: Context, appWidgetId: Int): Int {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            return prefs.getInt(PREF_PREFIX_KEY + appWidgetId, 0)
        }

        // Helper to save index
        internal fun saveCurrentIndex(context: Context, appWidgetId: Int, index: Int) {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            prefs.edit().putInt(PREF_PREFIX_KEY + appWidgetId, index).apply()
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // super.onReceive runs first so the framework's own broadcasts, including the update sent
        // by updateWidget, still reach onUpdate; the custom actions below are handled in addition.
        super.onReceive(context, intent)

        when (intent.action) {
            ACTION_NEXT_TODO -> {
                // -1 means the extra was missing, and such a broadcast is ignored.
                val appWidgetId = intent.getIntExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    -1
                )
                if (appWidgetId != -1) {
                    // The fetch runs on an IO coroutine off the main thread; onUpdate then
                    // launches its own coroutine for the redraw.
                    CoroutineScope(Dispatchers.IO).launch {
                        // Get the todos count
                        val entryPoint = EntryPoints.get(
                            context.applicationContext,
                            ToDoStatWidgetEntryPoint::class.java
                        )
                        val viewModel = entryPoint.getTodoStatWidgetViewModel()
                        val allTodos = viewModel.fetchAllActiveTodos()

                        // With no to-dos there is nothing to step to, and the modulo below would
                        // throw on a zero size, so the stored index is left unchanged.
                        if (allTodos.isEmpty()) return@launch

                        val currentIndex = getCurrentIndex(context, appWidgetId)
                        // Wraps around: with 3 to-dos, index 2 becomes 0. A stale index past the
                        // end also wraps, so 5 with 3 to-dos gives (5+1)%3 = 0.
                        val nextIndex = (currentIndex + 1) % allTodos.size
                        saveCurrentIndex(context, appWidgetId, nextIndex)

                        // Update widget
                        val appWidgetManager = AppWidgetManager.getInstance(context)
                        // Redraws only the widget whose button was pressed; onUpdate fetches the
                        // list again and clamps the saved index on its own.
                        onUpdate(context, appWidgetManager, intArrayOf(appWidgetId))
                    }
                }
            }

            ACTION_PREV_TODO -> {
                val appWidgetId = intent.getIntExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    -1
                )
                if (appWidgetId != -1) {
                    CoroutineScope(Dispatchers.IO).launch {
                        // Get the todos count
                        val entryPoint = EntryPoints.get(
                            context.applicationContext,
                            ToDoStatWidgetEntryPoint::class.java
                        )
                        val viewModel = entryPoint.getTodoStatWidgetViewModel()
                        val allTodos = viewModel.fetchAllActiveTodos()

                        // Same guard as for next: an empty list leaves the index as it is and
                        // skips the redraw.
                        if (allTodos.isEmpty()) return@launch

                        val currentIndex = getCurrentIndex(context, appWidgetId)
                        // An index left past the end by deletions steps back from the last to-do.
                        val prevIndex = if (currentIndex == 0) {
                            allTodos.size - 1
                        } else {
                            currentIndex.coerceAtMost(allTodos.size) - 1
                        }
                        saveCurrentIndex(context, appWidgetId, prevIndex)

                        val appWidgetManager = AppWidgetManager.getInstance(context)
                        onUpdate(context, appWidgetManager, intArrayOf(appWidgetId))
                    }
                }
            }
        }
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // The base onUpdate does no work of its own; everything happens in the coroutine so the
        // data fetch stays off the main thread.
        super.onUpdate(context, appWidgetManager, appWidgetIds)

        CoroutineScope(Dispatchers.IO).launch {
            val entryPoint = EntryPoints.get(
                context.applicationContext,
                ToDoStatWidgetEntryPoint::class.java
            )
            val viewModel = entryPoint.getTodoStatWidgetViewModel()
            // One fetch serves every id in this call; only the stored index differs from widget to
            // widget.
            val allTodos = viewModel.fetchAllActiveTodos()

            Log.d(TAG, "All Active Todos size: ${allTodos.size}")

            for (appWidgetId in appWidgetIds) {
                val index = getCurrentIndex(context, appWidgetId)

                // An empty list yields a null to-do, which buildRemoteViews turns into the
                // empty-state card.
                val todoToDisplay = if (allTodos.isNotEmpty()) {
                    // Clamp index to be safe
                    val safeIndex = index.coerceIn(allTodos.indices)
                    allTodos.getOrNull(safeIndex)
                } else null

                // Build RemoteViews & pass totalTodos
                val views =
                    buildRemoteViews(context, appWidgetId, todoToDisplay, allTodos.size)
                // The whole widget layout is replaced first, then the list is told its data
                // changed so the service's factory reloads rows for the to-do now shown.
                appWidgetManager.updateAppWidget(appWidgetId, views)

                // Notify collection view
                AppWidgetManager.getInstance(context)
                    .notifyAppWidgetViewDataChanged(
                        appWidgetId,
                        R.id.todo_stat_list_view
                    )
            }
        }
    }

    /**
     * Builds a fresh RemoteViews on every call, chosen by precedence: the feature check first,
     * then a null to-do, then the full card. totalTodos only decides whether the next and previous
     * buttons are shown.
     */
    internal fun buildRemoteViews(
        context: Context,
        appWidgetId: Int,
        todoWithSub: ToDoWithSubTodos?,
        totalTodos: Int
    ): RemoteViews {

        val currentDate = Calendar.getInstance()
        // Weekday, month name and day in the device locale; this text is used only by the two
        // empty-layout variants.
        val dateFormat = SimpleDateFormat("EEEE, MMMM d", Locale.getDefault())
        val formattedDate = dateFormat.format(currentDate.time)

        val appPreferncs = AppPreferences(context)
        val hasSubscription = appPreferncs.isFeatureEnabled("feature_subtodo")


        // The feature check comes before the to-do check, so while it is off the subscribe prompt
        // appears even when to-dos exist, and no next or previous buttons are wired.
        if (!hasSubscription) {
            val views = RemoteViews(
                context.packageName,
                R.layout.widget_todo_stat_big_empty
            )


            // Set for consistency with the other empty variant, but tvDateEmpty is hidden a few
            // lines below, so the date does not appear on this prompt.
            views.setTextViewText(R.id.tvDateEmpty, formattedDate)

            // Set click intent to open subscription/store screen
            val intent = Intent(
                Intent.ACTION_VIEW,
                "myapp://store_screen".toUri(),
                context,
                MainActivity::class.java
            ).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }

            val pendingIntent = PendingIntent.getActivity(
                context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            views.setOnClickPendingIntent(R.id.flNewTodoBig, pendingIntent)

            // The empty layout is reused for the prompt, so its header, progress and date views
            // are hidden and its text views carry the subscribe message.
            views.setViewVisibility(R.id.subtaskHeader, View.GONE)
            views.setViewVisibility(R.id.tvTasksCompleted, View.GONE)
            views.setViewVisibility(R.id.tvDatelayout, View.GONE)
            views.setViewVisibility(R.id.tvDateEmpty, View.GONE)
            views.setViewVisibility(R.id.pbProgresslayout, View.GONE)

            views.setTextViewText(R.id.tvNewTodo, "☆ Subscribe to Folderly+")
            views.setTextViewText(R.id.tvNotesContent,"Subscribe to Folderly+ to unlock this widget.")

            views.setTextColor(R.id.tvNewTodo, 0xFFFCB5CE.toInt())

            return views
        }

        // Reached only with the feature enabled and no to-do, which onUpdate passes when the
        // active list is empty.
        if (todoWithSub == null) {
            val views = RemoteViews(
                context.packageName,
                R.layout.widget_todo_stat_big_empty
            )


            views.setTextViewText(R.id.tvDateEmpty, formattedDate)

            // Set click intent to open new todo screen when no todos exist
            val intent = Intent(
                Intent.ACTION_VIEW,
                "myapp://TodoCreation/?courseId=".toUri(),
                context,
                MainActivity::class.java
            ).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }

            val pendingIntent = PendingIntent.getActivity(
                context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            views.setOnClickPendingIntent(R.id.flNewTodoBig, pendingIntent)
            return views
        }

        // Main
        val views = RemoteViews(context.packageName, R.layout.widget_todo_stat_big)

        // Create an Intent to launch your app’s MainActivity
        val mainActivityIntent = Intent(context, MainActivity::class.java)

        // A tap on the card root opens MainActivity with a plain explicit intent.
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            mainActivityIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // set the pending intent to the root of the great todo card
        views.setOnClickPendingIntent(R.id.todo_stat_root, pendingIntent)

        // With exactly one to-do there is nothing to step through, so the buttons are hidden; any
        // other count shows them.
        if (totalTodos == 1) {
            // next prev btns are now made visible or invisible
            views.setViewVisibility(R.id.nextPrev, View.GONE)
        } else {
            views.setViewVisibility(R.id.nextPrev, View.VISIBLE)
        }

        val nextIntent = Intent(context, TodoBigStatWidgetProvider::class.java).apply {
            action = ACTION_NEXT_TODO
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        }
        // Next and previous both use the widget id as request code. They still give two separate
        // PendingIntents because their actions differ, and each widget gets its own pair because
        // the request codes differ.
        val nextPendingIntent = PendingIntent.getBroadcast(
            context,
            appWidgetId, // Use appWidgetId as requestCode for unique PendingIntents
            nextIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
        views.setOnClickPendingIntent(R.id.next_button, nextPendingIntent)

        val prevIntent = Intent(context, TodoBigStatWidgetProvider::class.java).apply {
            action = ACTION_PREV_TODO
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        }
        val prevPendingIntent = PendingIntent.getBroadcast(
            context,
            appWidgetId,
            prevIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
        views.setOnClickPendingIntent(R.id.prev_button, prevPendingIntent)


        // Date and time are split out of the nullable deadline for the label; both are null
        // exactly when deadlineDateTime is null.
        val todo = todoWithSub.todo
        val deadlineDateTime: LocalDateTime? = todo.deadlineDate
        val deadlineDate: LocalDate? = deadlineDateTime?.toLocalDate()
        val deadlineTime: LocalTime? = deadlineDateTime?.toLocalTime()

        val now = LocalDateTime.now(ZoneId.systemDefault())
        // Compared against the current local time, so a deadline earlier today already counts as
        // missed while its label still reads Today.
        val missed =
            deadlineDateTime != null && deadlineDateTime.isBefore(now) // true if the date has been missed

        val today = LocalDate.now()
        val tomorrow = today.plusDays(1)

        // Weeks start on Monday, and week 1 is the week that holds January 1, so these week
        // numbers can differ from ISO weeks.
        val weekFields = WeekFields.of(DayOfWeek.MONDAY, 1)
        val currentWeek = today.get(weekFields.weekOfWeekBasedYear())
        val deadlineWeek = deadlineDate?.get(weekFields.weekOfWeekBasedYear())

        val subTodos = todoWithSub.subTodos
        val checked = subTodos.count { it.isChecked }
        val total = subTodos.size
        // Percentage rounded down: 2 of 3 checked gives 66. With no sub-to-dos it is 0 rather than
        // the result of 0/0.
        val progress = if (total > 0) (checked.toFloat() / total * 100).toInt()
            .coerceIn(
                0,
                100
            ) else 0

        // sets the progress bars
        if (total > 0) {
            // Update the custom ProgressBar
            views.setProgressBar(R.id.customProgressBar, 100, progress, false)

            // Update the progress text
            views.setTextViewText(R.id.progressText, "$checked/$total")

            // Show the custom ProgressBar and text
            views.setViewVisibility(R.id.progressContainer, View.VISIBLE)
        } else {
            // Set progress to 0 for no subtasks
            views.setProgressBar(R.id.customProgressBar, 100, 0, false)
            views.setTextViewText(R.id.progressText, "0/0")

        }

        // everything related to the deadline and date are done here.
        val deadlineString = when {
            deadlineDate != null && deadlineDate.isEqual(today) ->
                "Today ${deadlineTime?.format(DateTimeFormatter.ofPattern("h:mm a", Locale.getDefault()))}"

            deadlineDate != null && deadlineDate.isEqual(tomorrow) ->
                "Tomorrow ${deadlineTime?.format(DateTimeFormatter.ofPattern("h:mm a", Locale.getDefault()))}"

            // A deadline in the current week, earlier days included, shows only the short weekday
            // name and time. The week-based year must match too, as late December can be week 1.
            deadlineDate != null && today.year == deadlineDate.year && currentWeek == deadlineWeek &&
                today.get(weekFields.weekBasedYear()) == deadlineDate.get(weekFields.weekBasedYear()) ->
                "${deadlineDate.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.getDefault())} ${
                    deadlineTime?.format(
                        DateTimeFormatter.ofPattern("h:mm a", Locale.getDefault())
                    )
                }"

            // Any other deadline, earlier weeks included, gets its short month, day and time; a
            // to-do with no deadline gets an empty label.
            deadlineDateTime != null ->
                deadlineDateTime.format(
                    DateTimeFormatter.ofPattern(
                        "MMM d h:mm a",
                        Locale.getDefault()
                    )
                )

            else -> ""
        }

        // set colors when missed
        if (missed) {
            // The missed branch swaps the icon, recolors the title, progress text and deadline,
            // and moves the progress onto the second bar; the other branch sets the opposite state
            // explicitly, so either result is complete on its own.
            views.setImageViewResource(R.id.deadline_icon, R.drawable.calendar_red)
            views.setTextColor(R.id.todo_title, 0xFFEB5757.toInt())
            views.setTextColor(R.id.progressText, 0xFFEB5757.toInt())
            views.setTextColor(R.id.deadline_text, 0xFFEB5757.toInt())

            // Hide the regular ProgressBar and show the missed ProgressBar
            views.setViewVisibility(R.id.customProgressBar, View.GONE)
            views.setViewVisibility(R.id.customProgressBar_missed, View.VISIBLE)

            // Update the progress for the missed task
            views.setProgressBar(R.id.customProgressBar_missed, 100, progress, false)
        } else {
            views.setTextColor(R.id.todo_title, 0xFF62A9FF.toInt())
            views.setTextColor(R.id.progressText, 0xFF62A9FF.toInt())
            views.setTextColor(R.id.deadline_text, 0xFF3F9000.toInt())

            // Show the custom ProgressBar and hide the custom missed ProgressBar
            views.setViewVisibility(R.id.customProgressBar, View.VISIBLE)
            views.setViewVisibility(R.id.customProgressBar_missed, View.GONE)

            // Update the progress for non-missed tasks
            views.setProgressBar(R.id.customProgressBar, 100, progress, false)

        }

        // Title, label and deadline text are set after the color branch; the deadline text gets
        // the string chosen above.
        views.setTextViewText(R.id.todo_title, todoWithSub.todo.name)
        views.setTextViewText(R.id.label_text, todoWithSub.todo.label)
        views.setTextViewText(R.id.deadline_text, deadlineString)

        // Handle description view visibility
        if (todoWithSub.todo.description == "") {
            views.setViewVisibility(R.id.description_view, View.GONE) // Hide the description layout
        } else {
            views.setTextViewText(R.id.description_text, todoWithSub.todo.description)
        }

        // Show the deadline views only when the todo has a deadline
        val deadlineVisibility = if (todoWithSub.todo.hasDeadline) {
            View.VISIBLE
        } else View.GONE

        views.setViewVisibility(R.id.deadline_icon, deadlineVisibility)
        views.setViewVisibility(R.id.deadline_border, deadlineVisibility)
        views.setViewVisibility(R.id.deadline_text, deadlineVisibility)

        views.setViewVisibility(R.id.todo_stat_list_view, View.VISIBLE)
        views.setViewVisibility(R.id.todo_empty_view, View.GONE)

        val serviceIntent = Intent(context, TodoBigStatWidgetService::class.java).apply {
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            // The data URI carries the widget id and the current time, so each built intent
            // differs under Intent.filterEquals and the system does not reuse an earlier adapter
            // binding for another widget or an older build.
            data = "widget://todo_big_stat/$appWidgetId/${System.currentTimeMillis()}".toUri()
        }

        views.setRemoteAdapter(R.id.todo_stat_list_view, serviceIntent)

        // Set up click handling
        val templateIntent =
            Intent(context, TodoBigStatWidgetActionReceiver::class.java)

        // Create a template PendingIntent for item clicks
        // FLAG_MUTABLE is required so that the fillInIntent is merged
        val clickPendingIntentTemplate = PendingIntent.getBroadcast(
            context,
            0,
            templateIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
        // Request code 0 is shared by every widget, so all instances use a single template;
        // anything specific to a row has to come from that row's fill-in intent.
        views.setPendingIntentTemplate(R.id.todo_stat_list_view, clickPendingIntentTemplate)
        views.setEmptyView(R.id.todo_stat_list_view, R.id.todo_empty_view)


        // Returned to onUpdate, which pushes it with updateAppWidget.
        return views
    }
}
