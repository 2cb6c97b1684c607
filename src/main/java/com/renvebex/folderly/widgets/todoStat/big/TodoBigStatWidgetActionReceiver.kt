/*
 * Handles checkbox taps on the big sub-to-do widget's rows. It reads the sub-to-do id and target
 * state from the tap intent, using the small widget's action and extra names. It then saves the
 * new state and redraws the widget, with the broadcast held until both are done.
 */
package com.renvebex.folderly.widgets.todoStat.big

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.renvebex.folderly.widgets.launchHeld
import com.renvebex.folderly.widgets.todoStat.small.TodoStatWidgetActionReceiver
import dagger.hilt.EntryPoints

/**
 * Applies checkbox taps from the big widget's rows, then refreshes the widget.
 */
class TodoBigStatWidgetActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Any other action is ignored.
        if (intent.action != TodoStatWidgetActionReceiver.ACTION_SUBTODO_TOGGLE) return
        // A tap without an id is dropped.
        val subTodoId = intent.getStringExtra(TodoStatWidgetActionReceiver.EXTRA_SUBTODO_ID) ?: return
        // A missing state extra counts as unchecked.
        val isDone = intent.getBooleanExtra(TodoStatWidgetActionReceiver.EXTRA_SUBTODO_DONE, false)
        // Receivers are not injected, so the view model comes from the Hilt entry point on the
        // application context.
        val viewModel = EntryPoints.get(context.applicationContext, TodoBigStatWidgetProvider.ToDoStatWidgetEntryPoint::class.java)
            .getTodoStatWidgetViewModel()

        // The broadcast is held until the toggle is saved and the widget refreshed.
        launchHeld {
            // Runs on the IO dispatcher; the refresh starts only after the save has returned.
            viewModel.updateSubTodo(subTodoId, isDone)
            TodoBigStatWidgetProvider.updateWidget(context)
        }
    }
}
