/*
 * Shows a purchase receipt inside a modal dialog: the date and time, one numbered line per
 * feature, then a subtotal line. FeatureLine and TotalLine share one row layout: a label, a dash
 * filler that takes up the remaining width, and a pill-bordered box at the right edge.
 * PurchaseReceiptDialog calls both of them, and the preview feeds it sample data.
 */
package com.renvebex.folderly.components.dialogs

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

import com.renvebex.folderly.ui.theme.Colors
import com.renvebex.folderly.ui.theme.Spaces

import unnamed.AppTypography

@Composable
fun PurchaseReceiptDialog(
    date: String,
    time: String,
    features: List<String>,
    total: String,
    onDismissRequest: () -> Unit
) {
    // Dialog calls onDismissRequest on a back press or an outside tap, but it does not hide
    // itself, so the caller must stop composing it to close it.
    Dialog(onDismissRequest = onDismissRequest) {
        Surface (
            modifier = Modifier.padding(Spaces.padding),
            color = Colors.yellow,
            shape = RectangleShape,
            shadowElevation = 4.dp
        ) {
            // The children stack in call order: date, time, the feature lines, then the total.
            Column(modifier = Modifier.padding(Spaces.padding)) {
                Text(text = date, style = AppTypography.b1)
                Text(text = time, style = AppTypography.b1)

                // forEachIndexed gives zero-based indexes, which FeatureLine turns into one-based
                // numbers. The quantity is always 1 here, and an empty list leaves only the date,
                // time and subtotal.
                features.forEachIndexed { index, feature ->
                    FeatureLine(index = index, featureName = feature, quantity = 1)
                }

                TotalLine(total = total)
            }
        }
    }
}

@Composable
fun FeatureLine(index: Int, featureName: String, quantity: Int, modifier: Modifier = Modifier) {
    Row (
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // %02d sets a minimum width of two digits, not a maximum: index 0 prints "01 ", index 11
        // prints "12 " and index 99 prints "100 ".
        Text(
            "%02d ".format(index + 1),
            style = AppTypography.b6
        )


        // Feature name
        Text(
            text = featureName,
            style = AppTypography.b1,
            modifier = Modifier.padding(start = 8.dp)
        )

        // weight(1f) makes this Text take whatever width is left after the label and the quantity
        // box are measured. With maxLines 1 and Clip, any dashes that don't fit are cut off
        // instead of wrapping, so the box stays pinned at the row's right end.
        Text(
            text = "-".repeat(50),
            style = AppTypography.b1,
            maxLines = 1,
            overflow = TextOverflow.Clip,
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 8.dp)
        )

        // Quantity box pinned at the right
        Box (
            contentAlignment = Alignment.TopStart,
            modifier = Modifier
                .border(
                    width = 1.dp,
                    color = Color.Black,
                    shape = RoundedCornerShape(50)
                )
                .padding(horizontal = 8.dp, vertical = 1.dp)
        ) {
            // The multiplication sign comes before the number, so a quantity of 1 shows as ×1.
            Text(
                text = "\u00d7$quantity",
                color = Color.Black,
                style = AppTypography.b1
            )
        }
    }
}

@Composable
fun TotalLine(total: String, modifier: Modifier = Modifier) {
    Row (
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "Subtotal",
            style = AppTypography.b1,
        )

        // This is the same filler as in FeatureLine, which pushes the total box to the right edge.
        Text(
            text = "-".repeat(50),
            style = AppTypography.b1,
            maxLines = 1,
            overflow = TextOverflow.Clip,
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 8.dp)
        )

        // Total box pinned at the right
        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier
                .border(
                    width = 1.dp,
                    color = Color.Black,
                    shape = RoundedCornerShape(50)
                )
                .padding(horizontal = 8.dp, vertical = 1.dp)
        ) {
            // The total string is shown exactly as passed in, with no currency or number
            // formatting, so the preview's "49" appears as 49.
            Text(
                text = total,
                color = Color.Black,
                style = AppTypography.b1
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
fun PurchaseReceiptDialogPreview() {
    val sampleFeatures = listOf(
        "Unlimited subto-dos",
        "Medium-sized subto-dos",
        "Large-sized subto-dos",
        "Daily to-do reminders"
    )

    // A no-op dismiss callback is enough for a static preview.
    PurchaseReceiptDialog(date = "2025-01-01", time = "12:00 PM", features = sampleFeatures, total = "49", onDismissRequest = {})
}
