/*
 * Tests the Schedule tab: creating, editing, deleting and refusing timetable entries through the
 * UI, then the ScheduleViewModel's current, next and gap logic directly. The UI tests seed the
 * database file that MainActivity reads, launch the activity and act through the shared helpers.
 * The last test builds the view model on an in-memory database and waits for its loading flag to
 * clear.
 */
package com.renvebex.folderly.screens.schedule

import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.renvebex.folderly.MainActivity
import com.renvebex.folderly.backend.database.AppDatabase
import com.renvebex.folderly.backend.models.Course
import com.renvebex.folderly.backend.models.Schedule
import com.renvebex.folderly.backend.models.User
import com.renvebex.folderly.repository.CourseRepository
import com.renvebex.folderly.repository.ScheduleRepository
import com.renvebex.folderly.viewmodel.ScheduleViewModel
import java.time.LocalDateTime
import java.time.LocalTime
import java.util.Date
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ScheduleTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Entries are schedule rows (isSched true) and, by default, not course folders.
     */
    private fun course(name: String, isCourse: Boolean = false) = Course(
        userId = "u1", isArchived = false, isSched = true, isCourse = isCourse, courseName = name,
        instructor = "", roomLocation = "", selectedColor = Color.WHITE, headerImagePath = "", profileImagePath = ""
    )

    private val physics = course("Physics")

    private fun <T> db(block: suspend AppDatabase.() -> T): T = runBlocking {
        val db = Room.databaseBuilder(context, AppDatabase::class.java, "folderly_database").build()
        db.block().also { db.close() }
    }

    /**
     * With no days, only the user is seeded and the timetable starts empty. Otherwise Physics runs
     * 9:00 to 10:30 on the given days.
     */
    private fun openSchedule(vararg days: String) {
        db {
            userDao().insert(User("u1", "Ann", "", "", "", Date(), "", "", Color.WHITE))
            if (days.isNotEmpty()) {
                courseDao().insert(physics)
                scheduleDao().insert(listOf(Schedule(courseId = physics.courseId, listOfDays = days.toSet(), timeStart = LocalTime.of(9, 0), timeEnd = LocalTime.of(10, 30))))
            }
        }
        ActivityScenario.launch(MainActivity::class.java)
        click("Schedule")
    }

    private fun waitFor(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun click(text: String) {
        waitFor(text)
        rule.onNodeWithText(text).performClick()
        rule.waitForIdle()
    }

    private fun clickInForm(matcher: SemanticsMatcher) {
        rule.onNode(hasScrollAction()).performScrollToNode(matcher)
        rule.onNode(matcher).performClick()
        rule.waitForIdle()
    }

    /**
     * The click action is required because the label text can also appear on a node that is not
     * clickable.
     */
    private fun pickTime(label: String, hour: Int, minute: Int) {
        clickInForm(hasText(label) and hasClickAction())
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            updateTime(hour, minute)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        rule.waitForIdle()
    }

    /**
     * The Add button is found by content description, and the first text field is the title.
     */
    private fun createEntry(title: String, day: String, start: LocalTime, end: LocalTime) {
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("Add").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("Add").performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodes(hasSetTextAction())[0].performTextInput(title)
        clickInForm(hasText(day))
        pickTime("Start time", start.hour, start.minute)
        pickTime("End time", end.hour, end.minute)
        click("Create")
    }

    /**
     * Waits until no node shows the text, for example a form that has closed.
     */
    private fun gone(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    @Test
    fun createdEntryAppearsOnItsDayWithItsTimes() {
        openSchedule()
        createEntry("Optics", "TUE", LocalTime.of(13, 0), LocalTime.of(14, 30))
        waitFor("OPTICS")
        // 13:00 and 14:30 are shown in 12-hour form.
        waitFor("1:00 PM")
        waitFor("2:30 PM")
        val header = rule.onNodeWithText("TUE").fetchSemanticsNode().boundsInRoot
        val tile = rule.onNodeWithText("OPTICS").fetchSemanticsNode().boundsInRoot
        // The tile's centre lies within the TUE header's horizontal span, which places it in
        // Tuesday's column.
        assertTrue(tile.center.x in header.left..header.right)
        // An entry is not a course folder.
        click("Courses")
        waitFor("No courses yet")
    }

    @Test
    fun anOverlappingRowIsRefused() {
        // Physics runs 9:00 to 10:30 on Monday. The new 10:00 to 11:00 Monday entry shares 10:00
        // to 10:30 with it, so it is refused.
        openSchedule("Mon")
        createEntry("Optics", "MON", LocalTime.of(10, 0), LocalTime.of(11, 0))
        waitFor("This schedule overlaps with another class.")
        // Only the Physics row remains.
        assertEquals(1, db { scheduleDao().getSchedulesWithCourseByUserId("u1").first() }.size)
    }

    @Test
    fun anEditIsSaved() {
        openSchedule("Mon")
        click("PHYSICS")
        waitFor("Save")
        rule.onAllNodes(hasSetTextAction())[0].performTextReplacement("Chemistry")
        click("Save")
        gone("Save")
        waitFor("CHEMISTRY")
        assertEquals("Chemistry", db { courseDao().getCourseById(physics.courseId).first() }?.courseName)
    }

    @Test
    fun anEditTooShortIsRefused() {
        openSchedule("Mon")
        click("PHYSICS")
        waitFor("Save")
        // The end-time field is found by its shown value. Setting it to 9:10 leaves a 10-minute
        // class.
        pickTime("10:30 AM", 9, 10)
        click("Save")
        waitFor("A class must be at least 30 minutes long.")
        // The stored end time stays at 10:30.
        assertEquals(LocalTime.of(10, 30), db { scheduleDao().getSchedulesWithCourseByUserId("u1").first() }.single().timeEnd)
    }

    @Test
    fun aDeleteRemovesIt() {
        openSchedule("Mon")
        click("PHYSICS")
        // Waits for the edit form, whose Save button shows that it has opened, before pressing
        // Delete.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Save").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("Delete").performClick()
        waitFor("No schedules yet")
        // The entry's course row goes after its schedule row.
        rule.waitUntil(10_000) { db { courseDao().getCourseById(physics.courseId).first() } == null }
        assertEquals(0, db { scheduleDao().getSchedulesWithCourseByUserId("u1").first() }.size)
    }

    @Test
    fun theCurrentClassCardPicksTheRunningClassElseTheNextOne() {
        // The in-memory database is separate from the file the UI tests use, and the view model is
        // built on it directly.
        val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
        val morning = course("Morning")
        val noon = course("Noon")
        runBlocking {
            db.userDao().insert(User("u1", "Ann", "", "", "", Date(), "", "", Color.WHITE))
            db.courseDao().insert(morning)
            db.courseDao().insert(noon)
            // Noon lists "MON" while Morning lists "Mon". The Monday asserts below expect both
            // spellings to count as Monday.
            db.scheduleDao().insert(listOf(
                Schedule(courseId = morning.courseId, listOfDays = setOf("Mon"), timeStart = LocalTime.of(9, 0), timeEnd = LocalTime.of(10, 0)),
                Schedule(courseId = noon.courseId, listOfDays = setOf("MON", "Tue"), timeStart = LocalTime.of(11, 0), timeEnd = LocalTime.of(12, 0))
            ))
        }
        val vm = ScheduleViewModel(ScheduleRepository(db.scheduleDao()), CourseRepository(db.courseDao()), context)
        vm.getSchedulesByUserId("u1")
        // Waits at most 300 rounds of 10 ms, idling the main looper each round, until loading
        // ends.
        repeat(300) { if (vm.isLoading.value) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } }

        val monday = LocalDateTime.of(2024, 1, 1, 0, 0) // a Monday
        // 9:30 falls inside Morning's 9:00 to 10:00.
        assertEquals("Morning", vm.getCurrentSchedule(monday.withHour(9).withMinute(30))?.courseName)
        // At 10:30 no class is running.
        assertNull(vm.getCurrentSchedule(monday.withHour(10).withMinute(30)))
        // Noon, starting at 11:00, is the next class.
        assertEquals("Noon", vm.getNextSchedule(monday.withHour(10).withMinute(30))?.courseName)
        // At 12:00 Noon has ended and nothing comes after it on Monday.
        assertNull(vm.getNextSchedule(monday.withHour(12)))
        // Tuesday's column starts with a filler from the week's first class, so both days line up.
        val tuesday = vm.schedules.value.getValue("Tue")
        assertEquals(listOf(LocalTime.of(9, 0), LocalTime.of(11, 0)), tuesday.map { it.timeStart })
        // The filler's id starts with "gap", which tells it apart from real rows.
        assertTrue(tuesday[0].scheduleId.startsWith("gap"))
        vm.viewModelScope.cancel() // its flow ends before the database closes
        db.close()
    }
}
