package com.renvebex.folderly.widgets.todoStat.small

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.renvebex.folderly.R
import com.renvebex.folderly.widgets.launchHeld

import dagger.hilt.EntryPoints

class TodoStatWidgetActionReceiver : BroadcastReceiver() {
    companion object {
        const val ACTION_SUBTODO_TOGGLE = "com.renvebex.folderly.widgets.todoStat.SUBTODO_TOGGLE"
        const val EXTRA_SUBTODO_ID = "extra_subtodo_id"
        const val EXTRA_SUBTODO_DONE = "extra_subtodo_done"
    }
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            ACTION_SUBTODO_TOGGLE -> {
                Log.d("TodoStatWidget", "Received action: $ACTION_SUBTODO_TOGGLE")
                // Without an id, the broadcast is dropped and nothing is saved or redrawn.
                val subTodoId = intent.getStringExtra(EXTRA_SUBTODO_ID) ?: return
                val isDone = intent.getBooleanExtra(EXTRA_SUBTODO_DONE, false)
                val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)

                val appContext = context.applicationContext
                val entryPoint = EntryPoints.get(appContext, TodoSmallStatWidgetProvider.ToDoStatWidgetEntryPoint::class.java)
                val viewModel = entryPoint.getTodoStatWidgetViewModel()

                // The update must finish before the list is invalidated, so the next data reload
                // reads the saved state. The broadcast is held until then, so the process stays up.
                launchHeld {
                    viewModel.updateSubTodo(subTodoId, isDone)
                    AppWidgetManager.getInstance(context)
                        .notifyAppWidgetViewDataChanged(appWidgetId, R.id.todo_stat_list_view)
                    // Runs only after the list refresh has been requested, so the redraw follows
                    // the saved state.
                    TodoSmallStatWidgetProvider.updateWidget(context)
                }
            }
        }
    }
}
