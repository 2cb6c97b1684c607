/*
 * Draws a course picker as a read-only, full-width field with an arrow, and opens a menu of
 * options under it when tapped. CourseDropdownSelector holds the state: whether the menu is open,
 * the course shown, and the field's measured size. DropdownTextFieldBox draws the field and
 * reports back through callbacks for taps and layout size. The menu uses that size to match the
 * field's width. Picking an option updates the shown text, passes the option to the caller and
 * closes the menu.
 */
package com.renvebex.folderly.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toSize

import com.renvebex.folderly.ui.theme.Colors

import unnamed.AppTypography

@Composable
fun CourseDropdownSelector(
    selectedCourse: String?,
    onCourseSelected: (String) -> Unit,
    options: List<String>
) {
    // Controls both the arrow direction and whether the menu shows. It uses plain remember, so the
    // menu starts closed again after the activity is recreated.
    var expanded by remember { mutableStateOf(false) }
    // Seeded again whenever selectedCourse changes. A null course shows as empty, so the
    // placeholder text in DropdownTextFieldBox appears.
    var localSelectedCourse by rememberSaveable(selectedCourse) { mutableStateOf(selectedCourse ?: "") }
    // Pixel size of the field, reported on each layout pass. It stays Size.Zero until the field
    // has been laid out once.
    var textFieldSize by remember { mutableStateOf(Size.Zero) }
    val icon = if (expanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown
    // Turns the pixel width into dp for the menu, so 1080 px at density 3 becomes 360 dp.
    val density = LocalDensity.current

    Column {
        // A tap anywhere on the field flips expanded, so a second tap closes an open menu.
        DropdownTextFieldBox(
            displayText = localSelectedCourse,
            placeholderText = "Select a course",
            expanded = expanded,
            onExpandedChange = { expanded = !expanded },
            onTextFieldSizeCalculated = { textFieldSize = it },
            icon = icon
        )

        // A tap outside the menu closes it through onDismissRequest and leaves the selection
        // unchanged.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier
                .width(with(density) { textFieldSize.width.toDp() }) // Match the width of the TextField
                .heightIn(max = 200.dp) // Set max height for dropdown
                .background(Color.White) // Set white background for the dropdown
                .border(1.25.dp, Color.Black, RoundedCornerShape(5.dp))
                .clip(RoundedCornerShape(5.dp)), // Apply border and clip

            offset = DpOffset(0.dp, 5.dp), // Adjust dropdown position


            ) {
            // The items follow the order of options. An empty list opens an empty menu.
            options.forEach { option: String ->
                DropdownMenuItem(
                    text = { Text(text = option) },
                    onClick = {
                        localSelectedCourse =
                            option // Update local selection for display
                        onCourseSelected(option)
                        expanded = false
                    }
                )
            }
        }
    }
}

/**
 * Draws the field at a fixed 44 dp height. The text shows in gray when displayText is empty, and
 * the placeholder is drawn instead. The size reported from onGloballyPositioned is used only for
 * its width by the caller.
 */
@Composable
fun DropdownTextFieldBox(
    displayText: String,
    placeholderText: String = "Select",
    expanded: Boolean,
    onExpandedChange: () -> Unit,
    icon: ImageVector,
    onTextFieldSizeCalculated: (Size) -> Unit
) {

    // The Box, the Row and the Icon each have a clickable that calls onExpandedChange. The
    // innermost clickable takes the tap, so one tap toggles the menu once.
    Box(
        modifier = Modifier
            .clickable { onExpandedChange() }
            .fillMaxWidth()
            .onGloballyPositioned { coordinates ->
                onTextFieldSizeCalculated(coordinates.size.toSize())
            }
            .height(44.dp)
            .border(1.25.dp, Color.Black, RoundedCornerShape(0)), // Flat edged border
    ) {
        // Typing can't change the text, because the field is read-only and ignores edits. The text
        // changes only when displayText does.
        BasicTextField(
            value = displayText,
            onValueChange = {},
            readOnly = true,
            textStyle = if (displayText.isEmpty()) AppTypography.h1.copy(color = Colors.textGray) else AppTypography.h1.copy(
                color = Colors.textBlack
            ),
            decorationBox = { innerTextField ->
                Row(
                    modifier = Modifier
                        .clickable { onExpandedChange() }
                        .fillMaxSize()
                        .padding(horizontal = 16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The weight fills the width left after the icon, which keeps the arrow at the
                    // right edge.
                    Box(modifier = Modifier.weight(1f)) {
                        // The placeholder sits in the same Box as the inner text field, behind it,
                        // and shows only while there is no text.
                        if (displayText.isEmpty()) {
                            Text(
                                text = placeholderText,
                                color = Colors.textGray,
                                style = AppTypography.h1
                            )
                        }
                        innerTextField()
                    }
                    // With a null contentDescription, accessibility services treat the arrow as
                    // decoration.
                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                        modifier = Modifier.clickable { onExpandedChange() }
                    )
                }
            },

            )

    }
}

@Preview
@Composable
private fun SelectorPrev() {
    // Preview with three sample options and no course chosen, so the placeholder is visible.
    val options = listOf("Lab Report", "Presentation", "Paper")
    // A null course shows the placeholder in the preview.
    CourseDropdownSelector(null, {}, options)
}
