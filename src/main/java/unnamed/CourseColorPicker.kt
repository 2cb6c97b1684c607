/*
 * Draws a "Color" label above a full-width row of circular swatches, each wrapping a radio button,
 * and reports the tapped color to the caller. The picker keeps no state of its own. It marks a
 * swatch selected only when it equals selectedColor, so the caller must store the chosen color and
 * pass it back in. The preview shows this loop with remembered state.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.renvebex.folderly.ui.theme.Colors

@Composable
fun CourseColorPicker(selectedColor: Color, onColorSelected: (Color) -> Unit) {
    // Swatches appear left to right in this list order. Selection uses value equality, so entries
    // with equal colors would all highlight together.
    val colors = listOf(Colors.courseGray, Colors.pink, Colors.blue, Colors.violet, Colors.green, Colors.yellow, Colors.orange)

    Column (
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Color",
            modifier = Modifier.padding(bottom = 5.dp),
            style = AppTypography.b1,
        )

        // SpaceBetween pins the first and last swatch to the row edges and spreads the rest
        // evenly.
        Row (
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ){
            colors.forEach { color ->
                CourseColorRadioButton(
                    color = color,
                    selected = selectedColor == color,
                    onClick = { onColorSelected(color) }
                )
            }
        }
    }
}

@Composable
fun CourseColorRadioButton(color: Color, selected: Boolean, onClick: () -> Unit) {
    Box (
        modifier = Modifier
            .size(28.dp)
            .run {
                // Selected colors get a circular outline around them
                if (selected) {
                    // Modifier order matters: the ring is drawn at the full 28dp, then 5dp padding
                    // shrinks the filled circle to 18dp, leaving a gap inside the outline. An
                    // unselected swatch fills all 28dp.
                    border(1.25.dp, SolidColor(Color.Black), CircleShape)
                    .padding(5.dp)
                } else {
                    // Returning the receiver keeps the chain unchanged when nothing is selected.
                    this
                }
            }
            .background(color, CircleShape)
            .padding(2.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The radio dot uses the swatch's own color, and its unselected ring is that color at 60%
        // alpha.
        RadioButton(
            selected = selected,
            onClick = onClick,
            modifier = Modifier.size(24.dp),
            colors = RadioButtonDefaults.colors(
                selectedColor = color,
                unselectedColor = color.copy(alpha = 0.6f)
            )
        )
    }
}

@Preview
@Composable
fun CourseColorPickerPreview() {
    // The state starts as Color.Transparent, and a swatch shows selected only once it equals this
    // stored value.
    var selectedColor by remember { mutableStateOf(Color.Transparent) }
    // The callback writes back into the state, so taps move the outline.
    CourseColorPicker(selectedColor) { color ->
        selectedColor = color
    }
}
