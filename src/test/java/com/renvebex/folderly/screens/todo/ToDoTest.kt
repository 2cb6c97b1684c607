package com.renvebex.folderly.screens.todo

import android.app.AlarmManager
import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.material3.Text
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.navigation.NavController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.renvebex.folderly.backend.database.FileDatabase
import com.renvebex.folderly.backend.database.ScreenDatabase
import com.renvebex.folderly.backend.models.Course
import com.renvebex.folderly.backend.models.LabelType
import com.renvebex.folderly.backend.models.User
import com.renvebex.folderly.repository.CourseRepository
import com.renvebex.folderly.repository.ScheduleRepository
import com.renvebex.folderly.repository.ToDoRepository
import com.renvebex.folderly.repository.UserRepository
import com.renvebex.folderly.viewmodel.CourseViewModel
import com.renvebex.folderly.viewmodel.ToDoViewModel
import java.time.LocalTime
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ToDoTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    @get:Rule(order = 0) val screen = ScreenDatabase()
    @get:Rule(order = 1) val rule = createComposeRule()
    private val db get() = screen.db
    /**
     * Built in setUp because it needs the rule's database, which is only ready once the rules have
     * run.
     */
    private lateinit var vm: ToDoViewModel

    @Before
    fun setUp() {
        val users = UserRepository(db.userDao())
        runBlocking { users.insert(User("u1", "Ann", "", "", "", Date(), "", "", 0)) }
        vm = ToDoViewModel(ToDoRepository(db.todoDao(), db.subTodoDao()), users, CourseRepository(db.courseDao()), context)
        screen.viewModels.put("todo", vm)
        // Without this call the user's to-do lists never fill, and every waitUntil on them would
        // time out.
        vm.getUserTodos("u1")
    }

    /**
     * Polls up to 300 times, idling the main looper and sleeping 10 ms each time, which is about 3
     * seconds in all. The final assert turns a timeout into a test failure.
     */
    private fun waitUntil(condition: () -> Boolean) {
        repeat(300) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    /**
     * The deadline is a day offset from now at 09:00. A negative daysFromNow places it in the
     * past, which makes the to-do missed.
     */
    private fun create(name: String, daysFromNow: Int, label: String = "Errands", categoryId: String? = null) = vm.createToDo(
        "u1", name, LabelType.PERSONAL, label, null, null, true,
        Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, daysFromNow) }, LocalTime.of(9, 0), "📝", categoryId
    )

    @Test
    fun createdToDoIsOngoingAndCompletingMovesItToCompleted() {
        create("Essay", 2)
        waitUntil { vm.activeTodos.value.any { it.todo.name == "Essay" } }

        // Archiving with true moves the to-do out of the active list.
        vm.archiveTodo(vm.activeTodos.value.single().todo, true)
        waitUntil { vm.archivedTodos.value.any { it.todo.name == "Essay" } }
        assertTrue(vm.activeTodos.value.isEmpty())
    }

    @Test
    fun courseListsFollowTheLastCourseAsked() {
        val courses = CourseRepository(db.courseDao())
        runBlocking {
            listOf("c1", "c2").forEach {
                courses.insert(Course(courseId = it, userId = "u1", isArchived = false, isSched = false, isCourse = true, courseName = it,
                    instructor = "", roomLocation = "", selectedColor = 0, headerImagePath = "", profileImagePath = ""))
            }
        }
        // Every list the course tab is handed, as it is set.
        val shown = mutableListOf<String>()
        // An Unconfined collector runs on whichever thread emits, so every list handed to the
        // course tab is recorded as soon as it is set.
        val watch = CoroutineScope(Dispatchers.Unconfined).launch { vm.courseActiveTodos.collect { list -> shown += list.map { it.todo.name } } }
        vm.getCourseTodos("c1")
        // The second request replaces the first, so only course "c2" is followed from here on.
        vm.getCourseTodos("c2")
        // Belongs to course "c1". Any list that reaches the course tab afterwards must not contain
        // it.
        vm.createToDo("u1", "Essay", LabelType.CLASS, "", "c1", "c1", false, null, null, "📝", null)
        waitUntil { vm.activeTodos.value.isNotEmpty() }
        // Extra idle rounds give the course flow time to emit before the collector is cancelled.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        watch.cancel()
        // No list shown for the course tab ever held the "c1" to-do, including while "c1" was
        // still the course asked.
        assertEquals(emptyList<String>(), shown)
    }

    @Test
    fun pastDeadlineIsMissed() {
        create("Lab report", -1)
        // A deadline one day in the past lands in the missed list, not the active one.
        waitUntil { vm.missedTodos.value.any { it.todo.name == "Lab report" } }
        assertTrue(vm.activeTodos.value.isEmpty())
    }

    @Test
    fun editRenamesAndDeleteRemovesWithItsReminder() {
        create("Essay", 2)
        waitUntil { vm.activeTodos.value.isNotEmpty() }
        val todo = vm.activeTodos.value.single().todo
        // Goes through the screen's save path with a throwaway NavController and no sub-to-dos. It
        // renames the to-do and keeps its label and a deadline two days ahead.
        saveClick(
            vm, todo, mutableStateListOf(), context, NavController(context), "Final essay", todo.labelType,
            todo.label, "", null, true, Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 2) },
            LocalTime.of(9, 0), todo.emoji, "📝", null, ""
        )
        waitUntil { vm.activeTodos.value.singleOrNull()?.todo?.name == "Final essay" }

        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        // After saving, a reminder alarm is pending for the to-do.
        assertNotNull(alarms.nextScheduledAlarm)
        vm.delete(vm.activeTodos.value.single().todo)
        // Deleting must cancel the reminder along with the row.
        waitUntil { vm.activeTodos.value.isEmpty() && alarms.nextScheduledAlarm == null }
    }

    @Test
    fun labelsAreAddedRenamedAndDeleted() {
        // Starts following the user's categories before one is added.
        vm.getCategories()
        vm.addCategory("Work")
        waitUntil { vm.categories.value.map { it.name } == listOf("Work") }
        val id = vm.categories.value.single().categoryId
        create("Timesheet", 2, "Work", id)
        waitUntil { vm.activeTodos.value.isNotEmpty() }

        // The to-dos of the label show its new name.
        vm.editCategoryById(id, "Job")
        // Renaming the category also rewrites the label stored on the to-dos that use it.
        waitUntil { vm.categories.value.map { it.name } == listOf("Job") && vm.activeTodos.value.single().todo.label == "Job" }

        vm.deleteCategoryById(id)
        waitUntil { vm.categories.value.isEmpty() }
    }

    @Test
    fun withoutTheFeatureSubTodosLeadToTheFeaturePage() {
        val courseVm = CourseViewModel(CourseRepository(db.courseDao()), ScheduleRepository(db.scheduleDao()), FileDatabase(context), context)
        screen.viewModels.put("course", courseVm)
        rule.setContent {
            val navController = rememberNavController()
            NavHost(navController, startDestination = "TodoCreation") {
                composable("TodoCreation") { ToDoCreation(navController, "u1", viewModel = vm, courseViewModel = courseVm) }
                composable("feature_subtodo") { Text("Sub-to-do feature") }
            }
        }
        rule.onNodeWithContentDescription("Toggle Sub Todo").performScrollTo().performClick()
        // The "+" under the section (a button without text) adds no row.
        rule.onNode(SemanticsMatcher.expectValue(SemanticsProperties.Text, listOf(AnnotatedString(""))))
            .performScrollTo().performClick()
        // Without the feature, the "+" adds no sub-to-do row.
        rule.onNodeWithText("Subto-do").assertDoesNotExist()

        rule.onNodeWithText("Break your to-do into steps").performScrollTo().performClick()
        // The feature prompt navigates to the "feature_subtodo" route.
        rule.onNodeWithText("Sub-to-do feature").assertExists()
    }
}
