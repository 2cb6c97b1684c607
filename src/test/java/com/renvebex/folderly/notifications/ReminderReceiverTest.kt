/*
 * Tests that reminder alarms from ScheduleNotification post, or withhold, their notifications when
 * they fire. Each test schedules an alarm, fires it with fireNextAlarm, then reads the posted
 * notifications and the alarms still pending. The shadows of the real AlarmManager and
 * NotificationManager are the state the tests share.
 */
package com.renvebex.folderly.notifications

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.renvebex.folderly.AppPreferences
import java.time.LocalTime
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The alarms ScheduleNotification sets, fired through the manifest's ReminderReceiver.
 */
@RunWith(RobolectricTestRunner::class)
class ReminderReceiverTest {
    /**
     * The application context is used both to schedule the alarms and to read back the system
     * services they land in.
     */
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
    /**
     * This is a getter, so each read fetches the current notification list rather than a snapshot
     * taken when the test class is built.
     */
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Fires the earliest pending alarm, then drains the main looper so the receiver's work has run
     * before the test asserts.
     */
    private fun fireNextAlarm() {
        alarms.fireAlarm(alarms.peekNextScheduledAlarm())
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aDueToDoReminderPostsItsNotification() {
        // The deadline is two days ahead, so the reminder is still due when its alarm fires.
        val deadline = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 2) }
        ScheduleNotification().createTodoNotification(context, "todo-1", "Essay", deadline, LocalTime.NOON)
        fireNextAlarm()
        assertEquals("Essay", notifications.single().extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun aClassReminderPostsNothingWhilePaused() {
        // While paused, the fired alarm must post nothing.
        AppPreferences(context).setScheduleNotificationPaused(true)
        ScheduleNotification().createScheduleNotification(context, "class-1", "Calculus", Calendar.MONDAY, LocalTime.NOON)
        fireNextAlarm()
        assertTrue(notifications.isEmpty())

        AppPreferences(context).setScheduleNotificationPaused(false)
        // This second fire needs an alarm still pending after the first fire, which is the class
        // reminder's next occurrence.
        fireNextAlarm()
        assertEquals("Calculus", notifications.single().extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun aDailyReminderStopsOnceTheDeadlineHasPassed() {
        // The last argument is a deadline one second in the past, so the reminder has already
        // expired when it fires.
        ScheduleNotification().createDailyReminderNotification(context, "todo-2", "Essay", LocalTime.NOON, System.currentTimeMillis() - 1_000)
        fireNextAlarm()
        assertTrue(notifications.isEmpty())
        // No alarm is left pending, so the expired reminder did not set itself up to fire again.
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }
}
