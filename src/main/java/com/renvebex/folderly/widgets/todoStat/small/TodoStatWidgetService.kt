/*
 * Gives the small sub-to-do widget its row factory.
 */
package com.renvebex.folderly.widgets.todoStat.small

import android.content.Intent
import android.widget.RemoteViewsService

/**
 * Feeds the sub-to-do rows of the small sub-to-do widget.
 */
class TodoStatWidgetService : RemoteViewsService() {
    /**
     * A new factory is built per call, reading the widget id from this intent.
     */
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory =
        SubTodoRemoteViewsFactory(applicationContext, intent)
}
