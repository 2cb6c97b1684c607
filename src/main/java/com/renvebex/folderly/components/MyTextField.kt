/*
 * Draws a labeled, bordered text input whose text is held by the caller. The composable only
 * displays value and reports edits through onValueChange, so the caller must feed the new string
 * back, as the preview does with remembered state. The singleLine flag switches the field between
 * a transparent rectangle of fixed 44dp height and a card-colored rounded box that grows from 44dp
 * as lines are added. isError tints the label and border red and adds a message below the field. A
 * small string helper counts lines by splitting on newlines.
 */
package com.renvebex.folderly.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.renvebex.folderly.ui.theme.Colors

import unnamed.AppTypography

@Composable
fun MyTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    label: String? = null,
    isError: Boolean = false,
    errorMessage: String = "",
    modifier: Modifier = Modifier.fillMaxWidth(),
    placeholderColor: Color = Color.Gray,
    singleLine: Boolean = true
) {
    Column {

        // The label is only added when one is given; with null, the field box sits at the top of
        // the column.
        if (label != null) {
            Text(
                text = label,
                modifier = Modifier.padding(bottom = 5.dp),
                color = if (isError) Color.Red else Color.Black,
                style = AppTypography.b1
            )
        }

        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {
            // The caller's modifier starts this chain, so anything it sets is applied before the
            // background, size, border and padding below. Padding comes last, so the text sits
            // 16dp inside the border rather than the border being pushed outward.
            Box(
                modifier = modifier
                    .fillMaxWidth()
                    .background(
                        color = if (singleLine) Color.Transparent else Colors.cardColor,
                        shape = if (singleLine) RectangleShape else RoundedCornerShape(5.dp)
                    )
                    .then(
                        if (singleLine) Modifier.height(44.dp)
                        else Modifier.heightIn(min = 44.dp)
                    )
                    .then(
                        Modifier.border(
                            width = 1.25.dp,
                            color = if (isError) Color.Red else Color.Black,
                            shape = if (singleLine) RectangleShape else RoundedCornerShape(5.dp)
                        )
                    )
                    .then(
                        if (singleLine) Modifier.padding(horizontal = 16.dp)
                        else Modifier.padding(horizontal = 16.dp, vertical = 10.dp)
                    ),
                contentAlignment = Alignment.CenterStart
            ) {
                // The placeholder is drawn before innerTextField in the decoration box, and only
                // while value is empty, so it disappears with the first typed character.
                BasicTextField(
                    value = value,
                    onValueChange = onValueChange,
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = AppTypography.h1.copy(color = Color.Black),
                    singleLine = singleLine,
                    decorationBox = { innerTextField ->
                        if (value.isEmpty()) {
                            Text(
                                text = placeholder,
                                color = placeholderColor,
                                style = AppTypography.h1
                            )
                        }
                        innerTextField()
                    }
                )
            }
        }

        // The error line is shown whenever isError is true, even when errorMessage keeps its empty
        // default.
        if (isError) {
            Text(
                text = errorMessage,
                color = Colors.error,
                style = AppTypography.h2
            )
        }
    }
}


/**
 * Counts the pieces between newlines, so "" gives 1 and "a\nb" gives 2; a trailing newline adds
 * one more piece.
 */
private fun String.lineCount(): Int {
    return this.split("\n").size
}

@Preview
@Composable
fun TextFieldPreview() {
    // Keeping the text in remembered state and writing it back in onValueChange is what lets the
    // preview field accept typing.
    var text by remember { mutableStateOf("") }

    MyTextField(
        value = text,
        onValueChange = { text = it },
        placeholder = "Enter your name",
        label = "Name",
        singleLine = false
    )
}
