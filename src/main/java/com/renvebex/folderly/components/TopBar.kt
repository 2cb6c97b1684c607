/*
 * Draws the app's 56 dp top bar as a Box. A Row inside it holds the back button, a left-aligned
 * title and the trailing actions, while a centred title and the logo are layered over the same Box
 * at its centre. Which pieces appear depends only on the boolean flags and the nullable callbacks.
 * The only navigation done here is the default back action on the given NavController. An optional
 * 1.25 dp divider sits below the Box inside the outer Column.
 */
package com.renvebex.folderly.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.renvebex.folderly.R
import com.renvebex.folderly.debounceClickable
import com.renvebex.folderly.ui.theme.Colors
import com.renvebex.folderly.ui.theme.Spaces
import unnamed.AppTypography

/**
 * Top bar of the inner screens. Back pops the back stack unless onBackClick is given; the delete
 * action shows with showDelete, the swap action whenever toggleSwapped is given. The course page,
 * the FAQ and the logo bar are transparent so the screen's own background shows through.
 */
@Composable
fun TopBar(
    navController: NavController,
    title: String = "",
    hasBackButton: Boolean = false,
    showDelete: Boolean = false,
    showLogo: Boolean = false,
    isFaq: Boolean = false,
    onDeleteClick: (() -> Unit)? = null,
    onBackClick: (() -> Unit)? = null,
    backgroundColor: Color? = null,
    isCoursePage: Boolean = false,
    centerTitle: Boolean = false,
    showTitle: Boolean = true,
    toggleSwapped: (() -> Unit)? = null,
    showDivider: Boolean = false,
    isSwapped: Boolean = false,
) {
    // An explicit backgroundColor always wins. Otherwise the course page, the FAQ or the logo bar
    // gives transparent, and everything else gives white.
    val background = backgroundColor
        ?: if (isCoursePage || isFaq || showLogo) Color.Transparent else Color.White

    Column(modifier = Modifier.fillMaxWidth().background(background)) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .padding(horizontal = Spaces.padding),
            contentAlignment = Alignment.CenterStart
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // isCoursePage forces the back button even when hasBackButton is false, and gives
                // it a white circular backing so it stays visible on the transparent bar.
                if (hasBackButton || isCoursePage) {
                    // Padding comes after size, background and click, so the whole 32 dp circle is
                    // the tap target and the glyph is drawn inset by 4 dp.
                    Icon(
                        painter = painterResource(R.drawable.back),
                        contentDescription = "Back",
                        tint = Color.Black,
                        modifier = Modifier
                            .size(32.dp)
                            .background(if (isCoursePage) Color.White else Color.Transparent, CircleShape)
                            .debounceClickable {
                                // A given onBackClick replaces popBackStack entirely; it does not
                                // run before it.
                                if (onBackClick != null) onBackClick() else navController.popBackStack()
                            }
                            .padding(4.dp)
                    )
                    Spacer(Modifier.width(10.dp))
                }
                // The left title takes the remaining width with weight 1 and is cut with an
                // ellipsis. When the title is centred or hidden, a Spacer of the same weight still
                // pushes the actions to the end.
                if (showTitle && !centerTitle) {
                    Text(
                        text = title,
                        style = AppTypography.h1,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f)
                    )
                } else {
                    Spacer(Modifier.weight(1f))
                }
                // The trailing actions sit 10 dp apart, with swap always before delete.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Swap shows whenever a callback is given; isSwapped only changes its tint to
                    // the active colour.
                    if (toggleSwapped != null) {
                        Icon(
                            imageVector = Icons.Filled.Refresh,
                            contentDescription = "Swap",
                            tint = if (isSwapped) Colors.activeButton else Color.Black,
                            modifier = Modifier
                                .size(28.dp)
                                .debounceClickable { toggleSwapped() }
                        )
                    }
                    // showDelete alone decides whether the icon shows. With onDeleteClick null the
                    // icon still appears, and a tap invokes nothing.
                    if (showDelete) {
                        Icon(
                            painter = painterResource(R.drawable.trash),
                            contentDescription = "Delete",
                            tint = Colors.dangerState,
                            modifier = Modifier
                                .size(28.dp)
                                .debounceClickable { onDeleteClick?.invoke() }
                        )
                    }
                }
            }
            // The centred title is drawn over the Row in the Box, not inside it. It is therefore
            // centred on the full bar width whether or not a back button is present, and is
            // limited to one line with no ellipsis.
            if (showTitle && centerTitle) {
                Text(
                    text = title,
                    style = AppTypography.h1,
                    maxLines = 1,
                    modifier = Modifier.align(Alignment.Center)
                )
            }
            // The logo, 32 dp tall, is layered at the Box centre in the same way as the centred
            // title.
            if (showLogo) {
                Image(
                    painter = painterResource(R.drawable.finallogo),
                    contentDescription = "Folderly",
                    modifier = Modifier
                        .height(32.dp)
                        .align(Alignment.Center)
                )
            }
        }
        // The divider is outside the 56 dp Box, so showing it adds 1.25 dp to the bar's total
        // height.
        if (showDivider) {
            HorizontalDivider(thickness = 1.25.dp, color = Color.Black)
        }
    }
}
