/*
 * Drives the Courses screen of MainActivity through Compose semantics and checks the results
 * against the app's Room database. Each test seeds a user, and sometimes a course, through db,
 * then launches the activity and acts through the click, choose and form helpers. The select-mode
 * bar has no text labels, so its buttons are found by their position on screen. The results are
 * read back from the database, the pending alarms and the on-screen text.
 */
package com.renvebex.folderly.screens.course

import android.app.AlarmManager
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.room.Room
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.renvebex.folderly.MainActivity
import com.renvebex.folderly.backend.database.AppDatabase
import com.renvebex.folderly.backend.models.Course
import com.renvebex.folderly.backend.models.User
import java.io.File
import java.util.Date
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CoursesTest {
    /**
     * The empty rule starts no activity of its own; it attaches to the one that ActivityScenario
     * launches in each test.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * The courseId is not passed here, so the tests read whatever id the model assigns and look
     * the course up by algebra.courseId.
     */
    private val algebra = Course(
        userId = "u1", isArchived = false, isSched = false, isCourse = true, courseName = "Algebra",
        instructor = "", roomLocation = "", selectedColor = Color.WHITE, headerImagePath = "", profileImagePath = ""
    )

    /**
     * Opens the database by the same file name each time, runs block, and closes it, so the seeded
     * rows are on disk before the activity starts.
     */
    private fun <T> db(block: suspend AppDatabase.() -> T): T = runBlocking {
        val db = Room.databaseBuilder(context, AppDatabase::class.java, "folderly_database").build()
        db.block().also { db.close() }
    }

    /**
     * Waits up to ten seconds for the text to appear. It fails on timeout, so it doubles as an
     * assertion.
     */
    private fun waitFor(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun click(text: String) {
        waitFor(text)
        rule.onNodeWithText(text).performClick()
        rule.waitForIdle()
    }

    /**
     * The form must have exactly one scrollable node; the target is scrolled into view first so
     * the click lands on it.
     */
    private fun clickInForm(matcher: SemanticsMatcher) {
        rule.onNode(hasScrollAction()).performScrollToNode(matcher)
        rule.onNode(matcher).performClick()
        rule.waitForIdle()
    }

    /**
     * Clicking the labelled field opens a TimePickerDialog. The time is set on that latest dialog
     * and confirmed with its positive button, as a user would.
     */
    private fun pickTime(label: String, hour: Int, minute: Int) {
        clickInForm(hasText(label))
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            updateTime(hour, minute)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        rule.waitForIdle()
    }

    /**
     * The course is seeded before launch, and its name is then waited for in upper case, as the
     * list shows it.
     */
    private fun openCourses(course: Course = algebra) {
        db {
            userDao().insert(User("u1", "Ann", "", "", "", Date(), "", "", Color.WHITE))
            courseDao().insert(course)
        }
        ActivityScenario.launch(MainActivity::class.java)
        click("Courses")
        waitFor("ALGEBRA")
    }

    /**
     * Opens the dropdown whose label is current and picks item. Text fields are excluded because
     * they can hold the same text; an empty current matches an unlabelled menu button.
     */
    private fun choose(current: String, item: String) {
        rule.onNode(hasClickAction() and hasText(current) and !hasSetTextAction()).performClick()
        click(item)
    }

    /**
     * Returns every node with the Button role, positions included.
     */
    private fun buttons() =
        rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).fetchSemanticsNodes()

    /**
     * Clicks by semantics id, for buttons that have no text to match.
     */
    private fun clickNode(id: Int) {
        rule.onNode(SemanticsMatcher("button") { it.id == id }).performClick()
        rule.waitForIdle()
    }

    // The select-mode bar holds two icon buttons: delete on the left, archive/unarchive on the right.
    private fun clickBarButton(right: Boolean) {
        val buttons = buttons()
        // The bar is the lowest row of buttons, the one with the largest top. For example, with
        // tops 40, 800 and 800, the two buttons at 800 are kept and ordered by their left edge.
        val bar = buttons.filter { it.boundsInRoot.top == buttons.maxOf { b -> b.boundsInRoot.top } }
            .sortedBy { it.boundsInRoot.left }
        clickNode((if (right) bar.last() else bar.first()).id)
    }

    /**
     * Only the user is seeded, so the form starts empty. The first text field is the name, the
     * single toggle is switched on, and Monday is chosen before the times are picked.
     */
    private fun openNewCourseForm(name: String, start: Pair<Int, Int>, end: Pair<Int, Int>) {
        db { userDao().insert(User("u1", "Ann", "", "", "", Date(), "", "", Color.WHITE)) }
        ActivityScenario.launch(MainActivity::class.java)
        click("Courses")
        click("Course")
        rule.waitUntil(10_000) { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodes(hasSetTextAction())[0].performTextInput(name)
        clickInForm(isToggleable())
        clickInForm(hasText("MON"))
        pickTime("Start time", start.first, start.second)
        pickTime("End time", end.first, end.second)
        click("Create")
    }

    @Test
    fun createSyncedCourseShowsInListAndScheduleWithAReminder() {
        openNewCourseForm("Algebra", 9 to 0, 10 to 30)
        waitFor("Create new")
        waitFor("ALGEBRA")
        // The switched-on toggle makes the new course appear as one schedule row, with one
        // reminder alarm.
        val schedules = db { scheduleDao().getSchedulesWithCourseByUserId("u1").first() }
        assertEquals(listOf("Algebra"), schedules.map { it.courseName })
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms
        assertEquals(1, alarms.size)
        // The Schedule tab shows the class starting at 9:00 AM.
        click("Schedule")
        waitFor("9:00 AM")
    }

    @Test
    fun editCourseSavesTheNewName() {
        openCourses()
        click("ALGEBRA")
        click("Edit Course")
        waitFor("Save")
        rule.onAllNodes(hasSetTextAction())[0].performTextReplacement("Geometry")
        click("Save")
        // The Save button leaving the screen shows that the form has closed.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Save").fetchSemanticsNodes().isEmpty() }
        waitFor("Geometry")
        assertEquals("Geometry", db { courseDao().getCourseById(algebra.courseId).first() }?.courseName)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the stored header is decoded before its sheet opens
    fun aSavedHeaderPhotoOpensItsSheetAndIsRemoved() {
        val header = File(context.filesDir, "header.png")
        // An 8x4 PNG is written to app storage, so a real decodable file lies behind
        // headerImagePath.
        header.outputStream().use { Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        openCourses(algebra.copy(headerImagePath = header.path))
        click("ALGEBRA")
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("Header Image").fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodesWithContentDescription("Header Image").onFirst().performClick()
        click("Remove photo")
        // Polls the database until removing the photo has cleared the stored path to an empty
        // string.
        rule.waitUntil(10_000) { db { courseDao().getCourseById(algebra.courseId).first() }?.headerImagePath == "" }
    }

    @Test
    fun archiveThenUnarchive() {
        openCourses()
        // The select menu sits behind an unlabelled dropdown, so its current text is empty.
        choose("", "Select")
        click("ALGEBRA")
        // The right-hand button archives the course, which leaves the active list empty.
        clickBarButton(right = true)
        waitFor("No courses yet")
        assertEquals(true, db { courseDao().getCourseById(algebra.courseId).first() }?.isArchived)
        choose("", "Archived list")
        // Inside the archive view the dropdown is labelled "Archived list", and the right-hand bar
        // button now unarchives.
        choose("Archived list", "Select")
        click("ALGEBRA")
        clickBarButton(right = true)
        // The archive view's back button, beside the title, is the topmost button.
        clickNode(buttons().minBy { it.boundsInRoot.top }.id)
        waitFor("ALGEBRA")
        assertEquals(false, db { courseDao().getCourseById(algebra.courseId).first() }?.isArchived)
    }

    @Test
    fun deleteAsksForConfirmation() {
        openCourses()
        choose("", "Select")
        click("ALGEBRA")
        // The left-hand button asks for confirmation, and Cancel leaves the row in place.
        clickBarButton(right = false)
        click("Cancel")
        assertEquals(1, db { courseDao().getActiveCourses("u1").first() }.size)
        clickBarButton(right = false)
        waitFor("Delete course?")
        click("Confirm")
        waitFor("No courses yet")
        assertEquals(0, db { courseDao().getActiveCourses("u1").first() }.size)
    }

    @Test
    fun tooShortClassIsRefused() {
        // From 9:00 to 9:20 is 20 minutes, under the 30-minute minimum, so nothing is saved.
        openNewCourseForm("Algebra", 9 to 0, 9 to 20)
        waitFor("A class must be at least 30 minutes long.")
        assertEquals(0, db { courseDao().getActiveCourses("u1").first() }.size)
    }
}
