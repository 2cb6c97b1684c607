/*
 * Small building blocks for the course detail screen, none of which keeps state of its own. One
 * forwards a tap to the image picker's pick-and-crop action, one strokes a dashed divider on any
 * canvas it is called in, and one lists the schedule rows that come after the first. ScheduleList
 * only reads the state it is given and never writes it.
 */
package com.renvebex.folderly.screens.course

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.renvebex.folderly.backend.models.Schedule
import com.renvebex.folderly.viewmodel.ImagePickerViewModel

/** Starts the pick-then-crop action that ImagePickerScreen registered on the view model. */
fun showCropPickerDialog(viewModel: ImagePickerViewModel) {
    viewModel.pickAndCropImage()
}

/** A gray dashed line across the middle of the canvas. */
fun DrawScope.drawDashedLine() {
    // The stroke is as thick as the canvas is tall and sits on its middle line, so a canvas 2 px
    // high is filled edge to edge by a 2 px line. The dashes are 8 px on and 10 px off, starting
    // at phase 0.
    drawLine(
        color = Color.LightGray,
        start = Offset(0f, size.height / 2),
        end = Offset(size.width, size.height / 2),
        strokeWidth = size.height,
        pathEffect = PathEffect.dashPathEffect(floatArrayOf(8f, 10f), 0f)
    )
}

/** The schedule rows after the first, which CourseDetailScreen already shows with the toggle. */
@Composable
fun ScheduleList(schedules: MutableState<List<Schedule>>) {
    Column {
        // drop(1) on a one-row list gives nothing, so the column is then empty. The empty lambda
        // and showButton false make these rows display-only.
        schedules.value.drop(1).forEach { schedule ->
            ScheduleRow(schedule, isFirstRow = false, showButton = false) { }
        }
    }
}
