/*
 * Gives the big sub-to-do widget its row factory, the same factory class the small widget uses.
 */
package com.renvebex.folderly.widgets.todoStat.big

import android.content.Intent
import android.widget.RemoteViewsService
import com.renvebex.folderly.widgets.todoStat.small.SubTodoRemoteViewsFactory

/**
 * Feeds the sub-to-do rows of the big sub-to-do widget. Both sizes keep their index in the same
 * preferences, so the small widget's factory serves this one too.
 */
class TodoBigStatWidgetService : RemoteViewsService() {
    /**
     * The binding intent carries the widget id, which the factory uses to pick that widget's
     * to-do.
     */
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory =
        SubTodoRemoteViewsFactory(applicationContext, intent)
}
