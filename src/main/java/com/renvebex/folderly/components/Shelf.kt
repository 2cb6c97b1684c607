/*
 * Builds grouped settings menus: a list of ShelfButton values is drawn as rows inside one outlined
 * card, separated by thin dividers. Shelf passes only title, icon, font and action to
 * ShelfButtonItem, so rows drawn this way never show a switch or an emoji. Those options are
 * available only when ShelfButtonItem is called directly.
 */
package com.renvebex.folderly.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvebex.folderly.ui.theme.Colors
import com.renvebex.folderly.ui.theme.Spaces

/**
 * Holds the data a Shelf needs for one row; action runs when that row is tapped.
 */
data class ShelfButton(
    val title: String,
    val icon: Painter,
    val font: TextStyle,
    val action: () -> Unit
)

// A settings group: the buttons in one framed box, divided by lines.
@Composable
fun Shelf(items: List<ShelfButton>) {
    Column(
        modifier = Modifier
            .background(Colors.cardColor, RoundedCornerShape(10.dp))
            .border(1.25.dp, Color.Black, RoundedCornerShape(10.dp))
            .padding(5.dp)
    ) {
        items.forEachIndexed { index, item ->
            if (index > 0) {
                HorizontalDivider(
                    modifier = Modifier.padding(horizontal = Spaces.padding),
                    thickness = 1.dp,
                    color = Color.Black
                )
            }
            ShelfButtonItem(
                title = item.title,
                icon = item.icon,
                font = item.font,
                action = item.action,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}

/**
 * One settings row. It ends with a switch when showSwitch is set, or with the emoji emojiKey when
 * showImage is set; a tap on the row runs action.
 */
@Composable
fun ShelfButtonItem(
    title: String,
    icon: Painter,
    font: TextStyle,
    action: () -> Unit,
    modifier: Modifier = Modifier,
    showImage: Boolean = false,
    emojiKey: String? = null,
    showSwitch: Boolean = false,
    switchState: Boolean = false,
    onSwitchChanged: (Boolean) -> Unit = {}
) {
    Row(
        modifier = modifier
            .height(50.dp)
            .clickable(onClick = action)
            .padding(horizontal = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Color.Unspecified keeps the painter's own colours instead of tinting the icon.
        Icon(painter = icon, contentDescription = null, tint = Color.Unspecified, modifier = Modifier.size(24.dp))
        Text(text = title, style = font, modifier = Modifier.weight(1f))
        // The switch wins when both showSwitch and showImage are set, and the emoji also needs a
        // non-null emojiKey.
        if (showSwitch) {
            CustomSwitch(checked = switchState, onCheckedChange = onSwitchChanged)
        } else if (showImage && emojiKey != null) {
            Text(text = emojiKey, fontSize = 22.sp)
        }
    }
}
