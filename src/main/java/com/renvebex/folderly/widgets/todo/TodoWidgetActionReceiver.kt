package com.renvebex.folderly.widgets.todo

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log

import com.renvebex.folderly.widgets.launchHeld

import dagger.hilt.EntryPoints

class TodoWidgetActionReceiver : BroadcastReceiver() {

    companion object {
        const val EXTRA_TODO_ID = "extra_todo_id"

        /**
         * The request code mixes the id's hash with the current time, so each call gets its own
         * PendingIntent and FLAG_UPDATE_CURRENT does not overwrite the extras of another item's
         * intent.
         */
        fun getArchiveIntent(context: Context, todoId: String): PendingIntent {
            Log.d("TodoWidgetActionReceiver", "Archiving $todoId")
            val intent = Intent(context, TodoWidgetActionReceiver::class.java)
            intent.putExtra(EXTRA_TODO_ID, todoId)
            intent.putExtra("uniqueExtra", System.currentTimeMillis())
            return PendingIntent.getBroadcast(
                context,
                Math.abs(todoId.hashCode() + System.currentTimeMillis().toInt()),
                intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        Log.d("TodoWidgetActionReceiver", "onReceive() triggered. Intent=$intent")

        // Extra debug logging to show all intent extras
        val extras = intent.extras
        if (extras != null && !extras.isEmpty) {
            extras.keySet().forEach { key ->
                Log.d("TodoWidgetActionReceiver", "Intent extra: $key = ${extras.get(key)}")
            }
        } else {
            Log.d("TodoWidgetActionReceiver", "No extras found in intent. (extras=$extras)")
        }
        // A missing id returns before launchHeld starts, so nothing is archived or refreshed.
        val todoId = intent.getStringExtra(EXTRA_TODO_ID) ?: run {
            Log.d("TodoWidgetActionReceiver", "No todoId in intent extras, ignoring.")
            return
        }
        Log.d("TodoWidgetActionReceiver", "Checkbox (or name) clicked for To-Do ID: $todoId")

        // The broadcast is held until the archive and refresh end, so the process stays up.
        launchHeld {
            // A BroadcastReceiver here has no injected fields, so the Hilt bindings are reached
            // through the application context.
            val entryPoint = EntryPoints.get(
                context.applicationContext,
                ToDoWidgetProvider.ToDoWidgetEntryPoint::class.java
            )
            entryPoint.getTodoWidgetViewModel()
                .archiveTodoById(context, todoId)

            Log.d("TodoWidgetActionReceiver", "Archived To-Do ID: $todoId successfully.")

            // This runs only after archiveTodoById returns, so the redraw sees the list after the
            // archive.
            refreshWidget(context)
        }
    }

    private fun refreshWidget(context: Context) {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val widgetIds = appWidgetManager.getAppWidgetIds(
            ComponentName(context, ToDoWidgetProvider::class.java))
        if (widgetIds.isNotEmpty()) {
            val intent = Intent(context, ToDoWidgetProvider::class.java).apply {
                action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds)
            }
            context.sendBroadcast(intent)

            Log.d("TodoWidgetActionReceiver", "Widget refresh triggered for IDs: ${widgetIds.joinToString()}")

        } else {
            Log.d("TodoWidgetActionReceiver", "No widget instances found for refresh.")
        }
    }
}
