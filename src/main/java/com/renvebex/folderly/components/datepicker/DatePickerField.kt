/*
 * Combines a bordered, clickable, read-only box with the platform DatePickerDialog. The field
 * holds no state of its own, so the caller must pass each picked Calendar back in as date before
 * the new value shows. enabled only blocks the tap; the text still renders.
 */
package com.renvebex.folderly.components.datepicker

import android.app.DatePickerDialog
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
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Shows the date, or the label while none is set; a tap opens the date dialog. The picked day is
 * set on a copy of date (or today), keeping its time of day.
 */
@Composable
fun DatePickerField(
    modifier: Modifier = Modifier,
    date: Calendar?,
    label: String,
    enabled: Boolean = true,
    onDateChanged: (Calendar) -> Unit
) {
    val context = LocalContext.current
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(44.dp)
            .border(1.25.dp, Color.Black, RoundedCornerShape(0))
            .clickable(enabled = enabled) {
                // Cloning keeps the dialog from changing the caller's Calendar. Because the dialog
                // is built anew on each tap, it opens on the current date value, or on today when
                // date is null.
                val base = (date?.clone() as Calendar?) ?: Calendar.getInstance()
                // Months are zero-based in both Calendar and the dialog, so they pass through
                // unchanged; e.g. March arrives as 2.
                DatePickerDialog(
                    context,
                    { _, year, month, day ->
                        onDateChanged(base.apply { set(year, month, day) })
                    },
                    base.get(Calendar.YEAR),
                    base.get(Calendar.MONTH),
                    base.get(Calendar.DAY_OF_MONTH)
                ).show()
            }
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        // Formatted in the device locale on each recomposition; e.g. 5 March 2025 in English reads
        // Mar 5, 2025. The grey text colour marks the unset state.
        Text(
            text = date?.let { SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(it.time) } ?: label,
            color = if (date == null) Colors.textGray else Colors.textBlack,
            style = AppTypography.h1
        )
    }
}
