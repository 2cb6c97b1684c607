/*
 * Returns booleans that decide whether entered form data may be saved, grouped by user, to-do,
 * course and schedule, link and study set. The add checks only test required fields. Most edit
 * checks first compare the new values with the stored original, return false when nothing changed,
 * and then run the matching add check on the new values. The time helpers are separate predicates
 * for schedules, and only validateEditCourse and validateTime write debug logs.
 */
package com.renvebex.folderly.functions

import android.util.Log
import android.util.Patterns

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.input.TextFieldValue

import com.renvebex.folderly.backend.models.Category
import com.renvebex.folderly.backend.models.Course
import com.renvebex.folderly.backend.models.LabelType
import com.renvebex.folderly.backend.models.Schedule
import com.renvebex.folderly.backend.models.SubTodo
import com.renvebex.folderly.backend.models.ToDo
import com.renvebex.folderly.backend.models.User

import java.time.Duration
import java.time.LocalTime
import java.util.Calendar
import java.util.Date

// -------------------------------------------------------------------------------------------------
// USER
// -------------------------------------------------------------------------------------------------

fun validateIdCreationPage2(
    name: String,
    school: String,
    yearLevel: String,
    birthday: Date?
): Boolean {
    return name.isNotBlank() && school.isNotBlank() &&
            yearLevel.isNotBlank() && birthday != null
}

fun validateEditIdentification(
    name: String,
    school: String,
    yearLevel: String,
    birthday: Date?,
    selectedColor: Int,
    originalUser: User,
    selectedProfileImage: ImageBitmap?,
    selectedLogoImage: ImageBitmap?
): Boolean {

    // Check if fields have CHANGED (Diff check)
    val isNameChanged = name.isNotBlank() && name != originalUser.name
    val isSchoolChanged = school.isNotBlank() && school != originalUser.schoolName
    val isYearChanged = yearLevel.isNotBlank() && yearLevel != originalUser.schoolYear
    val isBirthdayChanged = birthday != null && birthday != originalUser.birthDate
    val isColorChanged = selectedColor != originalUser.selectedColor
    val isImageChanged = selectedProfileImage != null
    val isLogoChanged = selectedLogoImage != null

    // This only reports whether anything changed. A blank name, school or year counts as unchanged
    // rather than invalid. Any picked profile or logo image counts as a change even if it matches
    // the stored one, because images are not compared.
    return isNameChanged || isSchoolChanged || isYearChanged || isBirthdayChanged || isColorChanged || isImageChanged || isLogoChanged
}

// -------------------------------------------------------------------------------------------------
// TO-DO
// -------------------------------------------------------------------------------------------------

fun validateAddToDo(
    name: String,
    selectedType: LabelType,
    personalLabel: String,
    selectedCourse: String,
    hasDeadline: Boolean,
    selectedDate: Calendar?,
    selectedTime: LocalTime?,
    selectedCategory: Category?,
    selectedCourseId: String?,
    subTodos: List<SubTodo>
    ): Boolean {
    val isTitleValid = name.isNotBlank()

    // The when covers every LabelType, so adding a new label type forces a decision here. A
    // personal label needs its text and a category; a class label needs the course name and its
    // id.
    val isLabelValid = when (selectedType) {
        LabelType.PERSONAL -> personalLabel.isNotBlank() && selectedCategory != null
        LabelType.CLASS -> selectedCourse.isNotBlank() && selectedCourseId != null
    }

    // Date and time are required only when the deadline switch is on; when it is off, any leftover
    // selections are ignored.
    val isDateValid =
        if (hasDeadline) {
            (selectedDate != null && selectedTime != null)
        } else true

    // An empty sub-to-do list passes, since all returns true for no elements; each present entry
    // needs a non-blank description.
    val areSubTodosValid = subTodos.all {
        it.description.isNotBlank()
    }

    return isTitleValid && isLabelValid && isDateValid && areSubTodosValid
}

