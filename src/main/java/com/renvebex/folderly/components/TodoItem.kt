/*
 * Draws one to-do card that can be dragged left to reveal edit and delete actions lying beneath
 * it. The card shows an emoji, a title that scrolls sideways on a loop, the course, an optional
 * time, a checkbox and an optional progress bar. A single swipe offset drives both the drag
 * handler on the outer box and the animated position of the card. The measured width of the action
 * row limits how far the card can move. A checkbox tap raises a flag, and an effect consumes it to
 * ask the caller to flip checked, since this composable never stores checked itself.
 */
package com.renvebex.folderly.components

import android.util.Log
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.IntOffset
import com.renvebex.folderly.R
import com.renvebex.folderly.functions.formatDateTime
import com.renvebex.folderly.ui.theme.Colors
import unnamed.AppTypography
import java.time.LocalDateTime
import kotlin.math.roundToInt
import kotlinx.coroutines.delay

/**
 * Every visual state here (checked, isMissed, onGoing, progress and total) comes from the caller.
 * The strikethrough and check icon therefore change only after the caller recomposes with the new
 * checked value. When isPreview is true, swiping and the trailing gap are both turned off.
 */
@Composable
fun TodoItem(
    emoji: String,
    course: String,
    time: LocalDateTime?,
    checked: Boolean,
    onCheckedChange : (Boolean) -> Unit,
    onDelete: () -> Unit,
    onEdit: () -> Unit,
    title: String,
    progress: Int,
    total: Int,
    isMissed: Boolean,
    onGoing: Boolean,
    isFirstItem: Boolean = false,
    customModifier: Modifier,
    isPreview: Boolean = false,
) {
    // This runs on every recomposition, and a null time is logged as the text "null".
    Log.d("todo date time is",time.toString())
    // All needed states
    var swipeOffset by rememberSaveable { mutableStateOf(0f) }
    // The card draws this animated value rather than swipeOffset itself, so the snap applied in
    // onDragEnd glides over 300 ms instead of jumping.
    val animatedSwipeOffset = animateFloatAsState(swipeOffset, animationSpec = tween(durationMillis = 300, easing = FastOutSlowInEasing))
    // This is a one-shot request set by a checkbox tap; the effect keyed on it clears it once the
    // toggle is sent.
    var animate by remember { mutableStateOf(false) }
    var visible by remember { mutableStateOf(true) }
    // This blocks a second tap from starting another toggle while one is still running.
    var isAnimating by remember { mutableStateOf(false) }

    val density = LocalDensity.current
    // This stays 0 until the action row is first laid out, and until then the drag clamp pins the
    // offset to 0. For example, a 120 px row at density 2 gives 120 + 2 = 122 px.
    var buttonWidth by remember { mutableStateOf(0f) }
    var boxWidth by remember { mutableStateOf(0f) }
    // Edit and delete only respond while this is true, meaning after a drag has snapped the card
    // fully open.
    var isSwiped by remember { mutableStateOf(false) }

    val scrollState = rememberScrollState()
    // This flips after each completed pass, so the next pass runs in the opposite direction.
    var scrollDirectionForward by remember { mutableStateOf(true) }
    // Scrolls the title back and forth endlessly
    LaunchedEffect(Unit) {
        // The loop lasts as long as the item is composed, because the effect's coroutine is
        // cancelled when the item leaves composition. Each animateScrollTo suspends until its pass
        // is done.
        while (true) {
            if (scrollDirectionForward) {
                // Each pass takes 8000 ms whatever the distance, so a longer title scrolls faster.
                scrollState.animateScrollTo(scrollState.maxValue, animationSpec = tween(durationMillis = 8000, easing = LinearEasing))
            } else {
                scrollState.animateScrollTo(0, animationSpec = tween(durationMillis = 8000, easing = LinearEasing))
            }
            scrollDirectionForward = !scrollDirectionForward
        }
    }
    // This runs each time the item enters composition, so an open offset restored by
    // rememberSaveable is closed again.
    LaunchedEffect(Unit) {
        isSwiped = false
        swipeOffset = 0f
    }
    // Setting animate back to false restarts this effect, and the restarted run returns at the
    // guard below.
    LaunchedEffect(animate) {
        if (!animate || isAnimating) return@LaunchedEffect
        isAnimating = true
        delay(0)
        visible = false
        delay(0)
        // This sends the negation of the checked value seen in this composition, for example true
        // when the box was unchecked.
        onCheckedChange(!checked)
        isAnimating = false
        // Clearing the flag lets the next tap trigger another toggle.
        animate = false
    }
    // The caller's modifier is stretched to full width, and both the size measurement and the drag
    // handler are attached after it.
    val fullWidthModifier = customModifier
        .fillMaxWidth()

    val measuredModifier = fullWidthModifier.onGloballyPositioned { coordinates ->
        boxWidth = coordinates.size.width.toFloat()
    }
    // Preview cards get no pointer input, so they can never be swiped open.
    val swipeModifier = if (!isPreview) {
        // The gesture coroutine is keyed on Unit and never restarts. Its handlers read the
        // delegated state, so they always see the latest buttonWidth.
        measuredModifier.pointerInput(Unit) {
            // Each drag delta is added to the offset and then clamped. For example, with
            // buttonWidth 122, an offset of -50 plus a drag of -100 gives -150, which is clamped
            // to -122.
            detectHorizontalDragGestures(onDragEnd = {
                // Snap open past half of the buttons, otherwise close again
                if (swipeOffset < -buttonWidth / 2) {
                    swipeOffset = -buttonWidth
                    isSwiped = true
                } else {
                    swipeOffset = 0f
                    isSwiped = false
                }
            }, onHorizontalDrag = { change, dragAmount ->
                swipeOffset = (swipeOffset + dragAmount).coerceIn(
                    -buttonWidth,
                    0f
                )
            })
        }
    } else {
        measuredModifier
    }

    // The action row is emitted first and the card second, so the card is drawn over the buttons
    // until it slides aside.
    Box (
        modifier = swipeModifier,
        contentAlignment = Alignment.TopStart,
    ) {
        // Edit/delete buttons revealed behind the item when swiped
        Row(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .onGloballyPositioned { coordinates ->
                    buttonWidth = coordinates.size.width.toFloat() + with(density) { 1.dp.toPx() }
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Both callbacks check isSwiped, so a tap on buttons that are only partly revealed
            // does nothing. showProgress uses the same total > 0 test as the progress row below.
            SwipeableEditDelete(
                onDeleteClick = {if (isSwiped) onDelete() },
                onEdit = { if (isSwiped) onEdit() },
                label = "to-do",
                title = title,
                painter = painterResource(R.drawable.note_alt_24dp_e8eaed_fill0_wght400_grad0_opsz24),
                isFirstItem = isFirstItem,
                objectCategory = ItemType.TODO,
                showProgress = total > 0
            )
        }
        // The offset lambda reads the animated value during placement. The border turns red when
        // the task is missed.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .offset { IntOffset(animatedSwipeOffset.value.roundToInt(), 0) }
                .background(Color.White, RoundedCornerShape(10.dp))
                .border(
                    1.25.dp,
                    if (isMissed) Color.Red else Color.Black,
                    RoundedCornerShape(10.dp)
                ),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.5.dp, vertical = 12.5.dp),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = emoji,
                        style = TextStyle(fontSize = 35.sp)
                    )
                    Spacer(Modifier.width(12.5.dp))
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .padding(end = 12.5.dp)
                    ) {
                        // Horizontal scroll lets a long title overflow the space given by the
                        // weight, and the looping effect above drives this scroll state.
                        Box(modifier = Modifier.horizontalScroll(scrollState)) {
                            Text(
                                text = title,
                                modifier = Modifier.fillMaxWidth(),
                                overflow = TextOverflow.Clip,
                                maxLines = 1,
                                style = if (checked) AppTypography.h1.copy(
                                    color = Color.Gray,
                                    textDecoration = TextDecoration.LineThrough
                                ) else AppTypography.h1
                            )
                        }
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The course takes whatever width the optional time leaves over and is
                            // cut with an ellipsis.
                            Text(
                                text = course,
                                modifier = Modifier
                                    .weight(1f)
                                    .padding(end = 3.dp),
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                                style = if (checked) AppTypography.b1.copy(
                                    color = Color.Gray,
                                    textDecoration = TextDecoration.LineThrough
                                ) else AppTypography.b1
                            )
                            if (time != null) {
                                // Checked takes priority over missed, which takes priority over
                                // ongoing. For example, a task that is both checked and missed
                                // shows its time in gray.
                                val timeColor = if (checked) Color.Gray else if (isMissed) Color.Red else if (onGoing) Colors.successState else Color.Black
                                Text(text = "| ", style = AppTypography.b1)
                                Text(
                                    text = formatDateTime(time),
                                    overflow = TextOverflow.Clip,
                                    maxLines = 1,
                                    style = AppTypography.h1_1
                                        .copy(
                                            color = timeColor,
                                        )
                                )
                            }
                            Spacer(Modifier.width(10.dp))
                        }
                    }
                    // Checkbox
                    Box(
                        modifier = Modifier
                            .size(35.dp)
                            .aspectRatio(1f)
                            .clickable { if (!isAnimating) animate = true }
                            .background(
                                if (checked) Color.Black else Color.Transparent,
                                RoundedCornerShape(5.dp)
                            )
                            .border(
                                1.25.dp,
                                if (isMissed) Color.Red else Color.Black,
                                RoundedCornerShape(5.dp)
                            )
                            .padding(10.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // The tap handler on this box only raises animate when no toggle is in
                        // flight. The black fill and white check follow the caller's checked
                        // value.
                        if (checked) {
                            Icon(
                                painter = painterResource(R.drawable.check),
                                contentDescription = null,
                                modifier = Modifier.fillMaxSize(),
                                tint = Color.White
                            )
                        }
                    }
                }
                // The bar and counter appear only when the task has a total of steps.
                if (total > 0) {
                    Spacer(Modifier.height(8.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // For example, progress 3 with total 4 gives 0.75, so the fill covers
                        // three quarters of the track.
                        val progressFraction = if (total > 0) progress.toFloat() / total else 0f
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(10.dp)
                                .background(Colors.gray, RoundedCornerShape(4.dp))
                                .border(
                                    1.25.dp,
                                    if (isMissed) Color.Red else Color.Black,
                                    RoundedCornerShape(5.dp)
                                )
                        ) {
                            // The fill is a fraction of the track's width and turns red instead of
                            // green when the task is missed.
                            Box(
                                modifier = Modifier
                                    .fillMaxHeight()
                                    .fillMaxWidth(progressFraction)
                                    .background(
                                        if (isMissed) Colors.progressRed else Colors.progressGreen,
                                        RoundedCornerShape(4.dp)
                                    )
                                    .border(
                                        1.25.dp,
                                        if (isMissed) Color.Red else Color.Black,
                                        RoundedCornerShape(5.dp)
                                    )
                            )
                        }
                        Spacer(Modifier.width(8.dp))
                        // This shows the raw counts beside the bar, such as "3/4".
                        Text(
                            text = "$progress/$total",
                            maxLines = 1,
                            style = AppTypography.b1.copy(
                                color = if (isMissed) Color.Red else Color.Black
                            )
                        )
                    }
                }
            }
            Spacer(Modifier.height(8.dp))
        }
    }
    // This gap separates cards in a list and is left out in preview.
    if (!isPreview) {
        Spacer(Modifier.height(12.dp))
    }
}
