/*
 * Lets the user pick an icon from a fixed set of emojis shown in a dialog grid. The caller
 * supplies the current choice, which is framed by string equality, and receives the tapped emoji.
 * Closing is left to onDismiss, because tapping an emoji never calls it.
 */
package com.renvebex.folderly.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.renvebex.folderly.ui.theme.Colors
import unnamed.AppTypography

/**
 * The list has thirty entries, shown six per row in IconSelector, so the grid has five rows. A
 * match with selectedEmoji needs the exact same UTF-16 sequence, so a look-alike emoji built from
 * different code units is not framed.
 */
private val emojis = listOf(
    "\uD83D\uDCDD", "\uD83D\uDCDA", "\uD83D\uDCD6", "\u270F\uFE0F", "\uD83D\uDCBB", "\uD83E\uDDEA",
    "\uD83E\uDDEE", "\uD83C\uDFA8", "\uD83C\uDFB5", "\u26BD", "\uD83C\uDFC3", "\uD83D\uDCAA",
    "\uD83D\uDED2", "\uD83C\uDF73", "\uD83E\uDDF9", "\uD83D\uDC8A", "\uD83E\uDDD8", "\uD83D\uDECC",
    "\uD83D\uDCC5", "\u23F0", "\uD83D\uDCA1", "\u2B50", "\u2764\uFE0F", "\uD83D\uDE0A",
    "\uD83C\uDF89", "\uD83D\uDCB0", "\uD83D\uDCE6", "\u2708\uFE0F", "\uD83D\uDE97", "\uD83C\uDFE0"
)

/**
 * Dialog with a grid of emojis; tapping one calls onEmojiSelected with it. The current pick is
 * framed.
 */
@Composable
fun IconSelector(onEmojiSelected: (String) -> Unit, onDismiss: () -> Unit, selectedEmoji: String) {
    // A tap outside the dialog or the back button calls onDismissRequest, which is the only path
    // to onDismiss here.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(15.dp))
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(text = "Choose an icon", style = AppTypography.h1)
            LazyVerticalGrid(
                columns = GridCells.Fixed(6),
                modifier = Modifier.heightIn(max = 400.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                items(emojis) { emoji ->
                    Box(
                        modifier = Modifier
                            .aspectRatio(1f)
                            .border(
                                1.25.dp,
                                if (emoji == selectedEmoji) Color.Black else Color.Transparent,
                                RoundedCornerShape(8.dp)
                            )
                            .background(
                                if (emoji == selectedEmoji) Colors.activeButton else Color.Transparent,
                                RoundedCornerShape(8.dp)
                            )
                            .clickable { onEmojiSelected(emoji) },
                        contentAlignment = Alignment.Center
                    ) {
                        Text(text = emoji, fontSize = 24.sp)
                    }
                }
            }
        }
    }
}
