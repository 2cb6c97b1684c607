/*
 * Draws a folder icon with a course label by stacking four full-size drawables in one Box: back
 * fill, back outline, front fill, front outline. A label tag is then laid over the bottom-left
 * corner. The front is tinted with the caller's color. The back panel and the tag share a second
 * fill, looked up in presetBackColors or, when the color has no entry, computed by darkerShade.
 * StackedFolder draws the same four layers tinted red, with the front pair raised.
 */
package com.renvebex.folderly.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.renvebex.folderly.R
import com.renvebex.folderly.ui.theme.Colors
import unnamed.AppTypography

/**
 * Maps each front color to the fill used for the back panel and label tag. Lookup uses exact Color
 * equality, so a color differing even slightly from a key falls through to darkerShade.
 */
val presetBackColors = mapOf(
    Colors.courseGray to Color(0xFFCECECE),
    Colors.pink to Color(0xFFFCB5CE),
    Colors.blue to Color(0xFF94CAFF),
    Colors.violet to Color(0xFFC4AFFF),
    Colors.green to Color(0xFFC4EAAD),
    Colors.yellow to Color(0xFFFFE24A),
    Colors.orange to Color(0xFFFFB36F),
    Color.Black to Color(0xFF5A5A5A)
)

@Composable
fun FolderPicker(selectedColor: Color, courseName: String, modifier: Modifier = Modifier) {
    // Subtracts factor from each RGB channel and clamps at zero, keeping alpha. For example, a
    // channel of 0.9 becomes 0.7, and one of 0.1 becomes 0 rather than -0.1.
    fun darkerShade(color: Color, factor: Float = 0.2f): Color {
        return Color(
            red = (color.red - factor).coerceAtLeast(0f),
            green = (color.green - factor).coerceAtLeast(0f),
            blue = (color.blue - factor).coerceAtLeast(0f),
            alpha = color.alpha
        )
    }

    // Black is listed as a key because darkerShade would return black unchanged, giving no
    // contrast between front and back; the map yields a gray instead.
    val backColor = presetBackColors[selectedColor]
        ?: darkerShade(selectedColor) // fallback to darker variant

    Box(
        modifier = modifier
            .background(Color.Transparent),
        contentAlignment = Alignment.Center
    ){
        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // Later children paint over earlier ones, so this order puts the front folder above
            // the back. The stroke images carry no tint and keep their drawable colors.
            Image(
                painter = painterResource(R.drawable.back_folder),
                contentDescription = "Back Folder Icon",
                modifier = Modifier.fillMaxSize(),
                colorFilter = ColorFilter.tint(backColor)
            )
            Image(
                painter = painterResource(R.drawable.back_folder_stroke),
                contentDescription = "Back Folder Stroke",
                modifier = Modifier.fillMaxSize()
            )

            Image(
                painter = painterResource(R.drawable.front_folder),
                contentDescription = "Front Folder Icon",
                modifier = Modifier.fillMaxSize(),
                colorFilter = ColorFilter.tint(selectedColor)
            )
            Image(
                painter = painterResource(R.drawable.front_folder_stroke),
                contentDescription = "Front Folder Stroke",
                modifier = Modifier.fillMaxSize()
            )
        }

        // This Box comes after the folder layers, so the tag draws on top of them. The 10dp
        // padding keeps the tag inset from the bottom-left edge.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(10.dp),
            contentAlignment = Alignment.BottomStart
        ) {
            // Modifiers apply in order: fill, then border, then padding. The padding therefore
            // becomes inner spacing between the border and the text.
            Box(
                modifier = Modifier
                    .background(
                        backColor,
                        shape = RoundedCornerShape(5.dp)
                    ).border(1.5.dp, Color.Black, RoundedCornerShape(5.dp)).padding(horizontal = 7.5.dp, vertical = 2.5.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The text color is chosen from selectedColor's luminance: above 0.5 gives black,
                // otherwise white. For Color.Black (luminance 0) that gives white text on the
                // 5A5A5A tag. Long names are cut to one line with an ellipsis.
                Text(
                    text = courseName.uppercase(),
                    color = if(selectedColor.luminance() > 0.5f) Color.Black else Color.White,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = AppTypography.h1,
                )
            }
        }
    }
}


@Composable
private fun StackedFolder() {
    // This value is in dp and is negated below, so the front pair is drawn 5dp higher than the
    // back pair.
    val offsetY = 5 // Adjust as needed

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Image(
            painter = painterResource(R.drawable.back_folder),
            contentDescription = "Back Folder Icon",
            modifier = Modifier.fillMaxSize(),
            colorFilter = ColorFilter.tint(Color.Red)
        )
        Image(
            painter = painterResource(R.drawable.back_folder_stroke),
            contentDescription = "Back Folder Icon",
            modifier = Modifier.fillMaxSize()
        )

        Image(
            painter = painterResource(R.drawable.front_folder),
            contentDescription = "Front Folder Icon",
            modifier = Modifier.fillMaxSize()
                .offset(
                    y = -offsetY.dp
                ),
            colorFilter = ColorFilter.tint(Color.Red)
        )
        Image(
            painter = painterResource(R.drawable.front_folder_stroke),
            contentDescription = "Front Folder Icon",
            modifier = Modifier.fillMaxSize()
                .offset(
                    y = -offsetY.dp
                )
        )
    }
}
