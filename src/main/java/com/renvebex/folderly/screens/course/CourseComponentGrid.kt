package com.renvebex.folderly.screens.course

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.renvebex.folderly.backend.models.Course
import com.renvebex.folderly.components.FolderPicker
import com.renvebex.folderly.ui.theme.Colors
import com.renvebex.folderly.ui.theme.Shapes

/**
 * One course folder in the grid. In "Select" mode a tap adds or removes the course from the
 * selection (outlined when selected); otherwise it opens the course.
 */
@Composable
fun CourseComponentGrid(
    course: Course,
    navController: NavController,
    selectedText: MutableState<String>,
    selectedCourseIds: MutableState<Set<String>>
) {
    val isSelecting = selectedText.value == "Select"
    val isSelected = isSelecting && course.courseId in selectedCourseIds.value
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .border(2.dp, if (isSelected) Colors.cinnabar else Color.Transparent, Shapes.RoundCornerShape)
            .clickable {
                if (isSelecting) {
                    selectedCourseIds.value = if (isSelected) {
                        selectedCourseIds.value - course.courseId
                    } else {
                        selectedCourseIds.value + course.courseId
                    }
                } else {
                    navController.navigate("CourseDetails/${course.courseId}")
                }
            }
            .padding(4.dp)
    ) {
        FolderPicker(
            selectedColor = Color(course.selectedColor),
            courseName = course.courseName,
            modifier = Modifier
                .fillMaxWidth()
                .height(130.dp)
        )
    }
}
