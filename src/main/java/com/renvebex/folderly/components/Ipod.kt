/*
 * Draws a schedule card: an iPod picture at a fixed aspect ratio, with a "screen" area overlaid at
 * its top-left holding a profile image, up to three lines of text and a start-to-end time bar.
 * Each value comes straight from the parameters, and the only internal state is the animated
 * border color. When isAdding is true, empty fields show placeholder text and a camera icon stands
 * in for a missing photo. Children of each Box are drawn in declaration order, so later images
 * cover earlier ones.
 */
package com.renvebex.folderly.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import com.renvebex.folderly.R
import com.renvebex.folderly.debounceClickable
import com.renvebex.folderly.ui.theme.Colors
import unnamed.AppTypography
import java.time.LocalTime
import java.time.format.DateTimeFormatter

/**
 * Passing null for instructor or room hides that line entirely, while null times show "00:00".
 * imageBitmap wins over imagePath when both are given.
 */
@Composable
fun Ipod(
    name: String,
    instructor: String? = null,
    room: String? = null,
    startTime: LocalTime? = null,
    endTime: LocalTime? = null,
    borderColor: Color,
    imagePath: String? = null,
    imageBitmap: ImageBitmap? = null,
    onImageClick: (() -> Unit)? = null,
    isAdding: Boolean = false,
) {
    // The width is capped at 400dp, and the height follows from the ratio. At 400dp the card is
    // about 186.8dp tall (400 / 2.1410255).
    Box(
        modifier = Modifier
            .widthIn(max = 400.dp)
            .fillMaxWidth()
            .aspectRatio(2.1410255f)
    ) {
        // This is declared first so every later child is drawn on top of it.
        Image(
            painter = painterResource(id = R.drawable.ipod_2),
            contentDescription = "iPod Image",
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2.1410255f)
        )

        //screen area: half the width, aspect ratio 1.4433962f
        Box(
            modifier = Modifier
                .padding(
                    start = 25.dp,
                    top = 35.dp
                )
                .fillMaxWidth(0.5f)
                .aspectRatio(1.4433962f)
                .align(Alignment.TopStart)) {
            // Padding comes before fillMaxWidth(0.5f), so at a 400dp card the screen is (400 - 25)
            // / 2 = 187.5dp wide and about 129.9dp tall. That leaves roughly 113.9dp inside this
            // 8dp padding. After the 12dp spacer, the 4:1 weights give the content row about
            // 81.5dp and the time row about 20.4dp.
            Column(modifier = Modifier
                .fillMaxSize()
                .padding(8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ){

                //app content
                Row(modifier = Modifier
                    .weight(4f)
                    .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top) {
                    //profile image
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .background(
                                brush = Brush.verticalGradient(
                                    colors = listOf(
                                        Color.White,
                                        animateColorAsState(borderColor).value
                                    ),
                                    startY = 0f,
                                    endY = 150f
                                )
                            )
                            .debounceClickable(
                                onClick = { onImageClick?.invoke() }
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // A provided bitmap takes precedence over the image path
                        if (imageBitmap != null) {
                            // Behind these images, the box paints a gradient from white to
                            // borderColor over its top 150 pixels, animating whenever borderColor
                            // changes. A tap runs onImageClick when it is set and does nothing
                            // otherwise.
                            Image(
                                bitmap = imageBitmap,
                                contentDescription = "Profile Image",
                                modifier = Modifier.fillMaxSize()
                            )
                        } else if (imagePath != null) {
                            // Load the image from the path if available
                            Image(
                                painter = rememberAsyncImagePainter(imagePath),
                                contentDescription = "Dynamic Image",
                                modifier = Modifier
                                    .scale(0.98f)
                            )
                        }

                        // Show camera icon while adding when there is no bitmap and no image path
                        if (isAdding && imageBitmap == null) {
                            // An empty, non-null path also counts as missing here, so the camera
                            // icon shows for both null and "".
                            if (imagePath == null || imagePath.isEmpty()) {
                                Image(
                                    painter = painterResource(id = R.drawable.camera_icon),
                                    contentDescription = "Profile Image",
                                    modifier = Modifier.size(35.dp)
                                )
                            }
                        }
                        // The frame is drawn last, on top of the photo and the camera icon, and
                        // fills the whole box.
                        Image(
                            painter = painterResource(id = R.drawable.ipodborder),
                            contentDescription = "Profile Image",
                            modifier = Modifier.fillMaxSize()
                        )
                    }
                    //info box
                    Spacer(Modifier.width(8.dp))
                    // Both this box and the image box have weight 1, so they split the row's width
                    // equally after the 8dp spacer.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                    ) {
                        Column(modifier = Modifier.fillMaxSize()) {
                            // The "Schedule" placeholder appears only for an empty name while
                            // adding. Otherwise the name is shown as given, kept to one line and
                            // cut with an ellipsis.
                            Text(
                                text = if (name == "" && isAdding) "Schedule" else name,
                                modifier = Modifier.fillMaxWidth(),
                                color = Color.Black,
                                textAlign = TextAlign.Start,
                                overflow = TextOverflow.Ellipsis,
                                softWrap = false,
                                maxLines = 1,
                                style = AppTypography.h1
                            )

                            // An empty instructor outside adding mode still takes up a line,
                            // showing blank text.
                            if (instructor != null) {
                                Text(
                                    text = if (instructor == "" && isAdding) "Instructor" else instructor,
                                    modifier = Modifier.fillMaxWidth(),
                                    color = Colors.textGray,
                                    textAlign = TextAlign.Start,
                                    overflow = TextOverflow.Ellipsis,
                                    softWrap = false,
                                    maxLines = 1,
                                    style = AppTypography.b3
                                )
                            }

                            // This follows the same rule as the instructor line: null hides it,
                            // and empty while adding shows "Room Location".
                            if (room != null) {
                                Text(
                                    text = if (room == "" && isAdding) "Room Location" else room,
                                    modifier = Modifier.fillMaxWidth(),
                                    color = Colors.textGray,
                                    textAlign = TextAlign.Start,
                                    overflow = TextOverflow.Ellipsis,
                                    softWrap = false,
                                    maxLines = 1,
                                    style = AppTypography.b3
                                )
                            }
                        }
                    }
                }

                // This fixed gap is taken from the column height before the 4:1 weights are shared
                // out.
                Spacer(Modifier.height(12.dp))
                // The times sit at either end, and the weighted bar between them takes whatever
                // width remains.
                Row(modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The pattern "hh:mm a" uses a 12-hour clock padded to two digits, so 13:30
                    // becomes "01:30 PM" and 09:05 becomes "09:05 AM". The AM/PM text follows the
                    // default locale.
                    Text(
                        text = startTime?.format(DateTimeFormatter.ofPattern("hh:mm a")) ?: "00:00",
                        color = Colors.textGray,
                        textAlign = TextAlign.Center,
                        style = AppTypography.b3
                    )

                    // The bar is gray only when name is exactly "No Class", matched
                    // case-sensitively. Every other name, including an empty one, gets
                    // Colors.green.
                    Box(
                        modifier = Modifier
                            .padding(horizontal = 5.dp)
                            .weight(1f)
                            .height(5.dp)
                            .background(
                                if (name == "No Class")
                                    Color.Gray
                                else
                                    Colors.green
                            )
                    )

                    // This uses the same format and the same "00:00" fallback as the start time.
                    Text(
                        text = endTime?.format(DateTimeFormatter.ofPattern("hh:mm a")) ?: "00:00",
                        color = Colors.textGray,
                        textAlign = TextAlign.Center,
                        style = AppTypography.b3
                    )
                }
            }
        }
    }
}
