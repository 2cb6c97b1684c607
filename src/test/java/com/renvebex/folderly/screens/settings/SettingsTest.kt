/*
 * Tests the Settings tab and the screens it leads to: the ID card edit, export, reset and erase,
 * the week-start switch, the default icon, the store, the FAQ and the problem report. setUp seeds
 * a user, a course with a Monday class and an archived to-do into the database file the app opens.
 * The db handle stays open for the test to read and is closed in tearDown. A media scanner shadow
 * answers scans at once, so the export can reach its share step.
 */
package com.renvebex.folderly.screens.settings

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.room.Room
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.renvebex.folderly.AppPreferences
import com.renvebex.folderly.MainActivity
import com.renvebex.folderly.backend.database.AppDatabase
import com.renvebex.folderly.backend.models.Course
import com.renvebex.folderly.backend.models.LabelType
import com.renvebex.folderly.backend.models.Schedule
import com.renvebex.folderly.backend.models.ToDo
import com.renvebex.folderly.backend.models.User
import java.io.File
import java.time.Duration
import java.time.LocalTime
import java.util.Date
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp", shadows = [SettingsTest.MediaScanner::class])
class SettingsTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Opened in setUp and closed in tearDown; the tests read results through it while the app
     * runs.
     */
    private lateinit var db: AppDatabase

    // The device's media scanner answers with the file's uri (Robolectric's never answers).
    @Implements(MediaScannerConnection::class)
    class MediaScanner {
        companion object {
            @JvmStatic @Implementation
            fun scanFile(context: Context, paths: Array<String>, types: Array<String>?, callback: MediaScannerConnection.OnScanCompletedListener?) {
                paths.forEach { callback?.onScanCompleted(it, Uri.fromFile(File(it))) }
            }
        }
    }

    @Before
    fun setUp() = runBlocking {
        // Marks the release notes as shown, and grants POST_NOTIFICATIONS, before launch.
        AppPreferences(context).setReleaseNotesShown()
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        db = Room.databaseBuilder(context, AppDatabase::class.java, "folderly_database").build()
        db.userDao().insert(User("u1", "Grace Hopper", "", "2nd year", "MIT", Date(), "", "", Color.WHITE))
        db.courseDao().insert(Course("c1", "u1", false, true, true, "Math", "", "", Color.WHITE, "", ""))
        db.scheduleDao().insert(listOf(Schedule(courseId = "c1", listOfDays = setOf("Mon"), timeStart = LocalTime.of(9, 0), timeEnd = LocalTime.of(10, 0))))
        // The to-do is archived and has no deadline; the erase test checks that it is removed.
        db.todoDao().insert(ToDo("t1", "u1", "Essay", "Math", "\uD83D\uDCDD", LabelType.CLASS, courseId = "c1", deadlineDate = null, isArchived = true))
    }

    @After
    fun tearDown() = db.close()

    private fun launch() = ActivityScenario.launch(MainActivity::class.java)

    private fun waitFor(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * With scroll set, the node is scrolled into view first, for items below the fold of the
     * settings list.
     */
    private fun click(text: String, scroll: Boolean = false) {
        waitFor(text)
        rule.onNodeWithText(text).apply { if (scroll) performScrollTo() }.performClick()
        rule.waitForIdle()
    }

    /**
     * Tabs are icons, so they are found by content description.
     */
    private fun tab(name: String) {
        rule.onNodeWithContentDescription(name).performClick()
        rule.waitForIdle()
    }

    /**
     * The greeting with the seeded name shows that Home has loaded before Settings is opened.
     */
    private fun openSettings() = launch().also {
        waitFor("Hello, Grace Hopper")
        tab("Settings")
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the saved logo file as the start command does
    fun editedNameAndLogoShowOnHomeAndInSettings() {
        launch()
        click("Grace Hopper")
        rule.waitUntil(10_000) { rule.onAllNodes(hasSetTextAction() and hasText("Grace Hopper")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasSetTextAction() and hasText("Grace Hopper")).performTextReplacement("Ada Lovelace")
        rule.onNodeWithContentDescription("Logo 1").performScrollTo().performClick()
        click("Save")
        waitFor("Hello, Ada Lovelace")
        // The chosen logo is saved as a real file, and the user row points to it.
        assertTrue(File(runBlocking { db.userDao().getUser() }!!.logoImagePath).isFile)
        tab("Settings")
        click("Edit Identification Card", scroll = true)
        rule.waitUntil(10_000) { rule.onAllNodes(hasSetTextAction() and hasText("Ada Lovelace")).fetchSemanticsNodes().isNotEmpty() }

        // A blank name is no change: the stored one stays while the year is saved.
        rule.onNode(hasSetTextAction() and hasText("Ada Lovelace")).performTextReplacement("")
        rule.onNode(hasSetTextAction() and hasText("2nd year")).performTextReplacement("3rd year")
        click("Save")
        // Polls until the year is stored, then checks that the blank name left the old one in
        // place.
        rule.waitUntil(10_000) { runBlocking { db.userDao().getUser() }?.schoolYear == "3rd year" }
        assertEquals("Ada Lovelace", runBlocking { db.userDao().getUser() }?.name)
    }

    @Test
    fun storeBadgeOpensTheLetterWhichLeadsToTheStore() {
        launch()
        waitFor("Hello, Grace Hopper")
        rule.onNodeWithContentDescription("Store").performClick()
        waitFor("Dear")
        rule.onNodeWithContentDescription("Logo").performClick()
        click("Visit the store \u2B95")
        waitFor("Restore Purchases")
    }

    @Test
    fun problemReportMailCarriesTheAppVersion() {
        val scenario = openSettings()
        click("Report a Problem", scroll = true)
        var mail: Intent? = null
        // The report opens a mail activity, which is caught as the next started intent.
        scenario.onActivity { mail = shadowOf(it).nextStartedActivity }
        assertEquals(Intent.ACTION_SENDTO, mail!!.action)
        assertTrue(mail!!.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("App version: 2.0.1"))
    }

    @Test
    fun weekStartSwitchMovesSundayToTheFirstPage() {
        openSettings()
        // The switch is the toggle whose parent carries the label text.
        rule.onNode(isToggleable() and hasParent(hasText("Week starts on a Sunday"))).performScrollTo().performClick()
        tab("Schedule")
        waitFor("SUN")
        // With a Sunday start, SUN appears and SAT is not on the first page.
        rule.onNodeWithText("SAT").assertDoesNotExist()
    }

    @Test
    fun weekStartSwitchTakesEachTapAfterTheCooldown() {
        openSettings()
        // The switch is scrolled into view once and reused for all three taps.
        val switch = rule.onNode(isToggleable() and hasParent(hasText("Week starts on a Sunday"))).performScrollTo()
        listOf(true, false, true).forEach { expected ->
            switch.performClick()
            rule.waitForIdle()
            assertEquals(expected, AppPreferences(context).isWeekStartSunday())
            // Both wall time and main-looper time move 600 ms between taps, so each tap comes
            // after the cooldown and flips the preference: true, false, true.
            Thread.sleep(600)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        }
    }

    @Test
    fun defaultIconIsUsedByANewToDo() {
        openSettings()
        click("Default to-do icon", scroll = true)
        click("\uD83D\uDCDA")
        tab("Courses")
        click("MATH")
        waitFor("Files")
        // More than one node reads "To-do"; the last one is clicked.
        rule.onAllNodesWithText("To-do").onLast().performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(hasSetTextAction() and hasText("Enter to-do")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasSetTextAction() and hasText("Enter to-do")).performTextReplacement("Read chapter 2")
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Create") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.mainClock.autoAdvance = false // the new to-do's title then scrolls forever
        rule.onNodeWithText("Create").performClick()
        // Re-reads the to-dos on each call, so the wait below polls until the row exists.
        val created = { runBlocking { db.todoDao().getTodosByUserId("u1").first() }.find { it.todo.name == "Read chapter 2" } }
        rule.waitUntil(10_000) { created() != null }
        assertEquals("\uD83D\uDCDA", created()!!.todo.emoji)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun exportWritesAPngAndOffersToShareIt() {
        val scenario = launch()
        waitFor("Hello, Grace Hopper")
        rule.onRoot().captureToImage() // draws Home, which records the card
        tab("Settings")
        click("Export Identification Card", scroll = true)
        var chooser: Intent? = null
        // Polls until the share chooser has been started.
        rule.waitUntil(10_000) {
            scenario.onActivity { chooser = shadowOf(it).peekNextStartedActivity() }
            chooser != null
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        // The chooser wraps the real share intent, which carries the PNG's uri.
        val share = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("image/png", share.type)
        val png = File(share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.path!!)
        // Bytes 1 to 3 of a PNG file's signature spell "PNG".
        assertEquals("PNG", String(png.readBytes(), 1, 3))
    }

    @Test
    fun resetClearsTheCard() {
        openSettings()
        click("Reset Identification Card", scroll = true)
        click("Confirm")
        // The edit screen reads the user after the reset, and shows the blank card once that read ends.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Enter your name", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        // The stored name is now empty, and the old name is nowhere on screen.
        assertEquals("", runBlocking { db.userDao().getUser() }?.name)
        rule.onNodeWithText("Grace Hopper").assertDoesNotExist()
    }

    @Test
    fun eraseEmptiesCoursesAndToDosAndShowsTheTabs() {
        openSettings()
        click("Erase all content and data", scroll = true)
        click("Erase")
        // The greeting with an empty name shows that Home is back after the erase.
        waitFor("Hello, ")
        rule.onNodeWithContentDescription("Courses").assertExists()
        assertTrue(runBlocking { db.courseDao().getActiveCourses("u1").first() }.isEmpty())
        // The to-do is removed even though it was archived.
        assertEquals(null, runBlocking { db.todoDao().getTodoById("t1") })
    }

    @Test
    fun faqOpensFromSettingsAndAnAnswerExpands() {
        openSettings()
        click("FAQ", scroll = true)
        waitFor("How do I share my ID card?")
        // The answer stays hidden until its question is clicked.
        rule.onNodeWithText("Export Identification Card", substring = true).assertDoesNotExist()
        rule.onNodeWithText("How do I share my ID card?").performClick()
        rule.onNodeWithText("Export Identification Card", substring = true).assertExists()
    }
}
