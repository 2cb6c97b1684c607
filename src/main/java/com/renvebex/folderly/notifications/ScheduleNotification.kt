package com.renvebex.folderly.notifications

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Calendar

class ScheduleNotification {

    // Creates a To-Do notification
    @SuppressLint("ScheduleExactAlarm")
    fun createTodoNotification(context: Context, notificationId: String, title: String?, scheduledDate: Calendar, scheduledTime: LocalTime) {

        // The request code comes from hashCode(), so two different IDs with equal hashes share one
        // PendingIntent, and the later alarm replaces the earlier one. The same ID always replaces
        // its previous alarm, including a daily reminder created under that ID.
        val notificationIdInt = notificationId.hashCode()

        val intent = Intent(context.applicationContext, ReminderReceiver::class.java).apply {
            putExtra("Title", title)
            putExtra("NotificationID", notificationId)
            putExtra("notificationType", "TODO")  // To-Do specific type
        }

        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code, so the newest title is delivered. The mutability flag must be given
        // explicitly on Android 12 and later.
        val pendingIntent = PendingIntent.getBroadcast(
            context.applicationContext,
            notificationIdInt,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // Set alarm time for one day before the scheduled date
        val notificationTime = Calendar.getInstance().apply {
            set(Calendar.YEAR, scheduledDate.get(Calendar.YEAR))
            set(Calendar.MONTH, scheduledDate.get(Calendar.MONTH))
            set(Calendar.DAY_OF_MONTH, scheduledDate.get(Calendar.DAY_OF_MONTH))
            set(Calendar.HOUR_OF_DAY, scheduledTime.hour)
            set(Calendar.MINUTE, scheduledTime.minute)
            // Subtracting a day rolls across month and year boundaries. For example, 1 March at
            // 10:30 becomes 28 or 29 February at 10:30. Seconds and milliseconds keep the values
            // from getInstance().
            add(Calendar.DAY_OF_MONTH, -1)
        }

        alarmManager.setExactAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            notificationTime.timeInMillis,
            pendingIntent
        )

        // The saved time is the trigger time, which is one day before the scheduled date.
        saveScheduledNotification(context, title, notificationTime.timeInMillis, notificationId)
        Log.d("ScheduledNotification", "To-Do notification set for: ${notificationTime.time}")
    }


