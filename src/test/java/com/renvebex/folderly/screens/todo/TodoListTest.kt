/*
 * End-to-end tests that seed user "u1", optional labels and one to-do into the on-disk database,
 * then launch MainActivity at the Home tab. The automatic clock is turned off because the to-do
 * row's title animates without end. waitUntil therefore advances frames and idles the main looper
 * on every poll. openHome must run first in each test, because it also dismisses the first-start
 * release notes that would otherwise cover Home. One test checks that the edit screen lists the
 * user's labels and returns a renamed one. The other opens a to-do and deletes it after
 * confirmation.
 */
package com.renvebex.folderly.screens.todo

import android.content.Context
import android.graphics.Color
import android.os.Looper
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.room.Room
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.renvebex.folderly.MainActivity
import com.renvebex.folderly.backend.database.AppDatabase
import com.renvebex.folderly.backend.models.Category
import com.renvebex.folderly.backend.models.LabelType
import com.renvebex.folderly.backend.models.ToDo
import com.renvebex.folderly.backend.models.User
import java.time.LocalDateTime
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// From the start: the Home tab lists a to-do; tapping it opens it, and Delete (confirmed) removes it.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class TodoListTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    // The row's title scrolls forever, so the clock is moved by hand.
    private fun waitUntil(condition: () -> Boolean) = rule.waitUntil(10_000) {
        rule.mainClock.advanceTimeBy(100)
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    /**
     * True when any node, merged or not, shows exactly this text.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    // Stores Ann with the given labels and to-do "Essay", starts the app and closes the release notes of the first start.
    private fun openHome(todo: ToDo, vararg categories: Category) {
        runBlocking {
            val db = Room.databaseBuilder(context, AppDatabase::class.java, "folderly_database").build()
            db.userDao().insert(User("u1", "Ann", "", "", "", Date(), "", "", Color.WHITE))
            categories.forEach { db.todoDao().insertOrUpdateCategory(it) }
            db.todoDao().insert(todo)
            db.close()
        }
        rule.mainClock.autoAdvance = false
        // The clock must be under manual control before launch, or the first composition would
        // start the endless title animation.
        ActivityScenario.launch(MainActivity::class.java)
        waitUntil { shown("Essay") && shown("Got it") }
        rule.onNodeWithText("Got it").performClick()
        waitUntil { !shown("Got it") }
    }

    @Test
    fun editToDoListsTheUsersLabels() {
        // The category id is read before the category is stored, so the to-do can refer to it.
        val lab = Category(userId = "u1", name = "Lab reports")
        openHome(
            ToDo(
                userId = "u1", name = "Essay", label = "Lab reports", emoji = "📝", labelType = LabelType.PERSONAL,
                deadlineDate = LocalDateTime.now().plusDays(2), isArchived = false, categoryId = lab.categoryId
            ),
            lab, Category(userId = "u1", name = "Reading")
        )
        rule.onNodeWithText("Lab reports", useUnmergedTree = true).performClick()
        // Only the "Edit" inside the open dialog is wanted, so the match is limited to nodes with
        // a dialog ancestor.
        waitUntil { rule.onAllNodes(hasText("Edit") and hasAnyAncestor(isDialog())).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasText("Edit") and hasAnyAncestor(isDialog())).performClick()
        // Home leaves once the screen's entry ends.
        waitUntil { shown("Edit To-do") && rule.onAllNodesWithText("Lab reports", useUnmergedTree = true).fetchSemanticsNodes().size == 1 }

        // The label sheet lists the user's labels.
        rule.onNodeWithText("Lab reports", useUnmergedTree = true).performClick()
        waitUntil { shown("Reading") }

        // A rename of the chosen label, kept when the focus moves to another row, is what Confirm hands back.
        rule.onNodeWithText("Edit").performClick()
        waitUntil { shown("Done") }
        // Several nodes can carry the old name; the last editable one is replaced.
        rule.onAllNodes(hasSetTextAction() and hasText("Lab reports")).onLast().performTextReplacement("Labs")
        rule.onNode(hasSetTextAction() and hasText("Reading")).performClick()
        rule.onNodeWithText("Done").performClick()
        // Confirm stays disabled until the edit mode is closed with "Done".
        waitUntil { rule.onAllNodes(hasText("Confirm") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Confirm").performClick()
        // The edit screen now shows the new name, and the old one appears nowhere.
        waitUntil { shown("Labs") && !shown("Lab reports") }
    }

    @Test
    fun toDoIsOpenedFromHomeAndDeleted() {
        openHome(
            ToDo(
                userId = "u1", name = "Essay", label = "Errands", emoji = "📝", labelType = LabelType.PERSONAL,
                deadlineDate = LocalDateTime.now().plusDays(2), isArchived = false, description = "Three pages"
            )
        )

        // Tapped on the label: a tap on the scrolling title only stops its scroll.
        rule.onNodeWithText("Errands", useUnmergedTree = true).performClick()
        waitUntil { shown("Three pages") }
        // Both the to-do's Delete button and the confirmation button sit in dialogs, so one
        // matcher finds either.
        val inDialog = hasText("Delete") and hasAnyAncestor(isDialog())
        rule.onNode(inDialog).performClick()
        waitUntil { shown("Are you sure you want to delete \"Essay\"?") }
        // The second match is the confirmation dialog's Delete; the first is the button that
        // opened it.
        rule.onAllNodes(inDialog)[1].performClick()
        // The to-do is gone from Home once the deletion is confirmed.
        waitUntil { !shown("Essay") }
    }
}
