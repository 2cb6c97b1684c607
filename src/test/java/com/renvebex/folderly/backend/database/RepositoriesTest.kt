/*
 * Exercises the repositories against an in-memory Room database that is built fresh for every test
 * and closed after it. fill() seeds one course with a schedule, a to-do and its sub-to-do, a link,
 * a file and a study set with a flash card. The tests then read rows back, follow a category
 * rename into to-do labels, and check that deleting the course empties every child table. The last
 * test runs IdentificationViewModel.eraseData and polls, because its effects land later.
 */
package com.renvebex.folderly.backend.database

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.renvebex.folderly.backend.models.Category
import com.renvebex.folderly.backend.models.Course
import com.renvebex.folderly.backend.models.File
import com.renvebex.folderly.backend.models.FlashCard
import com.renvebex.folderly.backend.models.LabelType
import com.renvebex.folderly.backend.models.Link
import com.renvebex.folderly.backend.models.Schedule
import com.renvebex.folderly.backend.models.StudySet
import com.renvebex.folderly.backend.models.SubTodo
import com.renvebex.folderly.backend.models.ToDo
import com.renvebex.folderly.backend.models.User
import com.renvebex.folderly.repository.CourseRepository
import com.renvebex.folderly.repository.FileRepository
import com.renvebex.folderly.repository.LinkRepository
import com.renvebex.folderly.repository.ScheduleRepository
import com.renvebex.folderly.repository.StudySetRepository
import com.renvebex.folderly.repository.ToDoRepository
import com.renvebex.folderly.repository.UserRepository
import com.renvebex.folderly.viewmodel.IdentificationViewModel
import java.time.LocalDateTime
import java.time.LocalTime
import java.util.Date
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RepositoriesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var db: AppDatabase
    /**
     * courseId is not passed, so it comes from the model's default; every child row refers to
     * course.courseId.
     */
    private val course = Course(
        userId = "u1", isArchived = false, isSched = true, isCourse = true, courseName = "Math",
        instructor = "Dr. A", roomLocation = "R1", selectedColor = 7, headerImagePath = "",
        profileImagePath = "p.png"
    )

    @Before
    fun setUp() {
        // Main-thread queries are allowed because runBlocking and count() run queries on the test
        // thread.
        db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
    }

    @After
    fun tearDown() = db.close()

    /**
     * COUNT(*) always yields one row; moveToFirst positions the cursor on it, and use closes the
     * cursor.
     */
    private fun count(table: String): Int =
        db.openHelper.readableDatabase.query("SELECT COUNT(*) FROM $table").use { it.moveToFirst(); it.getInt(0) }

    /**
     * Both links default to null; the deadline and reminder time are fixed, so round trips compare
     * equal values.
     */
    private fun todo(courseId: String? = null, categoryId: String? = null) = ToDo(
        userId = "u1", name = "Essay", label = "Math", emoji = "x", labelType = LabelType.CLASS,
        courseId = courseId, categoryId = categoryId, deadlineDate = LocalDateTime.of(2030, 1, 2, 9, 30),
        isArchived = false, dailyReminderTime = LocalTime.of(8, 0)
    )

    /** Fills every table with rows hanging off one course; returns the study set. */
    private fun fill(): StudySet = runBlocking {
        // Parent rows go in before their children (course before schedule, to-do before sub-to-do,
        // study set before flash card), which the foreign keys need.
        CourseRepository(db.courseDao()).insert(course)
        ScheduleRepository(db.scheduleDao()).insert(
            listOf(Schedule(courseId = course.courseId, listOfDays = setOf("Mon", "Wed"), timeStart = LocalTime.of(9, 0), timeEnd = LocalTime.of(10, 30)))
        )
        val toDos = ToDoRepository(db.todoDao(), db.subTodoDao())
        val t = todo(courseId = course.courseId)
        toDos.insert(t)
        toDos.insertSubTodos(listOf(SubTodo(todoId = t.todoId, description = "Outline")))
        LinkRepository(db.linkDao()).insert(Link(courseId = course.courseId, title = "Site", url = "https://a.b"))
        FileRepository(db.fileDao()).insert(File(courseId = course.courseId, filePath = "/x/f.pdf"))
        val set = StudySet(courseId = course.courseId, term = "Midterm")
        val sets = StudySetRepository(db.studysetDao())
        sets.insertStudySet(set)
        sets.insertFlashCards(listOf(FlashCard(studySetId = set.studySetId, term = "2+2", definition = "4", imagePath = null)))
        // The set is returned so tests can compare it with what was stored.
        set
    }

    @Test
    fun userRoundTrip() = runBlocking {
        val users = UserRepository(db.userDao())
        val user = User("u1", "Ann", "a@b.c", "2", "School", Date(1000L), "", "", 5)
        users.insert(user)
        // getUser and delete take no user id here; the test works on a single user row.
        assertEquals(user, users.getUser())
        users.update(user.copy(name = "Bea"))
        assertEquals("Bea", users.getUser()?.name)
        users.delete()
        assertNull(users.getUser())
    }

    @Test
    fun courseScheduleLinkFileStudySetRoundTrip() = runBlocking {
        val set = fill()
        // Returns schedules joined with their course's name and image; single() also checks that
        // there is exactly one row.
        val joined = ScheduleRepository(db.scheduleDao()).getSchedulesWithCourseByUserId("u1").first().single()
        assertEquals(setOf("Mon", "Wed"), joined.listOfDays)
        assertEquals(LocalTime.of(10, 30), joined.timeEnd)
        assertEquals("Math" to "p.png", joined.courseName to joined.profileImagePath)
        assertEquals(course, CourseRepository(db.courseDao()).getCourseById(course.courseId).first())
        assertEquals("https://a.b", LinkRepository(db.linkDao()).getLinksByCourseId(course.courseId).first().single().url)
        assertEquals("/x/f.pdf", FileRepository(db.fileDao()).getFilesByCourseId(course.courseId).first().single().filePath)
        val sets = StudySetRepository(db.studysetDao())
        assertEquals(set, sets.getStudySetById(set.studySetId))
        assertEquals("4", sets.getFlashCardsByStudySetId(set.studySetId).first().single().definition)
    }

    @Test
    fun toDoWithSubTodosAndCategory() = runBlocking {
        val repo = ToDoRepository(db.todoDao(), db.subTodoDao())
        val category = Category(userId = "u1", name = "Home")
        repo.insertOrUpdateCategory(category)
        val t = todo(categoryId = category.categoryId).copy(labelType = LabelType.PERSONAL)
        repo.insert(t)
        repo.insertSubTodos(listOf(SubTodo(todoId = t.todoId, description = "Step")))
        val loaded = repo.getTodosByUserId("u1").first().single()
        assertEquals(t, loaded.todo)
        assertEquals("Step", loaded.subTodos.single().description)
        // Updating the category keeps it and its to-dos (no delete-and-reinsert cascade); a rename reaches their label.
        repo.insertOrUpdateCategory(category.copy(name = "House"))
        // The assertion below expects this rename to reach the to-do's label, which changes from
        // Math to Flat.
        repo.updateCategoryName(category.categoryId, "Flat")
        assertEquals("Flat", repo.getCategoriesByUserId("u1").first().single().name)
        assertEquals(t.copy(label = "Flat"), repo.getTodoById(t.todoId))
        // Deleting the category removes its to-do as well, as the null below checks.
        repo.deleteCategory(category)
        assertNull(repo.getTodoById(t.todoId))
    }

    @Test
    fun deletingACourseCascades() = runBlocking {
        fill()
        CourseRepository(db.courseDao()).deleteCourses(setOf(course.courseId))
        // The table name is the assertion message, so a failure names the table; sub_todos and
        // flash_cards hang off to-dos and study sets, not off the course directly.
        listOf("schedules", "todos", "sub_todos", "links", "files", "study_sets", "flash_cards").forEach {
            assertEquals(it, 0, count(it))
        }
    }

    @Test
    fun eraseDataEmptiesTablesAndBlanksUser() {
        fill()
        runBlocking { db.userDao().insert(User("u1", "Ann", "", "", "", Date(), "", "", 5)) }
        // Built on the test's own database and a real FileDatabase, so it erases the rows that
        // fill() wrote.
        val viewModel = IdentificationViewModel(UserRepository(db.userDao()), FileDatabase(context), db, context)
        viewModel.eraseData()
        val tables = listOf("courses", "schedules", "todos", "files", "links", "study_sets")
        val erased = IdentificationViewModel.UserUIState.Error("All data erased")
        // Up to 200 rounds of idling the main looper and sleeping 20 ms, about 4 s. It returns
        // once all tables are empty, the user row is kept with a blank name and the state is the
        // erased error.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (tables.all { count(it) == 0 } && runBlocking { db.userDao().getUser() }?.name == "" && viewModel.userState.value == erased) return
            Thread.sleep(20)
        }
        // Reached only on timeout; the separate asserts show which condition failed.
        assertEquals(listOf(0, 0, 0, 0, 0, 0), tables.map { count(it) })
        assertEquals("", runBlocking { db.userDao().getUser() }?.name)
        assertEquals(erased, viewModel.userState.value)
    }
}