fun validateEditToDo(
    name: String,
    selectedEmoji: String,
    selectedType: LabelType,
    personalLabel: String,
    selectedCourse: String,
    hasDeadline: Boolean,
    selectedDate: Calendar?,
    selectedTime: LocalTime?,
    selectedCategory: Category?,
    selectedCourseId: String?,
    newDescription: String,
    newRemindDaily: Boolean,
    newReminderTime: LocalTime?,
    originalTodo: ToDo,
    originalSubTodos: List<SubTodo>,
    newSubTodos: List<SubTodo>
    ): Boolean {
    // The compared label is the personal text or the course name, depending on the chosen type.
    // Calendar months run 0 to 11 while monthValue runs 1 to 12, so a stored 15 March matches a
    // Calendar MONTH of 2. If the date selection was cleared, each null-safe comparison yields
    // false, so the deadline counts as changed. The stored time is compared as a full LocalTime,
    // seconds included.
    val isDifferent = (
        originalTodo.name != name ||
        originalTodo.emoji != selectedEmoji ||
        originalTodo.labelType != selectedType ||
        originalTodo.label != (if (selectedType == LabelType.PERSONAL) personalLabel else selectedCourse) ||
        originalTodo.hasDeadline != hasDeadline ||
        originalTodo.description != newDescription ||
        originalTodo.remindDailyUntilDeadline != newRemindDaily ||
        originalTodo.dailyReminderTime != newReminderTime ||
        (
            if (originalTodo.deadlineDate != null) {
                // If original HAD a date, compare components
                !(
                    originalTodo.deadlineDate!!.year == selectedDate?.get(Calendar.YEAR) &&
                        originalTodo.deadlineDate!!.monthValue - 1 == selectedDate?.get(Calendar.MONTH) && // monthValue is 1-12, Calendar is 0-11
                        originalTodo.deadlineDate!!.dayOfMonth == selectedDate?.get(Calendar.DAY_OF_MONTH) &&
                        originalTodo.deadlineDate!!.toLocalTime() == selectedTime
                )
            } else {
                // If original had NO date, it's changed if we are ADDING a date
                hasDeadline && selectedDate != null && selectedTime != null
            }
        )
        )

    // If no changes, exit early
    val subTodosChanged = subTodoListsAreDifferent(originalSubTodos, newSubTodos)
    // Changes are required before validity matters: an unchanged to-do returns false even if it
    // would pass validateAddToDo.
    if (!isDifferent && !subTodosChanged) return false

    return validateAddToDo(
        name, selectedType, personalLabel, selectedCourse,
        hasDeadline, selectedDate, selectedTime, selectedCategory,
        selectedCourseId, newSubTodos
    )
}

private fun subTodoListsAreDifferent(
    oldList: List<SubTodo>,
    newList: List<SubTodo>
): Boolean {
    // Lists are matched by subTodoId, not by position, so reordering the same items is not a
    // change. When ids repeat, associateBy keeps the last entry for each id, so only that entry is
    // compared.
    if (oldList.size != newList.size) return true

    val oldMap = oldList.associateBy { it.subTodoId }
    val newMap = newList.associateBy { it.subTodoId }

    if (oldMap.keys != newMap.keys) return true

    // With equal key sets, only description and isChecked are compared; a difference in any other
    // SubTodo field does not count as a change.
    return oldMap.any { (id, oldItem) ->
        val newItem = newMap[id] ?: return true
        oldItem.description != newItem.description ||
                oldItem.isChecked != newItem.isChecked
    }
}

// -------------------------------------------------------------------------------------------------
// COURSE & SCHEDULE
// -------------------------------------------------------------------------------------------------

fun validateAddCourse(
    courseName: String,
    isSynced: Boolean,
    scheduleComponents: List<Schedule>
): Boolean {
    val isNameValid = courseName.isNotBlank()

    // A course synced to a schedule needs at least one schedule entry, and each entry must pass
    // validateSchedule; an unsynced course needs only a non-blank name.
    val isScheduleValid = if (isSynced) {
        scheduleComponents.isNotEmpty() && scheduleComponents.all { validateSchedule(it) }
    } else {
        true
    }
    return isNameValid && isScheduleValid
}

