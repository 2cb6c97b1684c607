/*
 * Redraws all five home-screen widget types whenever this receiver gets a broadcast. Each
 * provider's updateWidget is called in turn on the receiver's thread, and the action and extras
 * are not checked.
 */
package com.renvebex.folderly.widgets

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.renvebex.folderly.widgets.id.IdWidgetProvider
import com.renvebex.folderly.widgets.ipod.IpodWidgetProvider
import com.renvebex.folderly.widgets.todo.ToDoWidgetProvider
import com.renvebex.folderly.widgets.todoStat.big.TodoBigStatWidgetProvider
import com.renvebex.folderly.widgets.todoStat.small.TodoSmallStatWidgetProvider

/**
 * Redraws every widget on the "REFRESH_WIDGET" broadcast Settings sends when the week start or the
 * schedule-notification pause changes.
 */
class WidgetRefreshReceiver : BroadcastReceiver() {
    /**
     * Every broadcast delivered here triggers all five refreshes, whatever its action.
     */
    override fun onReceive(context: Context, intent: Intent) {
        IdWidgetProvider.updateWidget(context)
        IpodWidgetProvider.updateWidget(context)
        ToDoWidgetProvider.updateWidget(context)
        TodoSmallStatWidgetProvider.updateWidget(context)
        TodoBigStatWidgetProvider.updateWidget(context)
    }
}
