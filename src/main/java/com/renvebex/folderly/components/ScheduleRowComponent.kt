/*
 * Edits one schedule entry through day toggles, two time fields and an optional delete action. The
 * component holds no state. Every change is reported as a new value through a callback and appears
 * only after the caller updates schedule. The end field is flagged when its time is not after the
 * start.
 */
package com.renvebex.folderly.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.renvebex.folderly.R
import com.renvebex.folderly.backend.models.Schedule
import com.renvebex.folderly.components.timePicker.TimePickerField
import com.renvebex.folderly.ui.theme.Colors
import unnamed.AppTypography
import java.time.LocalTime

/**
 * Sets the order and labels of the day toggles. Stored days are compared with these labels
 * ignoring case, and a newly toggled day is stored in this exact form.
 */
private val weekDays = listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")

/**
 * One editable schedule row: the days of the week as toggles and the start and end times. The
 * trash action shows only when the row may be deleted.
 */
@Composable
fun ScheduleRowComponent(
    isDeletable: Boolean,
    schedule: Schedule,
    onDaysChange: (Set<String>) -> Unit,
    onStartTimeChange: (LocalTime?) -> Unit,
    onEndTimeChange: (LocalTime?) -> Unit,
    onDelete: () -> Unit,
    index: Int
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // index is zero-based, so the first row reads Schedule 1.
            Text(text = "Schedule ${index + 1}", style = AppTypography.b1, modifier = Modifier.weight(1f))
            if (isDeletable) {
                Icon(
                    painter = painterResource(R.drawable.trash),
                    contentDescription = "Delete schedule ${index + 1}",
                    tint = Colors.dangerState,
                    modifier = Modifier
                        .size(20.dp)
                        .clickable(onClick = onDelete)
                )
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            weekDays.forEach { day ->
                val selected = schedule.listOfDays.any { it.equals(day, ignoreCase = true) }
                Text(
                    text = day.uppercase(),
                    style = AppTypography.b3,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .weight(1f)
                        .background(if (selected) Colors.activeButton else Color.Transparent, RoundedCornerShape(50.dp))
                        .border(1.25.dp, Color.Black, RoundedCornerShape(50.dp))
                        .clickable {
                            onDaysChange(
                                if (selected) schedule.listOfDays.filterNot { it.equals(day, ignoreCase = true) }.toSet()
                                else schedule.listOfDays + day
                            )
                        }
                        .padding(vertical = 6.dp)
                )
            }
        }
        // The check runs only when both times are set. The end is flagged when it equals or comes
        // before the start, so 09:00–09:00 and 10:00–09:00 are errors while 09:00–10:00 is not.
        val endBeforeStart = schedule.timeStart != null && schedule.timeEnd != null &&
            !schedule.timeEnd.isAfter(schedule.timeStart)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each field reports a LocalTime or null straight to its callback, and only the end
            // field can show the error state.
            TimePickerField(
                modifier = Modifier.weight(1f),
                time = schedule.timeStart,
                onTimeChanged = onStartTimeChange,
                label = "Start time"
            )
            TimePickerField(
                modifier = Modifier.weight(1f),
                time = schedule.timeEnd,
                onTimeChanged = onEndTimeChange,
                label = "End time",
                isError = endBeforeStart
            )
        }
    }
}
