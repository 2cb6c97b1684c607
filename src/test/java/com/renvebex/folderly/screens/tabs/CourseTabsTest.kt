/*
 * Robolectric tests for a course's Links and Files tabs against the database held by the
 * ScreenDatabase rule. Each test starts with course "c1" inserted, and the view model under test
 * is registered in the rule's viewModels map. The links test adds a link through the dialog, edits
 * it, and checks the stored row. The files test fakes the whole pick flow: a content provider
 * supplies the display name, the shadow resolver supplies the bytes, and a registry answers any
 * launch with the picked URI. It then checks the copy under filesDir, the view intent, and removal
 * by swipe.
 */
package com.renvebex.folderly.screens.tabs

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.core.app.ActivityOptionsCompat
import androidx.test.core.app.ApplicationProvider
import com.renvebex.folderly.backend.database.ScreenDatabase
import com.renvebex.folderly.backend.models.Course
import com.renvebex.folderly.backend.models.File as SavedFile
import com.renvebex.folderly.repository.FileRepository
import com.renvebex.folderly.repository.LinkRepository
import com.renvebex.folderly.screens.tabs.links.FilesTabActivity
import com.renvebex.folderly.screens.tabs.links.LinksTabActivity
import com.renvebex.folderly.viewmodel.FileViewModel
import com.renvebex.folderly.viewmodel.LinkViewModel
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CourseTabsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Order 0 makes the database rule the outer one: it is set up before the compose rule starts
     * and torn down after it ends.
     */
    @get:Rule(order = 0) val screen = ScreenDatabase()
    @get:Rule(order = 1) val rule = createComposeRule()
    /**
     * A getter, so screen.db is read at each use rather than when the test instance is
     * constructed.
     */
    private val db get() = screen.db

    // The tabs show a spinner until their first query answers.
    private fun waitFor(text: String) =
        rule.waitUntil(5_000) { rule.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

    @Before
    fun setUp() {
        val course = Course(
            courseId = "c1", userId = "u1", isArchived = false, isSched = false, isCourse = true, courseName = "Biology",
            instructor = "", roomLocation = "", selectedColor = -1, headerImagePath = "", profileImagePath = ""
        )
        // Both tabs are queried by course id "c1", so this row must exist before any content is
        // set.
        runBlocking { db.courseDao().insert(course) }
    }

    @Test
    fun linkIsAddedAndEdited() {
        val links = LinkRepository(db.linkDao())
        val model = LinkViewModel(links).also { screen.viewModels.put("links", it) }
        rule.setContent { LinksTabActivity("c1", model, selectedColor = -1) }

        waitFor("Link")
        rule.onNodeWithText("Link", useUnmergedTree = true).performClick()
        // Text fields are found by position: the first is the link's title, the second its URL.
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("Syllabus")
        rule.onAllNodes(hasSetTextAction())[1].performTextInput("https://example.com/syllabus")
        rule.onNodeWithText("Add").performClick()
        waitFor("Syllabus")

        rule.onNodeWithText("Syllabus").performClick()
        rule.onNodeWithText("Edit Link").assertExists()
        rule.onAllNodes(hasSetTextAction())[0].performTextReplacement("Course syllabus")
        rule.onNodeWithText("Save").performClick()
        // single() also fails if editing added a second link instead of changing the first. The
        // poll reads the repository's first emission each time.
        rule.waitUntil(5_000) { runBlocking { links.getLinksByCourseId("c1").first() }.single().title == "Course syllabus" }
        // Editing the title must leave the URL as it was entered.
        assertEquals("https://example.com/syllabus", runBlocking { links.getLinksByCourseId("c1").first() }.single().url)
    }

    /**
     * Answers every query with one row whose display name is "notes.txt". That is the name the tab
     * gives the copied file, and the other operations do nothing.
     */
    class PickedFiles : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf("notes.txt")) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun fileFromAContentUriIsListedOpenedAndDeletedBySwiping() {
        val picked = Uri.parse("content://picked/1")
        // Registered under the authority of the picked URI, so the tab's name lookup reaches this
        // provider.
        Robolectric.setupContentProvider(PickedFiles::class.java, "picked")
        // Makes openInputStream on the picked URI return these bytes, which become the copied
        // file's content.
        shadowOf(context.contentResolver).registerInputStream(picked, "lecture notes".byteInputStream())
        // Any launch, whatever its contract, is answered at once with the picked URI, so tapping
        // "File" completes a pick without any UI.
        val registry = object : ActivityResultRegistry() {
            override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                dispatchResult(requestCode, picked)
            }
        }
        // Provided through LocalActivityResultRegistryOwner, so result launchers created inside
        // the tab use the fake registry.
        val owner = object : ActivityResultRegistryOwner { override val activityResultRegistry = registry }
        val files = FileRepository(db.fileDao())
        val model = FileViewModel(files).also { screen.viewModels.put("files", it) }
        rule.setContent {
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides owner) { FilesTabActivity("c1", model) }
        }

        waitFor("File")
        rule.onNodeWithText("File").performClick()
        waitFor("notes.txt")
        // Exactly one file row must exist, and its path must point to the copy, not to the content
        // URI.
        val saved = File(runBlocking { files.getFilesByCourseId("c1").first() }.single().filePath)
        assertEquals(File(context.filesDir, "course_c1/files/notes.txt").absolutePath, saved.absolutePath)
        assertEquals("lecture notes", saved.readText())

        rule.onNodeWithText("notes.txt").performClick()
        // The tap starts a chooser, and the actual view intent is carried in its EXTRA_INTENT.
        val chooser = shadowOf(context as Application).nextStartedActivity
        val view = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The copied file is handed to other apps through the FileProvider authority, not as a
        // file path.
        assertEquals("content://com.renvebex.folderly.fileprovider/files/course_c1/files/notes.txt", view.data.toString())

        rule.onNodeWithText("notes.txt").performTouchInput { swipeLeft() }
        rule.onNodeWithContentDescription("Delete").performClick()
        rule.onNodeWithText("Confirm").performClick()
        // Deletion must remove both the database row and the copied file on disk.
        rule.waitUntil(5_000) { runBlocking { files.getFilesByCourseId("c1").first() }.isEmpty() && !saved.exists() }
    }

    @Test
    fun aSavedNameWithPlusSignsIsListedAsSaved() {
        val files = FileRepository(db.fileDao())
        // No file is created at this path; a stored row is enough for the tab to list it.
        val path = File(context.filesDir, "course_c1/files/C++ notes.txt").absolutePath
        runBlocking { files.insert(SavedFile(courseId = "c1", filePath = path)) }
        val model = FileViewModel(files).also { screen.viewModels.put("files", it) }
        rule.setContent { FilesTabActivity("c1", model) }

        // The name must be listed exactly as stored, plus signs included.
        waitFor("C++ notes.txt")
    }
}
