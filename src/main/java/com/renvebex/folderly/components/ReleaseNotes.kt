/*
 * Renders a release-notes panel: a yellow "WHAT'S NEW?" banner, a thin black divider, then a pink
 * area listing new features and bug fixes. Both lists are hard-coded inside the composable and
 * rebuilt on every recomposition. Each nonempty list gets a heading drawn under an ellipse image,
 * followed by one starred row per entry. The list area's height is capped, so longer content
 * scrolls instead of stretching the panel.
 */
package com.renvebex.folderly.components

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.renvebex.folderly.R
import unnamed.AppTypography

@Composable
fun ReleaseNotes() {
    // Each string becomes one row. The count also picks the heading wording, singular for exactly
    // one entry and plural otherwise.
    val newFeatures = listOf(
        "Folderly Store: Unlock premium features with Folderly+ or purchase exclusive add-ons in the Folderly Store!",
        "Custom Colors: Personalize your ID Card, folders, and schedules with the new color picker.",
        "Subto-dos: Break down tasks by adding subto-dos to existing to-dos for better organization.",
        "Subto-dos Widgets: View and manage to-dos with subto-dos in your home screen.",
        "To-do Descriptions: Add detailed descriptions to your to-dos to keep track of important details.",
        "Default To-do Icon: Set a default icon for your to-dos—if you don’t select one, it will automatically be applied.",
        "Enhanced To-do Management: Tap a to-do to view more details, edit, or delete it."
    )

    // If this list is emptied, the whole bug-fix section, heading included, is left out.
    val bugFixes = listOf(
        "Resolved course page UI if schedule assigned repeats everyday.",
        "Minor UI enhancements"
    )

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White),
        verticalArrangement = Arrangement.spacedBy(0.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Modifier order matters here. The background comes before scale, so the yellow fill spans
        // the full width unscaled. Scale stretches only the drawn text vertically by 1.3 and
        // leaves its measured size unchanged. The two padding calls add up to 20dp on top and 10dp
        // on the other sides.
        Text(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFFFEFF5C))
                .scale(1f, 1.3f)
                .padding(10.dp)
                .padding(top = 10.dp),
            text = "WHAT'S NEW?",
            textAlign = TextAlign.Center,
            style = AppTypography.r1,
            color = Color(0xFF3DB8FF)
        )

        // The empty content lambda means this Box draws only its background, giving a 1.25dp black
        // rule between the banner and the list.
        Box(modifier = Modifier
            .height(1.25.dp)
            .fillMaxWidth()
            .background(Color.Black)
        ) {}

        // Scrollable list of changes
        Column(
            modifier = Modifier
                .heightIn(max = 450.dp)
                .fillMaxWidth()
                .background(Color(0xFFFFD1DC))
                .padding(20.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // With the seven current entries, size is not 1, so the heading reads "New features:".
            if (newFeatures.isNotEmpty()) {
                // Box draws its children in order, so the Image, declared after the Text, is
                // painted over it. matchParentSize sizes the image to the Text's padded bounds
                // without enlarging the Box, and FillBounds stretches the ellipse to fill those
                // bounds exactly.
                Box(Modifier) {
                    Text(
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
                        text = if (newFeatures.size == 1) "New feature:" else "New features:",
                        style = AppTypography.h1
                    )
                    // A null contentDescription marks the ellipse as decorative, so accessibility
                    // services skip it.
                    Image(
                        painter = painterResource(R.drawable.ellipse),
                        contentDescription = null,
                        alignment = Alignment.CenterStart,
                        modifier = Modifier.matchParentSize(),
                        contentScale = ContentScale.FillBounds
                    )
                }

                // Rows follow list order. Top alignment keeps the star beside the first line when
                // a long entry wraps onto several lines.
                newFeatures.forEach { item ->
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // The star is a plain text glyph, not an icon, so it takes the default
                        // text style rather than AppTypography.h1.
                        Text("☆")
                        Text(
                            text = item,
                            style = AppTypography.h1,
                        )
                    }
                }
            }

            // This section mirrors the feature section. With the two current entries, the heading
            // reads "Bugs fixed:".
            if (bugFixes.isNotEmpty()) {
                Box(Modifier) {
                    Text(
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
                        text = if (bugFixes.size == 1) "Bug fixed:" else "Bugs fixed:",
                        style = AppTypography.h1
                    )
                    // This ellipse is layered the same way as the one in the feature heading,
                    // drawn over the text and stretched to its padded size.
                    Image(
                        painter = painterResource(R.drawable.ellipse),
                        contentDescription = null,
                        alignment = Alignment.CenterStart,
                        modifier = Modifier.matchParentSize(),
                        contentScale = ContentScale.FillBounds
                    )
                }

                // Bug-fix rows reuse the feature-row layout, so both sections align identically
                // inside the scrolling column.
                bugFixes.forEach { item ->
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        Text("☆")
                        Text(
                            text = item,
                            style = AppTypography.h1,
                        )
                    }
                }
            }
        }
    }
}
