package com.renvebex.folderly.widgets.ipod

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.RemoteViews
import com.renvebex.folderly.MainActivity
import com.renvebex.folderly.R
import com.renvebex.folderly.components.loadImageFromFile
import com.renvebex.folderly.notifications.ScheduleNotification
import com.renvebex.folderly.widgets.launchHeld
import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Widget showing the current class with times, room and a cover image, refreshed on update and
 * rescheduled by alarm.
 */
class IpodWidgetProvider : AppWidgetProvider() {

    /**
     * Gives this provider access to the view model from the singleton component.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface IpodWidgetEntryPoint {
        fun getIpodWidgetViewModel(): IpodWidgetViewModel
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        Log.d(TAG, "onUpdate: Updating iPod widgets")

        // Launch a coroutine to fetch the data asynchronously, holding the broadcast until it ends.
        launchHeld {
            val ipodData = fetchIpodData(context)
            // Update each widget instance with the fetched data.
            for (appWidgetId in appWidgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId, ipodData)
            }
            // The alarm is reset after every refresh, with null when there is no data.
            ScheduleNotification().createOrOverrideIpodWidgetAlarm(context, ipodData?.nextScheduleEpoch)
        }
    }

    /**
     * Updates a single widget with dynamic data.
     */
    private fun updateWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        ipodData: IpodWidgetViewModel.IpodData?
    ) {
        // Inflate the widget's RemoteViews layout.
        val views = RemoteViews(context.packageName, R.layout.widget_ipod)

        // Format dynamic values (with fallbacks if no data).
        val startTime = ipodData?.startTime?.format(DateTimeFormatter.ofPattern("hh:mm a")) ?: "00:00"
        // For example, 13:05 formats as "01:05 PM".
        val endTime = ipodData?.endTime?.format(DateTimeFormatter.ofPattern("hh:mm a")) ?: "00:00"
        val room = ipodData?.room ?: ""
        val imagePath = ipodData?.profileImagePath ?: ""

        // Update UI elements.
        if (loadImageFromFile(imagePath) == null) {
            // When no image loads from the path, the cover is picked by border color. With no
            // data, R.drawable.ipodgray reaches ipodCoverFor and ends in its else branch.
            views.setImageViewResource(R.id.ipod_cover, ipodCoverFor(ipodData?.borderColor ?: R.drawable.ipodgray))
        } else {
            views.setImageViewBitmap(R.id.ipod_cover, loadImageFromFile(imagePath))
        }
        views.setTextViewText(R.id.ipod_name, ipodData?.name ?: "No Class")
        views.setTextViewText(R.id.ipod_instructor, ipodData?.instructor ?: "Free Time")
        views.setTextViewText(R.id.ipod_room, room)
        views.setTextViewText(R.id.ipod_start_time, startTime)
        views.setTextViewText(R.id.ipod_end_time, endTime)
        views.setImageViewResource(
            R.id.progress,
            if (startTime != "00:00") R.drawable.progressfilled else R.drawable.progressempty
        )

        // Set a PendingIntent to launch MainActivity with the decider tab when the widget is clicked.
        val openActivityUri = Uri.parse("myapp://decider?tabIndex=2")
        val openActivityIntent = Intent(Intent.ACTION_VIEW, openActivityUri, context, MainActivity::class.java).apply {
            // NEW_TASK is needed because the activity is started from outside any activity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means every instance shares one PendingIntent.
        // FLAG_IMMUTABLE is required on Android 12 and later.
        val pendingOpenIntent = PendingIntent.getActivity(
            context,
            0,
            openActivityIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        views.setOnClickPendingIntent(R.id.ipod_root, pendingOpenIntent)

        // Update the widget instance.
        appWidgetManager.updateAppWidget(appWidgetId, views)
        Log.d(TAG, "updateWidget: Updated iPod widget with ID = $appWidgetId")
    }

    companion object {
        private const val TAG = "IpodWidgetProvider"

        /**
         * Helper function to update all iPod widget instances.
         */
        fun updateWidget(context: Context) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val componentName = ComponentName(context, IpodWidgetProvider::class.java)
            // Ids are read before the coroutine starts, so instances added during the fetch are
            // not updated.
            val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)

            CoroutineScope(Dispatchers.IO).launch {
                val ipodData = fetchIpodData(context)

                // Update each iPod widget instance with the fetched data.
                for (appWidgetId in appWidgetIds) {
                    // Inflate the widget's RemoteViews layout
                    val views = RemoteViews(context.packageName, R.layout.widget_ipod)

                    // Format dynamic values with fallbacks (if no data)
                    val startTime = ipodData?.startTime?.format(DateTimeFormatter.ofPattern("hh:mm a")) ?: "00:00"
                    val endTime = ipodData?.endTime?.format(DateTimeFormatter.ofPattern("hh:mm a")) ?: "00:00"
                    val room = ipodData?.room ?: ""
                    val imagePath = ipodData?.profileImagePath ?: ""
                    // Update UI elements with dynamic data
                    if (loadImageFromFile(imagePath) == null) views.setImageViewResource(
                        R.id.ipod_cover,
                        ipodCoverFor(ipodData?.borderColor ?: R.drawable.ipodgray))
                    else views.setImageViewBitmap(R.id.ipod_cover, loadImageFromFile(imagePath))
                    views.setTextViewText(R.id.ipod_name, ipodData?.name ?: "No Class")
                    views.setTextViewText(R.id.ipod_instructor, ipodData?.instructor ?: "Free Time")
                    views.setTextViewText(R.id.ipod_room, room)
                    views.setTextViewText(R.id.ipod_start_time, startTime)
                    views.setTextViewText(R.id.ipod_end_time, endTime)
                    views.setImageViewResource(
                        R.id.progress,
                        if (startTime != "00:00") R.drawable.progressfilled else R.drawable.progressempty
                    )
                    // Keep the tap action, since the views replace the whole widget
                    val openActivityIntent = Intent(Intent.ACTION_VIEW, Uri.parse("myapp://decider?tabIndex=2"), context, MainActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    views.setOnClickPendingIntent(R.id.ipod_root, PendingIntent.getActivity(context, 0, openActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))

                    appWidgetManager.updateAppWidget(appWidgetId, views)
                }
                ScheduleNotification().createOrOverrideIpodWidgetAlarm(context, ipodData?.nextScheduleEpoch)
            }
        }

        /**
         * This function fetches data from the iPodWidgetViewModel using Hilt's EntryPoints.
         */
        private suspend fun fetchIpodData(context: Context): IpodWidgetViewModel.IpodData? {
            // Any failure yields null, so widgets show the fallback texts instead of failing the
            // update.
            return try {
                // Retrieve the entry point from the application context.
                val entryPoint = EntryPoints.get(context.applicationContext, IpodWidgetEntryPoint::class.java)
                // Retrieve the iPod data from the view model.
                entryPoint.getIpodWidgetViewModel().getIpodData()
            } catch (e: Exception) {
                Log.e(TAG, "Failed to fetch iPod data: ${e.message}", e)
                null
            }
        }

        /**
         * Color ints are signed ARGB values, shown in hex beside each case. Any other value,
         * including a drawable id passed in as a fallback, gets the gray cover.
         */
        fun ipodCoverFor(color: Int) = when (color) {
            -10523 -> R.drawable.ipodpink  //0xFFFFD6E5
            -14959 -> R.drawable.ipodorange  //0xFFFFC591
            -131690 -> R.drawable.ipodyellow  //0xFFFDFD96
            -2240001 -> R.drawable.ipodpurple  //0xFFDDD1FF
            -3808257 -> R.drawable.ipodblue  //0xFFC5E3FF
            -2888763 -> R.drawable.ipodgreen  //0xFFD3EBC5
            -986896 -> R.drawable.ipodgray  //0xFFF0F0F0
            else -> R.drawable.ipodgray
        }
    }
}
