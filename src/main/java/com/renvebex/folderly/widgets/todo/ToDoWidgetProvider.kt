package com.renvebex.folderly.widgets.todo

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import com.renvebex.folderly.MainActivity
import com.renvebex.folderly.R
import com.renvebex.folderly.backend.models.ToDo
import com.renvebex.folderly.widgets.launchHeld
import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

class ToDoWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)

        // The fetch is a suspend call, so it runs off the main thread, and the one result is
        // shared by every widget id in this update. The broadcast is held until the widgets are
        // drawn.
        launchHeld {
            val allTodos = fetchToDoData(context)
            appWidgetIds.forEach { id ->
                updateWidget(context, appWidgetManager, id, allTodos)
            }
        }
    }

    private fun updateWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        allTodos: List<ToDo>
    ) {
        val views = RemoteViews(context.packageName, R.layout.widget_todo)

        // Update number of ToDos left
        views.setTextViewText(R.id.todo_count, "${allTodos.size}")
        views.setViewVisibility(R.id.todo_count, if (allTodos.isEmpty()) View.GONE else View.VISIBLE)
        views.setViewVisibility(R.id.todo_header, if (allTodos.isEmpty()) View.GONE else View.VISIBLE)

        // Show "All done" only if no ToDos
        views.setViewVisibility(R.id.all_done, if (allTodos.isEmpty()) View.VISIBLE else View.GONE)

        // Step 1: Set up RemoteViewsService for ListView
        val intent = Intent(context, TodoWidgetService::class.java).apply {
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        }
        views.setRemoteAdapter(R.id.todo_list_view, intent)

        views.setEmptyView(R.id.todo_list_view, R.id.todo_empty_view)


        // Step 2: Setup template intent for check button
        val checkIntent = Intent(context, TodoWidgetActionReceiver::class.java)
        val pendingCheckIntent = PendingIntent.getBroadcast(
            context, 0, checkIntent,
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        views.setPendingIntentTemplate(R.id.todo_list_view, pendingCheckIntent)

        // Open MainActivity on tap
        val launchIntent = Intent(Intent.ACTION_VIEW, Uri.parse("myapp://decider?tabIndex=0"), context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // This launch needs no fill-in data, so the PendingIntent can be immutable.
        val pendingLaunchIntent = PendingIntent.getActivity(
            context, 0, launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        views.setOnClickPendingIntent(R.id.todo_root, pendingLaunchIntent)

        // Apply the update
        appWidgetManager.updateAppWidget(appWidgetId, views)

        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.todo_list_view)
    }


    private suspend fun fetchToDoData(context: Context): List<ToDo> {
        return try {
            val entryPoint = EntryPoints.get(
                context.applicationContext,
                ToDoWidgetEntryPoint::class.java
            )
            val viewModel = entryPoint.getTodoWidgetViewModel()
            viewModel.fetchUserTodosForWidget()
        } catch (e: Exception) {
            Log.e("ToDoWidgetProvider", "Error fetching ToDos: $e")
            emptyList()
        }
    }

    /**
     * An AppWidgetProvider and a RemoteViewsFactory are not injected by Hilt, so both get the view
     * model from the singleton component through this interface.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface ToDoWidgetEntryPoint {
        fun getTodoWidgetViewModel(): TodoWidgetViewModel
    }

    companion object {
        /**
         * Call this from anywhere (like after ToDo add/delete) to refresh the widget.
         */
        fun updateWidget(context: Context) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val componentName = ComponentName(context, ToDoWidgetProvider::class.java)
            val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)

            if (appWidgetIds.isNotEmpty()) {
                for (appWidgetId in appWidgetIds) {
                    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.todo_list_view)
                }

                // An explicit broadcast to this provider reaches onUpdate, which redraws the count
                // and header for these ids.
                val updateIntent = Intent(context, ToDoWidgetProvider::class.java).apply {
                    action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
                }
                context.sendBroadcast(updateIntent)
            }
        }
    }
}
