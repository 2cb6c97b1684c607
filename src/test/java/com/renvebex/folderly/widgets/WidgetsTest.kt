/*
 * Runs each home-screen widget provider under Robolectric against the app's Room database and
 * checks what the drawn widget shows. Each test seeds rows through store, creates a widget, and
 * then polls with eventually until the view built from the provider's RemoteViews shows the
 * expected text. After changing data, a test either calls the provider's updateWidget or hands an
 * Intent to a receiver, then polls again. The MainLooperAppWidgetManager shadow makes these
 * updates happen only when the main looper is idled, which eventually does on every try, and it
 * keeps only the layouts that belong to the widget's own provider.
 */
package com.renvebex.folderly.widgets

import android.app.AlarmManager
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.RemoteViews
import android.widget.TextView
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.renvebex.folderly.AppPreferences
import com.renvebex.folderly.R
import com.renvebex.folderly.backend.database.AppDatabase
import com.renvebex.folderly.backend.models.Course
import com.renvebex.folderly.backend.models.LabelType
import com.renvebex.folderly.backend.models.Schedule
import com.renvebex.folderly.backend.models.SubTodo
import com.renvebex.folderly.backend.models.ToDo
import com.renvebex.folderly.backend.models.User
import com.renvebex.folderly.widgets.id.IdWidgetProvider
import com.renvebex.folderly.widgets.id.toFormattedString
import com.renvebex.folderly.widgets.ipod.IpodWidgetProvider
import com.renvebex.folderly.widgets.todo.ToDoWidgetProvider
import com.renvebex.folderly.widgets.todo.TodoRemoteViewsFactory
import com.renvebex.folderly.widgets.todo.TodoWidgetActionReceiver
import com.renvebex.folderly.widgets.todoStat.big.TodoBigStatWidgetActionReceiver
import com.renvebex.folderly.widgets.todoStat.big.TodoBigStatWidgetProvider
import com.renvebex.folderly.widgets.todoStat.small.TodoSmallStatWidgetProvider
import com.renvebex.folderly.widgets.todoStat.small.TodoStatWidgetActionReceiver
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.TextStyle
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppWidgetManager

/**
 * Two differences from a launcher: Robolectric applies widget views on the calling thread, and a
 * list adapter needs a looper there (the providers update from IO threads), so views are applied
 * on the main looper; and it hands a provider's update broadcast to every provider in the
 * manifest, so a widget only takes the layouts of its own provider.
 */
@Implements(AppWidgetManager::class)
class MainLooperAppWidgetManager : ShadowAppWidgetManager() {
    /**
     * Lists the layouts each provider may draw; the stat providers also have an empty variant. If
     * a provider is missing here, getValue throws inside the posted update, and the test fails
     * from idle() rather than from a check.
     */
    private val layouts = mapOf(
        IdWidgetProvider::class.java to listOf(R.layout.widget_id),
        IpodWidgetProvider::class.java to listOf(R.layout.widget_ipod),
        ToDoWidgetProvider::class.java to listOf(R.layout.widget_todo),
        TodoSmallStatWidgetProvider::class.java to listOf(R.layout.widget_todo_stat, R.layout.widget_todo_stat_empty),
        TodoBigStatWidgetProvider::class.java to listOf(R.layout.widget_todo_stat_big, R.layout.widget_todo_stat_big_empty)
    )

    @Implementation
    override fun updateAppWidget(appWidgetId: Int, views: RemoteViews) {
        // The update runs only when the main looper is idled, so a widget changes only inside
        // eventually or another idle call.
        Handler(Looper.getMainLooper()).post {
            // Drops views from other providers. For example, widget_todo views sent to an ID-card
            // widget are ignored, so that widget keeps showing widget_id.
            if (views.layoutId in layouts.getValue(getAppWidgetProviderFor(appWidgetId).javaClass)) {
                super.updateAppWidget(appWidgetId, views)
            }
        }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MainLooperAppWidgetManager::class])
class WidgetsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * With this flag the view is rebuilt from each RemoteViews instead of having the new actions
     * applied over the old view, so getViewFor shows only the latest update.
     */
    private val widgets = shadowOf(AppWidgetManager.getInstance(context)).apply { alwaysRecreateViewsDuringUpdate = true }
    /**
     * The last argument is the colour the ID-card test draws on; that test expects white text on
     * it.
     */
    private val user = User("u1", "Ada Lovelace", "", "2nd year", "Analytical College", Date(0), "", "", 0xFF000080.toInt())

    /**
     * Opens a separate handle on the database name the app uses, so the providers see the rows.
     * Runs the block to completion under runBlocking, then closes the handle.
     */
    private fun store(block: suspend AppDatabase.() -> Unit) = runBlocking {
        Room.databaseBuilder(context, AppDatabase::class.java, "folderly_database").build().run { block(); close() }
    }

    // The providers draw from IO coroutines; broadcasts they send arrive on the main looper.
    private fun eventually(check: () -> Boolean) {
        // Gives up after 200 tries, 25 ms apart, which is about five seconds.
        repeat(200) {
            // Runs the updates and broadcasts posted to the main looper before each check.
            shadowOf(Looper.getMainLooper()).idle()
            // A check that throws counts as not yet met. This happens when a view has not been
            // drawn and findViewById returns null.
            if (runCatching(check).getOrDefault(false)) return
            Thread.sleep(25)
        }
        fail("condition not met")
    }

    /**
     * The !! throws if the id is missing from the drawn view; inside eventually that counts as
     * false.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
    private fun View.color(id: Int) = findViewById<TextView>(id)!!.currentTextColor
    private fun text(widget: Int, id: Int) = widgets.getViewFor(widget).text(id)

    /**
     * Every to-do belongs to user "u1" and is not archived; a null deadline means it has none.
     */
    private fun todo(name: String, deadline: LocalDateTime?) =
        ToDo(userId = "u1", name = name, label = "Personal", emoji = "", labelType = LabelType.PERSONAL, deadlineDate = deadline, isArchived = false)

    @Test
    fun idCardWidgetShowsTheUserOnTheirColourWithLightText() {
        store { userDao().insert(user) }
        val widget = widgets.createWidget(IdWidgetProvider::class.java, R.layout.widget_id)
        // Waits on the name alone, because the fields arrive in one RemoteViews; the other fields
        // are then read from the same view.
        eventually { text(widget, R.id.user_name) == "Ada Lovelace" }
        val view = widgets.getViewFor(widget)
        assertEquals("Analytical College", view.text(R.id.user_school_name))
        assertEquals("2nd year", view.text(R.id.user_school_year))
        // The expected birth date uses the same formatter the widget uses, so the test does not
        // fix a date format.
        assertEquals(Date(0).toFormattedString(), view.text(R.id.user_birth_date))
        assertEquals(Color.WHITE, view.color(R.id.user_name))
    }

    @Test
    fun idCardWidgetDrawsItsPlaceholdersWhenTheImageFilesAreGone() {
        // These image paths name files that do not exist; the widget must still draw and still
        // take later updates.
        val gone = user.copy(profileImagePath = "/gone/profile.png", logoImagePath = "/gone/logo.png")
        store { userDao().insert(gone) }
        val widget = widgets.createWidget(IdWidgetProvider::class.java, R.layout.widget_id)
        eventually { text(widget, R.id.user_name) == "Ada Lovelace" }

        store { userDao().update(gone.copy(name = "Ada King")) }
        // After the row changes, the test asks for a redraw explicitly and waits for the new name.
        IdWidgetProvider.updateWidget(context)
        eventually { text(widget, R.id.user_name) == "Ada King" }
    }

    @Test
    fun iPodWidgetShowsTheRunningClassAndSetsItsAlarmAtTheClassEnd() {
        val course = Course(userId = "u1", isArchived = false, isSched = true, isCourse = true, courseName = "Calculus",
            instructor = "Dr. Euler", roomLocation = "R101", selectedColor = 0xFFFFD6E5.toInt(), headerImagePath = "", profileImagePath = "")
        // The short English name of today's weekday, the form the schedule's day set is written in
        // here.
        val today = LocalDate.now().dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.ENGLISH)
        // With a start at LocalTime.MIN and an end at 23:59, the class covers nearly all of today,
        // so it is running when the test runs.
        val end = LocalTime.of(23, 59)
        store {
            userDao().insert(user)
            courseDao().insert(course)
            scheduleDao().insert(listOf(Schedule(courseId = course.courseId, listOfDays = setOf(today), timeStart = LocalTime.MIN, timeEnd = end)))
        }
        val widget = widgets.createWidget(IpodWidgetProvider::class.java, R.layout.widget_ipod)
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        // Waits for both the text and the alarm, because they do not arrive together.
        eventually { text(widget, R.id.ipod_name) == "Calculus" && alarms.peekNextScheduledAlarm() != null }
        assertEquals("Dr. Euler", text(widget, R.id.ipod_instructor))
        // The end time is expected in 12-hour form with AM/PM.
        assertEquals("11:59 PM", text(widget, R.id.ipod_end_time))
        // The alarm must fire at the class end: today at 23:59 in the system zone, in epoch
        // milliseconds.
        assertEquals(LocalDate.now().atTime(end).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
            alarms.peekNextScheduledAlarm()!!.triggerAtTime)
    }

    @Test
    fun toDoWidgetListsMissedFirstAndTickingARowCompletesIt() {
        // Its deadline was yesterday. It is inserted after the other to-do but must come first, so
        // row order is not insertion order.
        val late = todo("Late essay", LocalDateTime.now().minusDays(1))
        store {
            userDao().insert(user)
            todoDao().insert(todo("Read chapter", LocalDateTime.now().plusDays(3)))
            todoDao().insert(late)
        }
        val widget = widgets.createWidget(ToDoWidgetProvider::class.java, R.layout.widget_todo)
        eventually { text(widget, R.id.todo_count) == "2" }
        // Builds the list's factory directly with the widget's id. onDataSetChanged must load the
        // rows before getViewAt is called.
        val rows = TodoRemoteViewsFactory(context, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget)).apply { onDataSetChanged() }
        // The row's RemoteViews are applied into a throwaway FrameLayout so their text and colour
        // can be read.
        val first = rows.getViewAt(0).apply(context, FrameLayout(context))
        assertEquals("Late essay", first.text(R.id.todo_name))
        assertEquals(Color.RED, first.color(R.id.todo_name))

        // Handing the late to-do's id to the receiver completes it, so the count drops from 2 to
        // 1.
        TodoWidgetActionReceiver().onReceive(context, Intent().putExtra(TodoWidgetActionReceiver.EXTRA_TODO_ID, late.todoId))
        eventually { text(widget, R.id.todo_count) == "1" }
    }

    @Test
    fun subTodoWidgetIsLockedUntilBoughtThenShowsCyclesAndTicks() {
        val todos = listOf(todo("Lab report", null), todo("Project", null))
        // One sub-to-do for each to-do, so the shown one starts at "0/1".
        val subTodos = todos.map { SubTodo(todoId = it.todoId, description = "Outline") }
        store {
            userDao().insert(user)
            todos.forEach { todoDao().insert(it) }
            subTodoDao().insertSubTodos(subTodos)
        }
        val widget = widgets.createWidget(TodoSmallStatWidgetProvider::class.java, R.layout.widget_todo_stat)
        // Before the purchase, the widget shows only the subscription prompt.
        eventually { text(widget, R.id.tvNewTodo) == "☆ Subscribe to Folderly+" }

        // Records the purchase and then redraws explicitly; the widget does not redraw by itself.
        AppPreferences(context).recordPurchase("feature_subtodo")
        TodoSmallStatWidgetProvider.updateWidget(context)
        // Either to-do may be shown first, so the test reads which one is shown and does not
        // assume it.
        eventually { text(widget, R.id.todo_title) in todos.map { it.name } }
        val shown = todos.first { it.name == text(widget, R.id.todo_title) }
        assertEquals("0/1", text(widget, R.id.progressText))

        // With two to-dos, NEXT_TODO for this widget must switch to the one not shown before.
        TodoSmallStatWidgetProvider().onReceive(context,
            Intent("com.renvebex.folderly.widgets.todoStat.NEXT_TODO").putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget))
        eventually { text(widget, R.id.todo_title) == todos.first { it != shown }.name }

        // Picks the sub-to-do of the to-do now on screen. Ticking it raises the progress from
        // "0/1" to "1/1".
        val tick = subTodos.first { it.todoId != shown.todoId }
        TodoStatWidgetActionReceiver().onReceive(context, Intent(TodoStatWidgetActionReceiver.ACTION_SUBTODO_TOGGLE)
            .putExtra(TodoStatWidgetActionReceiver.EXTRA_SUBTODO_ID, tick.subTodoId)
            .putExtra(TodoStatWidgetActionReceiver.EXTRA_SUBTODO_DONE, true)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget))
        eventually { text(widget, R.id.progressText) == "1/1" }
    }

    @Test
    fun bigSubTodoWidgetShowsTheToDoAndItsRowsTick() {
        val todo = todo("Thesis", null)
        val subTodo = SubTodo(todoId = todo.todoId, description = "Abstract")
        store {
            userDao().insert(user)
            todoDao().insert(todo)
            subTodoDao().insertSubTodos(listOf(subTodo))
        }
        // The purchase is recorded before the widget exists, so the first draw is already
        // unlocked.
        AppPreferences(context).recordPurchase("feature_subtodo")
        val widget = widgets.createWidget(TodoBigStatWidgetProvider::class.java, R.layout.widget_todo_stat_big)
        eventually { text(widget, R.id.todo_title) == "Thesis" && text(widget, R.id.progressText) == "0/1" }

        // The big receiver is sent the small receiver's action and extras, with no widget id; it
        // must still find and redraw the widget.
        TodoBigStatWidgetActionReceiver().onReceive(context, Intent(TodoStatWidgetActionReceiver.ACTION_SUBTODO_TOGGLE)
            .putExtra(TodoStatWidgetActionReceiver.EXTRA_SUBTODO_ID, subTodo.subTodoId)
            .putExtra(TodoStatWidgetActionReceiver.EXTRA_SUBTODO_DONE, true))
        eventually { text(widget, R.id.progressText) == "1/1" }
    }
}
