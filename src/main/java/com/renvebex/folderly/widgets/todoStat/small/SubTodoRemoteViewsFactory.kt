/*
 * Builds the rows of a sub-to-do widget: the sub-to-dos of one active to-do, picked by an index
 * stored per widget id. onDataSetChanged loads the list into subTodoItems, and getCount and
 * getViewAt read only that snapshot. Each row's checkbox carries a fill-in intent with the
 * sub-to-do id, its target state and the widget id.
 */
package com.renvebex.folderly.widgets.todoStat.small

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.widget.AdapterView
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import com.renvebex.folderly.R
import com.renvebex.folderly.backend.models.SubTodo

import dagger.hilt.EntryPoints

import kotlinx.coroutines.runBlocking

class SubTodoRemoteViewsFactory(private val context: Context, intent: Intent) : RemoteViewsService.RemoteViewsFactory {
    /**
     * Empty until the first onDataSetChanged, so the list shows no rows before data loads.
     */
    private var subTodoItems: List<SubTodo> = emptyList()
    /**
     * INVALID_APPWIDGET_ID when the intent carries no id, which reads the index stored under that
     * value.
     */
    private val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)

    override fun onCreate() {}

    /**
     * The data load may run synchronously here, and runBlocking makes the suspend fetch finish
     * before the rows are read.
     */
    override fun onDataSetChanged() = runBlocking {
        val appContext = context.applicationContext
        val entryPoint = EntryPoints.get(appContext, TodoSmallStatWidgetProvider.ToDoStatWidgetEntryPoint::class.java)
        val viewModel = entryPoint.getTodoStatWidgetViewModel()

        val allTodos = viewModel.fetchAllActiveTodos()
        val sharedPreferences = context.getSharedPreferences("com.renvebex.folderly.widgets.todoStat.TODO_PREFS", Context.MODE_PRIVATE)
        // Each widget keeps its own index, and a missing one means the first to-do.
        val currentIndex = sharedPreferences.getInt("current_index_${appWidgetId}", 0)
        // The stored index is clamped to the current list; an empty list yields no todo
        val currentTodo = if (allTodos.isNotEmpty()) allTodos.getOrNull(currentIndex.coerceIn(allTodos.indices)) else null

        subTodoItems = currentTodo?.subTodos ?: emptyList()
    }

    override fun onDestroy() {}

    override fun getCount(): Int = subTodoItems.size

    override fun getViewAt(position: Int): RemoteViews? {
        // Positions outside the snapshot get a placeholder row rather than an index error.
        if (position == AdapterView.INVALID_POSITION || position >= subTodoItems.size) {
            // Handle invalid position
            return RemoteViews(context.packageName, R.layout.widget_todo_stat_row).apply {
                setTextViewText(R.id.todo_name, "Invalid")
            }
        }

        val subTodo = subTodoItems[position]

        return RemoteViews(
            context.packageName,
            R.layout.widget_todo_stat_row
        ).apply {
            // Set number, name and state
            val todoNumber = String.format("%02d", position + 1)
            setTextViewText(R.id.todo_number, todoNumber)
            setTextViewText(R.id.todo_name, subTodo.description)

            // Set checkbox icon based on state
            if (subTodo.isChecked) {
                setImageViewResource(R.id.todo_checkbox, R.drawable.baseline_check_circle_outline_24)
            } else {
                setImageViewResource(R.id.todo_checkbox, R.drawable.baseline_radio_button_unchecked_24)
            }

            // Set up click listener for the checkbox for toggling todo done state
            val toggleIntent = Intent().apply {
                // The extras carry the target state, the negation of the current one, so a
                // repeated tap sets the same value.
                putExtra(TodoStatWidgetActionReceiver.EXTRA_SUBTODO_ID, subTodo.subTodoId)
                // The extras carry the target state, the negation of the current one.
                putExtra(TodoStatWidgetActionReceiver.EXTRA_SUBTODO_DONE, !subTodo.isChecked)
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                action = TodoStatWidgetActionReceiver.ACTION_SUBTODO_TOGGLE
            }
            // The launcher merges these extras into the list's pending-intent template when the
            // checkbox is tapped.
            setOnClickFillInIntent(R.id.todo_checkbox, toggleIntent)
        }
    }

    override fun getLoadingView(): RemoteViews? = null

    override fun getViewTypeCount(): Int = 1

    /**
     * With unstable ids the position serves as the id, and the rows are rebuilt after each data
     * change.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun hasStableIds(): Boolean = false
}
