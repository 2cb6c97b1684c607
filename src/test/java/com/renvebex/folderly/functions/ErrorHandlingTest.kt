/*
 * Unit tests of the form checks: the course, to-do, identification, link and flash card
 * validators, plus the time checks on schedules. Each assertion fixes one input and the Boolean
 * the check returns. For the edit validators that Boolean is false when nothing differs from the
 * stored values.
 */
package com.renvebex.folderly.functions

import android.app.Application
import androidx.compose.ui.text.input.TextFieldValue
import com.renvebex.folderly.backend.models.Category
import com.renvebex.folderly.backend.models.Course
import com.renvebex.folderly.backend.models.LabelType
import com.renvebex.folderly.backend.models.Schedule
import com.renvebex.folderly.backend.models.SubTodo
import com.renvebex.folderly.backend.models.User
import java.time.LocalTime
import java.util.Calendar
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ErrorHandlingTest {
    private val nine = LocalTime.of(9, 0)
    /**
     * A valid one-day slot, Mon 9:00 to 10:00, which the cases copy with one field broken.
     */
    private val good = Schedule(courseId = "c", listOfDays = setOf("Mon"), timeStart = nine, timeEnd = LocalTime.of(10, 0))

    @Test
    fun courseForm() {
        // The arguments are name, schedule flag and schedules; a blank name, the flag set with no
        // schedules, and a schedule with no days or no end each give false.
        assertEquals(true, validateAddCourse("Math", false, emptyList()))
        assertEquals(false, validateAddCourse(" ", false, emptyList()))
        assertEquals(false, validateAddCourse("Math", true, emptyList()))
        assertEquals(false, validateAddCourse("Math", true, listOf(good.copy(listOfDays = emptySet()))))
        assertEquals(false, validateAddCourse("Math", true, listOf(good.copy(timeEnd = null))))
        assertEquals(true, validateAddCourse("Math", true, listOf(good)))
        val course = Course(userId = "u", isArchived = false, isSched = true, isCourse = true, courseName = "Math",
            instructor = "I", roomLocation = "R", selectedColor = 1, headerImagePath = "", profileImagePath = "")
        // The same values and equal old and new schedule lists give false; changing the days to
        // Tue gives true.
        assertEquals(false, validateEditCourse(course, "Math", true, listOf(good), listOf(good), "I", "R", 1))
        assertEquals(true, validateEditCourse(course, "Math", true, listOf(good), listOf(good.copy(listOfDays = setOf("Tue"))), "I", "R", 1))
        // A 20 minute slot is flagged and a 30 minute one is not, so the limit lies between the
        // two.
        assertEquals(listOf(true, false), listOf(hasIntervalError(nine, LocalTime.of(9, 20)), hasIntervalError(nine, LocalTime.of(9, 30))))
        // An end of 8:00 before a 9:00 start is flagged.
        assertEquals(true, hasIsAfterError(nine, LocalTime.of(8, 0)))
    }

    @Test
    fun toDoForm() {
        val category = Category(userId = "u", name = "Home")
        val date = Calendar.getInstance()
        // Fixes the title, labels, date and course id; only the type, category, deadline flag,
        // time and sub-to-dos vary.
        fun add(type: LabelType, cat: Category?, deadline: Boolean, time: LocalTime?, subs: List<SubTodo> = emptyList()) =
            validateAddToDo("Essay", type, "Home", "Math", deadline, date, time, cat, "c", subs)
        // A personal to-do needs a category, a class to-do with a deadline needs a time, and a
        // blank sub-to-do rejects the form.
        assertEquals(true, add(LabelType.PERSONAL, category, false, null))
        assertEquals(false, add(LabelType.PERSONAL, null, false, null))
        assertEquals(true, add(LabelType.CLASS, null, true, nine))
        assertEquals(false, add(LabelType.CLASS, null, true, null))
        assertEquals(false, add(LabelType.CLASS, null, false, null, listOf(SubTodo(todoId = "t", description = " "))))
    }

    @Test
    fun identificationLinkAndFlashCardForms() {
        val user = User("u", "Ann", "", "2", "School", Date(0), "", "", 5)
        assertEquals(false, validateEditIdentification("Ann", "School", "2", Date(0), 5, user, null, null))
        // Changing everything counts as an edit even when the new values are blanks: here color 6
        // against the stored 5 and a null birthday.
        assertEquals(true, validateEditIdentification("", "", "", null, 6, user, null, null))
        assertEquals(true, validateAddLink("Docs", "https://example.com/a"))
        // Text that does not parse as a URL is rejected.
        assertEquals(false, validateAddLink("Docs", "not a url"))
        assertEquals(false, validateEditLink("Docs", "https://example.com", "Docs", "https://example.com"))
        assertEquals(false, validateFlashCards(emptyList()))
        assertEquals(false, validateFlashCards(listOf(TextFieldValue("2+2") to TextFieldValue(""))))
        assertEquals(true, validateFlashCards(listOf(TextFieldValue("2+2") to TextFieldValue("4"))))
    }
}