    /**
     * Creates a daily repeating reminder notification.
     *
     * The alarm triggers every day at the user-selected "dailyTime".
     *
     * @param context The context used to schedule the alarm.
     * @param notificationId A unique ID string for this notification.
     * @param title The title/text that appears in the notification.
     * @param dailyTime The local time (hour, minute) for the daily alarm trigger each day.
     * @param deadlineDateMillis The deadline epoch time (in milliseconds), passed on to the receiver.
     */
    @SuppressLint("ScheduleExactAlarm")
    fun createDailyReminderNotification(
        context: Context,
        notificationId: String,
        title: String,
        dailyTime: LocalTime,
        deadlineDateMillis: Long
    ) {
        // Convert the unique string ID into an integer for PendingIntent requestCode:
        val notificationIdInt = notificationId.hashCode()

        // Prepare logs for debugging
        Log.d("ScheduleNotification", "Preparing to create a daily reminder:")
        Log.d("ScheduleNotification", "Notification ID: $notificationId")
        Log.d("ScheduleNotification", "Title: $title")
        Log.d("ScheduleNotification", "Daily Time: ${dailyTime.hour}:${dailyTime.minute}")
        Log.d("ScheduleNotification", "Deadline (millis): $deadlineDateMillis")

        // Build the Intent that will be delivered to ReminderReceiver
        val intent = Intent(context.applicationContext, ReminderReceiver::class.java).apply {
            putExtra("Title", title)
            putExtra("NotificationID", notificationId)
            putExtra("notificationType", "TODO") // custom extra for your logic
            // The deadline is only forwarded to the receiver. It is not used here to stop the
            // repeating alarm.
            putExtra("deadlineMillis", deadlineDateMillis)
            putExtra("isDailyReminder", true) // mark it as repeating daily
        }

        // PendingIntent for the alarm
        val pendingIntent = PendingIntent.getBroadcast(
            context.applicationContext,
            notificationIdInt,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // Build a calendar for the first (or next) daily alarm
        val dailyAlarmCal = Calendar.getInstance()
        val currentTime = System.currentTimeMillis()

        // Set the alarm to the user-chosen daily hour/minute
        dailyAlarmCal.set(Calendar.HOUR_OF_DAY, dailyTime.hour)
        dailyAlarmCal.set(Calendar.MINUTE, dailyTime.minute)
        dailyAlarmCal.set(Calendar.SECOND, 0)
        dailyAlarmCal.set(Calendar.MILLISECOND, 0)

        // If that time has already passed “today,” schedule for tomorrow
        if (dailyAlarmCal.timeInMillis <= currentTime) {
            // A time equal to now also counts as passed. For example, with dailyTime 08:00 and the
            // current time 21:00, the first alarm falls on tomorrow at 08:00.
            dailyAlarmCal.add(Calendar.DAY_OF_MONTH, 1)
            Log.d("ScheduleNotification", "Selected time is in the past. Scheduling for tomorrow.")
        }

        Log.d("ScheduleNotification", "First reminder scheduled for: ${dailyAlarmCal.time}")

        // Use setRepeating for a once-per-day event
        alarmManager.setRepeating(
            AlarmManager.RTC_WAKEUP,
            dailyAlarmCal.timeInMillis,
            AlarmManager.INTERVAL_DAY,
            pendingIntent
        )

        // Store this notification in SharedPreferences
        saveScheduledNotification(context, title, dailyAlarmCal.timeInMillis, notificationId)
        Log.d("ScheduleNotification", "Daily reminder set and saved for: ${dailyAlarmCal.time}")
    }


    // Creates a schedule notification (Subjects/Classes)
    @SuppressLint("ScheduleExactAlarm")
    fun createScheduleNotification(context: Context, notificationId: String, title: String, dayOfWeek: Int, timeOfDay: LocalTime) {
        val notificationIdInt = notificationId.hashCode()

        // Logging for debugging purposes to track parameters
        Log.d("createScheduleNotification", "Parameters: notificationId=$notificationId, title=$title, dayOfWeek=$dayOfWeek, timeOfDay=${timeOfDay.format(DateTimeFormatter.ofPattern("HH:mm"))}, ")

        val intent = Intent(context.applicationContext, ReminderReceiver::class.java).apply {
            putExtra("Title", title)
            putExtra("NotificationID", notificationId)
            putExtra("notificationType", "SCHEDULE")  // Schedule-specific type
        }

        val pendingIntent = PendingIntent.getBroadcast(
            context.applicationContext,
            notificationIdInt,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // Set the calendar for the specific day of the week
        val calendar = Calendar.getInstance().apply {
            set(Calendar.DAY_OF_WEEK, dayOfWeek)
            set(Calendar.HOUR_OF_DAY, timeOfDay.hour)
            set(Calendar.MINUTE, timeOfDay.minute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)

            // Ensure the notification is set to next week if the time has passed
            if (before(Calendar.getInstance())) {
                // Setting DAY_OF_WEEK stays within the current week, so a day or time already past
                // this week is pushed one week ahead.
                add(Calendar.WEEK_OF_YEAR, 1)
            }
            // The alarm fires 15 minutes before the class. For a class at 09:00 the trigger is
            // 08:45. The past-time check above compares the class time, not this earlier trigger.
            add(Calendar.MINUTE, -15)
        }

        alarmManager.setRepeating(
            AlarmManager.RTC_WAKEUP,
            calendar.timeInMillis,
            AlarmManager.INTERVAL_DAY *7,  // Repeat every week
            pendingIntent
        )

        // Save the scheduled notification and log it
        saveScheduledNotification(context, title, calendar.timeInMillis, notificationId)
        Log.d("ScheduledNotification", "Schedule notification set for weekly day=$dayOfWeek at $timeOfDay minus 15min")
    }


    // Save scheduled notifications using SharedPreferences
    private fun saveScheduledNotification(context: Context, title: String?, timeInMillis: Long, notificationId: String) {
        val sharedPreferences = context.getSharedPreferences("ScheduledNotifications", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()

        val calendar = Calendar.getInstance().apply {
            this.timeInMillis = timeInMillis
        }

        // Add more details to help with clearer logging
        val notificationDetails = "Title: $title, Time: ${calendar.time}"

        // Log the actual date and time of the notification for debugging purposes
        Log.d("ScheduledNotification", "Saving notification: ID: $notificationId, Details: $notificationDetails")

        // One entry is kept per ID, and saving again under the same ID overwrites the earlier
        // details.
        editor.putString(notificationId, notificationDetails)
        // apply() writes to disk asynchronously but updates the in-memory map at once, so the
        // listing below already includes this entry.
        editor.apply()

        // Print all scheduled notifications after saving
        printAllScheduledNotifications(context)
    }

    // Log every saved scheduled notification
    fun printAllScheduledNotifications(context: Context) {
        val sharedPreferences = context.getSharedPreferences("ScheduledNotifications", Context.MODE_PRIVATE)
        val allNotifications = sharedPreferences.all

        // Log each saved notification
        for ((id, details) in allNotifications) {
            Log.d("ScheduledNotification", "Notification ID: $id, Details: $details")
        }
    }

    // Cancel a scheduled notification by ID
    fun cancelScheduledNotification(context: Context, notificationId: String) {
        val intent = Intent(context.applicationContext, ReminderReceiver::class.java)

        val notificationIdInt = notificationId.hashCode()

        // This matches the PendingIntent built at creation even though this Intent carries no
        // extras, because PendingIntent identity compares the request code and the Intent's
        // component, action, data, type and categories, but not its extras.
        val pendingIntent = PendingIntent.getBroadcast(
            context.applicationContext,
            notificationIdInt,
            intent,
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE
        )

        // Check if the notification exists in the system
        if (pendingIntent != null) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.cancel(pendingIntent)
            pendingIntent.cancel()

            // Remove from SharedPreferences
            removeScheduledNotification(context, notificationId)

            // Log all remaining scheduled notifications after cancellation
            printAllScheduledNotifications(context)
            Log.d("ScheduledNotification", "Cancelled notification: $notificationId")
        } else {
            // The SharedPreferences entry is removed only when a matching PendingIntent still
            // exists. On this path any saved entry for the ID is left as it was.
            Log.d("ScheduledNotification", "No such notification found for ID: $notificationId")
        }
    }

    // Remove a notification from SharedPreferences
    private fun removeScheduledNotification(context: Context, notificationId: String) {
        val sharedPreferences = context.getSharedPreferences("ScheduledNotifications", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.remove(notificationId)
        editor.apply()
    }

    /**
     * iPod widget auto-refresh: schedule (or override/cancel) a single exact alarm.
     *
     * Notes:
     * - We use a deterministic requestCode: "IPOD_WIDGET".hashCode()
     * - On Android 12+, exact alarm scheduling may require SCHEDULE_EXACT_ALARM permission.
     */
    @SuppressLint("ScheduleExactAlarm")
    fun createOrOverrideIpodWidgetAlarm(context: Context, epochMillis: Long?) {
        val TAG = "createOrOverrideIpodWidgetAlarm"

        // Use a stable requestCode so we can cancel/override the same alarm
        val notificationIdInt = "IPOD_WIDGET".hashCode()

        val intent = Intent(context.applicationContext, ReminderReceiver::class.java).apply {
            // The receiver tells this alarm apart by this type. No title extra is sent.
            putExtra("notificationType", "IPOD_WIDGET") // custom extra for your logic
            putExtra("NotificationID", "IPOD_WIDGET")   // optional, but useful
        }

        val pendingIntent = PendingIntent.getBroadcast(
            context.applicationContext,
            notificationIdInt,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // Cancel if no boundary time
        if (epochMillis == null) {
            // The PendingIntent is built before the null check so that, with the same request code
            // and Intent, it matches the alarm being cancelled.
            alarmManager.cancel(pendingIntent)
            pendingIntent.cancel()
            removeScheduledNotification(context, "IPOD_WIDGET")
            Log.d(TAG, "Cancelled iPod widget alarm (no boundary)")
            return
        }

        // Override same requestCode:
        // - RTC_WAKEUP will wake the device to deliver it.
        // - setExactAndAllowWhileIdle is the most reliable for "fire right on the boundary".
        alarmManager.setExactAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            epochMillis,
            pendingIntent
        )

        // Save something human-readable for debugging / listing
        saveScheduledNotification(
            context = context,
            title = "iPodWidgetRefresh",
            timeInMillis = epochMillis,
            notificationId = "IPOD_WIDGET"
        )

        Log.d(TAG, "Scheduled iPod widget alarm at epoch=$epochMillis")
    }


}
