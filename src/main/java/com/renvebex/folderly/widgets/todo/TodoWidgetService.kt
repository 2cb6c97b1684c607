/*
 * Gives the to-do list widget its row factory.
 */
package com.renvebex.folderly.widgets.todo

import android.content.Intent
import android.widget.RemoteViewsService

/**
 * Feeds the to-do list widget's rows.
 */
class TodoWidgetService : RemoteViewsService() {
    /**
     * Each call builds a new factory from the application context and the binding intent.
     */
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory =
        TodoRemoteViewsFactory(applicationContext, intent)
}
