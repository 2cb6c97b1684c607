/*
 * A compact dropdown picker: a bordered box shows the current value with an arrow, and tapping it
 * opens a menu of fixed choices set by DropdownVersion. The open state lives inside the component,
 * while the shown value belongs to the caller and comes back in as selectedValue after
 * onValueChangedEvent. Picking an item closes the menu first and then reports the item's text, so
 * callers must compare against those exact strings.
 */
package com.renvebex.folderly.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import unnamed.AppTypography

/**
 * V1 lists the to-do tabs, V2 the course list modes.
 */
enum class DropdownVersion { V1, V2 }

@Composable
fun DropdownMenuComponent(
    version: DropdownVersion,
    selectedValue: String,
    onValueChangedEvent: (String) -> Unit
) {
    // selectedValue is shown as given, whether or not it appears in this list.
    val items = when (version) {
        DropdownVersion.V1 -> listOf("Ongoing", "Completed", "Missed")
        DropdownVersion.V2 -> listOf("Select", "Archived list", "Active list")
    }
    // remember keeps the open state across recompositions but not across configuration changes, so
    // the menu closes on rotation.
    var expanded by remember { mutableStateOf(false) }

    Box {
        // The clickable comes before padding, so the whole padded area responds, and a tap while
        // open toggles the menu closed.
        Row(
            modifier = Modifier
                .border(1.25.dp, Color.Black, RoundedCornerShape(5.dp))
                .background(Color.White, RoundedCornerShape(5.dp))
                .clickable { expanded = !expanded }
                .padding(horizontal = 10.dp, vertical = 2.5.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(text = selectedValue, style = AppTypography.h1)
            Icon(
                imageVector = if (expanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                contentDescription = null
            )
        }
        // The menu sits beside the Row inside the Box, so it opens anchored to that Box; a tap
        // outside calls onDismissRequest and closes it.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier.background(Color.White)
        ) {
            items.forEach { item ->
                DropdownMenuItem(
                    text = { Text(text = item, style = AppTypography.h1) },
                    onClick = {
                        expanded = false
                        onValueChangedEvent(item)
                    }
                )
            }
        }
    }
}
