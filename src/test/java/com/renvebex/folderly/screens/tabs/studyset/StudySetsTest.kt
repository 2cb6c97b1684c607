/*
 * End-to-end test that starts MainActivity and goes from the course list into a course's study
 * sets. There it creates a two-card set, edits a definition, and reviews both cards to mastery.
 * The user and course are seeded straight into the on-disk Room database before launch. The
 * qualifier fixes the screen size so that the tapped elements are laid out. The helpers idle the
 * main looper on every poll, because saved results only appear once that looper has run.
 */
package com.renvebex.folderly.screens.tabs.studyset

import android.content.Context
import android.graphics.Color
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.room.Room
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.renvebex.folderly.MainActivity
import com.renvebex.folderly.backend.database.AppDatabase
import com.renvebex.folderly.backend.models.Course
import com.renvebex.folderly.backend.models.User
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// From the start: Courses → a course → Study Sets; create, edit and review a set.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class StudySetsTest {
    /**
     * An empty rule starts no activity; it attaches to the one launched by ActivityScenario.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    // Saving resumes on the main looper (viewModelScope), which Robolectric runs only when idled.
    private fun waitFor(text: String) = rule.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        rule.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    // Waits for a screen to leave, so the next tap lands on the screen below it.
    private fun waitGone(text: String) = rule.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        rule.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isEmpty()
    }

    /**
     * Waits for the node before tapping it, then lets the UI settle, so consecutive clicks never
     * race screen changes.
     */
    private fun click(text: String) {
        waitFor(text)
        rule.onNodeWithText(text, useUnmergedTree = true).performClick()
        rule.waitForIdle()
    }

    /**
     * Counts every editable field on screen in order. After "Card" adds a second card, indices 3
     * and 4 are its term and definition.
     */
    private fun field(index: Int) = rule.onAllNodes(hasSetTextAction())[index]

    @Test
    fun studySetIsCreatedEditedAndReviewed() {
        runBlocking {
            // The seed reaches the app only if this class and database name match what the app
            // opens.
            val db = Room.databaseBuilder(context, AppDatabase::class.java, "folderly_database").build()
            db.userDao().insert(User("u1", "Ann", "", "", "", Date(), "", "", Color.WHITE))
            db.courseDao().insert(
                Course(
                    userId = "u1", isArchived = false, isSched = false, isCourse = true, courseName = "Biology",
                    instructor = "", roomLocation = "", selectedColor = Color.WHITE, headerImagePath = "", profileImagePath = ""
                )
            )
            // Closed before launch, so the app opens the database itself with the seeded rows
            // already written.
            db.close()
        }
        ActivityScenario.launch(MainActivity::class.java)
        click("Courses")
        // The course list shows the course name in upper case.
        click("BIOLOGY")
        click("Study Sets")

        click("Study Set")
        field(0).performTextInput("Cells")
        field(1).performTextInput("Cell")
        field(2).performTextInput("Unit of life")
        click("Card")
        field(3).performTextInput("DNA")
        field(4).performTextInput("Genes")
        click("Create")
        waitGone("New Study Set")

        click("Cells")
        // The set page reports both cards.
        waitFor("2 terms")
        click("Edit")
        waitFor("Genes")
        // Index 4 is the second card's definition ("Genes").
        field(4).performTextReplacement("Genetic code")
        click("Save")
        waitGone("Edit Study Set")
        waitFor("Genetic code")

        click("Review")
        waitFor("0 of 2 mastered")
        click("I know")
        rule.mainClock.advanceTimeBy(1_100)
        click("I know")
        waitFor("2 of 2 mastered")
        // Once both cards are mastered, the review offers to start again.
        waitFor("Review Again")
    }
}
