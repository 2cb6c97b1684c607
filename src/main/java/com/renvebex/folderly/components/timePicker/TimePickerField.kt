/*
 * Stateless like the date field. It shows the caller's time, opens the platform TimePickerDialog
 * on a tap, and reports a new LocalTime that the caller must pass back in. Unlike the date field
 * it has no enabled switch, and isError only changes the border colour.
 */
package com.renvebex.folderly.components.timePicker

import android.app.TimePickerDialog
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.renvebex.folderly.ui.theme.Colors
import unnamed.AppTypography
import java.time.LocalTime
import java.time.format.DateTimeFormatter

/**
 * Shows the time as "hh:mm a", or the label while none is set; a tap opens the time dialog. An
 * error draws the border red.
 */
@Composable
fun TimePickerField(
    modifier: Modifier = Modifier,
    time: LocalTime?,
    onTimeChanged: (LocalTime) -> Unit,
    label: String,
    isError: Boolean = false
) {
    val context = LocalContext.current
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(44.dp)
            .border(1.25.dp, if (isError) Colors.error else Color.Black, RoundedCornerShape(0))
            .clickable {
                // The dialog starts at the shown time, or at now when time is null. Seconds are
                // dropped, because only hour and minute go to the dialog and come back.
                val base = time ?: LocalTime.now()
                // false opens the dialog in 12-hour mode to match the hh:mm a display. The
                // callback still gets hours from 0 to 23, so 14:05 becomes LocalTime 14:05 and
                // shows as 02:05 PM.
                TimePickerDialog(
                    context,
                    { _, hour, minute -> onTimeChanged(LocalTime.of(hour, minute)) },
                    base.hour,
                    base.minute,
                    false
                ).show()
            }
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        // ofPattern uses the default locale, so the AM/PM marker follows the device language.
        Text(
            text = time?.format(DateTimeFormatter.ofPattern("hh:mm a")) ?: label,
            color = if (time == null) Colors.textGray else Colors.textBlack,
            style = AppTypography.h1
        )
    }
}