fun validateEditCourse(
    originalCourse: Course,
    newCourseName: String,
    isSynced: Boolean,
    originalSchedules: List<Schedule>,
    newSchedules: List<Schedule>,
    newInstructor: String,
    newRoomLocation: String,
    newSelectedColor: Int
): Boolean {
    val isNameChanged = originalCourse.courseName != newCourseName
    val isSyncedChanged = originalCourse.isSched != isSynced
    // Schedules are compared position by position using their own equality, so the same entries in
    // a new order count as changed. When the course is unsynced, schedule edits are ignored, but
    // turning sync off still registers through isSyncedChanged.
    val areSchedulesChanged = if (isSynced) {
            originalSchedules.size != newSchedules.size || originalSchedules.zip(newSchedules).any { (original, new) ->
                original != new
            }
        } else {
            false
        }
    val isInstructorChanged = originalCourse.instructor != newInstructor
    val isRoomLocationChanged = originalCourse.roomLocation != newRoomLocation
    val isColorChanged = originalCourse.selectedColor != newSelectedColor

    // Log the changes for debugging
    Log.d("validateEditCourse",
        "Course Name Changed: $isNameChanged, " +
                "Synced Changed: $isSyncedChanged, " +
                "Schedules Changed: $areSchedulesChanged, " +
                "Instructor Changed: $isInstructorChanged, " +
                "Room Location Changed: $isRoomLocationChanged, " +
                "Color Changed: $isColorChanged"
    )

    val hasChanges = isNameChanged || isSyncedChanged || areSchedulesChanged || isInstructorChanged || isRoomLocationChanged || isColorChanged
    return hasChanges && validateAddCourse(newCourseName, isSynced, newSchedules)
}

fun validateTime(
    startTime: LocalTime?,
    endTime: LocalTime?
): Boolean {
    // This only checks that both times are present; order and length are checked separately by
    // hasIsAfterError and hasIntervalError. For a start of 09:00 and a null end, the result is
    // false.
    return when {
        startTime == null -> {
            Log.d("TimeValidation", "Start time is null, returning true")
            false
        }
        endTime == null -> {
            Log.d("TimeValidation", "End time cannot be null")
            false
        }
        else -> {
            Log.d("TimeValidation", "End time must be after start time")
            true
        }
    }
}

fun hasIntervalError(startTime: LocalTime, endTime: LocalTime): Boolean {
    // Duration.between is negative when the end is earlier, so 10:00 to 09:00 gives -60 and also
    // reports an error. 09:00 to 09:20 gives 20, under the 30-minute minimum, while 09:00 to 09:30
    // passes.
    val duration = Duration.between(startTime, endTime).toMinutes()
    return duration < 30
}

fun hasIsAfterError(startTime: LocalTime, endTime: LocalTime): Boolean {
    // Equal start and end times are not flagged here, but hasIntervalError flags them as a
    // 0-minute span.
    return endTime.isBefore(startTime)
}

/**
 * A schedule needs both times set and at least one day; the order of the times is not checked
 * here.
 */
fun validateSchedule(schedule: Schedule): Boolean {
    return (
        validateTime(schedule.timeStart, schedule.timeEnd) &&
            schedule.listOfDays.isNotEmpty()
    )
}

// -------------------------------------------------------------------------------------------------
// LINKS
// -------------------------------------------------------------------------------------------------

fun validateAddLink(title: String, link: String): Boolean {
    if (title.isBlank()) {
        return false
    }
    // matches requires the whole string to fit the WEB_URL pattern, so leading spaces or extra
    // trailing text make it fail.
    if (!Patterns.WEB_URL.matcher(link).matches()) {
        return false
    }
    return true
}

fun validateEditLink(originalTitle: String, originalUrl: String, newTitle: String, newUrl: String): Boolean {
    val hasChanged = originalTitle != newTitle || originalUrl != newUrl
    return hasChanged && validateAddLink(newTitle, newUrl)
}

// -------------------------------------------------------------------------------------------------
// STUDYSET
// -------------------------------------------------------------------------------------------------

fun validateFlashCards(flashCards: List<Pair<TextFieldValue, TextFieldValue>>): Boolean {
    // A study set needs at least one card, and each card needs non-blank text on both sides;
    // without the empty check, an empty list would pass all.
    return if (flashCards.isEmpty()) {
        false
    } else {
        flashCards.all { (question, answer) ->
            question.text.isNotBlank() && answer.text.isNotBlank()
        }
    }
}
