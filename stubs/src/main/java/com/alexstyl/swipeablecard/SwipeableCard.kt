// Stand-in for com.alexstyl:swipeablecard (com.alexstyl.swipeablecard), which is not served here.
// Written from this project's calls only (FlashCardsActivity): rememberSwipeableCardState(), the
// state's offset (read as offset.value.x) and swipe(Direction), Modifier.swipableCard(state, onSwiped)
// and Direction.Left/Right. Dragging moves and tilts the card; let go past a quarter of the screen
// width and it flies off that side and onSwiped reports the side, otherwise it springs back.
// swipe() only flies the card off: the caller that asks for it updates its own list.
package com.alexstyl.swipeablecard

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.VectorConverter
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import kotlin.math.abs

@RequiresOptIn(level = RequiresOptIn.Level.WARNING)
annotation class ExperimentalSwipeableCardApi

/**
 * This stub has only Left and Right, unlike the library's Direction, which also has Up and Down.
 */
enum class Direction { Left, Right }

class SwipeableCardState internal constructor(internal val maxWidth: Float) {

    val offset = Animatable(Offset.Zero, Offset.VectorConverter)

    suspend fun swipe(direction: Direction) {
        val x = if (direction == Direction.Right) maxWidth * 1.5f else -maxWidth * 1.5f
        offset.animateTo(Offset(x, offset.value.y))
    }
}

@Composable
fun rememberSwipeableCardState(): SwipeableCardState {
    val width = with(LocalDensity.current) { LocalConfiguration.current.screenWidthDp.dp.toPx() }
    return remember { SwipeableCardState(width) }
}

@ExperimentalSwipeableCardApi
fun Modifier.swipableCard(state: SwipeableCardState, onSwiped: (Direction) -> Unit): Modifier = composed {
    val scope = rememberCoroutineScope()
    val currentOnSwiped by rememberUpdatedState(onSwiped)
    pointerInput(state) {
        detectDragGestures(
            onDragEnd = {
                scope.launch {
                    val x = state.offset.value.x
                    if (abs(x) > state.maxWidth / 4) {
                        val direction = if (x > 0) Direction.Right else Direction.Left
                        state.swipe(direction)
                        currentOnSwiped(direction)
                    } else {
                        state.offset.animateTo(Offset.Zero)
                    }
                }
            },
            onDragCancel = { scope.launch { state.offset.animateTo(Offset.Zero) } }
        ) { change, dragAmount ->
            change.consume()
            scope.launch { state.offset.snapTo(state.offset.value + dragAmount) }
        }
    }.graphicsLayer {
        translationX = state.offset.value.x
        translationY = state.offset.value.y
        rotationZ = state.offset.value.x / 60f
    }
}
