/*
 * Draws a folded letter that invites the user to the store. A gradient text sheet lies underneath,
 * and a pink flap on top tilts back around its top edge and flips open when tapped. Tapping the
 * flap toggles isOpen, which drives two animations: the flap's X rotation and the fade of the
 * flap's contents. The "Visit the store" sticker on the sheet pops the current back-stack entry
 * and then navigates to "store_screen". StickerText draws the layered outlined lettering used for
 * the name and the link, and the flap's title repeats the same layering inline at a larger size.
 */
package com.renvebex.folderly.screens.store

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import androidx.window.core.layout.WindowSizeClass
import androidx.window.core.layout.WindowWidthSizeClass
import com.renvebex.folderly.R
import com.renvebex.folderly.ui.theme.Colors
import unnamed.AppTypography

@Composable
fun StoreLetter(
    navController: NavController,
    name: String,
    windowSizeClass: WindowSizeClass = currentWindowAdaptiveInfo().windowSizeClass
) {
    // The MEDIUM and EXPANDED width classes count as tablet or larger. This flag limits both
    // layers to half the width and skips the 0.9 shrink that compact screens get.
    val isTabletOrLarger =
        windowSizeClass.windowWidthSizeClass == WindowWidthSizeClass.MEDIUM ||
        windowSizeClass.windowWidthSizeClass == WindowWidthSizeClass.EXPANDED
    // isOpen is remembered local state, so the letter starts closed each time it enters
    // composition. Only the flap's click changes it.
    var isOpen by remember { mutableStateOf(false) }
    // When closed, the flap rests tilted 30 degrees about its top edge. When open, it turns to 180
    // degrees and swings up and over so the sheet below shows. The change in either direction
    // takes 500 ms.
    val imageRotation by animateFloatAsState(
        targetValue = if (isOpen) 180f else 30f,
        animationSpec = tween(500)
    )

    // Uses the default spec. The flap's contents fade to 0 while it is open, so its title and logo
    // are not seen flipped on its back face.
    val contentAlpha by animateFloatAsState(
        targetValue = if (isOpen) 0f else 1f
    )

    val halfScreenWidth = LocalConfiguration.current.screenWidthDp.dp / 2

    // Both children have the same size and are centred here. The flap is drawn second, so it
    // covers the sheet until it rotates away. On compact screens the whole letter is scaled to
    // 0.9.
    Box(
        modifier = Modifier
            .scale(if (isTabletOrLarger) 1f else 0.9f),
        contentAlignment = Alignment.Center
    ) {
        // Base (text section)
        Column(
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .fillMaxWidth(if (isTabletOrLarger) 0.50f else 1f)
                .height(250.dp)
                .background(
                    brush = Brush.verticalGradient(
                        listOf(
                            Colors.blue,
                            Colors.blueBox
                        )
                    )
                )
                .padding( 16.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Text(text = "Dear", style = AppTypography.h1.copy(fontSize = 10.sp))
                Spacer(Modifier.width(8.dp))
                // The recipient's name is drawn as a yellow sticker tilted -2 degrees.
                StickerText(name, -2f, Colors.yellow, Modifier)
            }
            HorizontalDivider(thickness = 1.dp, color = Colors.blueBox)
            Text(
                "The Folderly Store is finally here! From the very beginning, we’ve been dedicated to keeping Folderly ad-free and respecting your privacy by never tracking or selling your data like many other apps do. " +
                        "To help sustain development and continue improving the app, we warmly invite you to consider upgrading to Folderly+, where you’ll unlock exclusive features designed to enhance your experience. " +
                        "If that’s not an option for you, that’s completely okay—we’re more than grateful to have you here. Thank you for being part of our journey! ♡⸜(˃ ᵕ ˂ )⸝",
                modifier = Modifier,
                style = AppTypography.h1.copy(fontSize = 10.sp)
            )
            HorizontalDivider(thickness = 1.dp, color = Colors.blueBox)
            // The Box fills the width and aligns to CenterEnd, which pushes the link to the right
            // edge of the sheet.
            Box(contentAlignment = Alignment.CenterEnd, modifier = Modifier.fillMaxWidth()) {
                // A remembered interaction source is paired with a null indication, so the link
                // reacts to clicks without a ripple.
                val clickInteractionSource = remember { MutableInteractionSource() }
                // The current entry is popped before navigating. This way the store screen takes
                // the letter's place on the back stack instead of being pushed on top of it.
                StickerText(
                    "Visit the store ⮕", 0f, Colors.pink,
                    Modifier.clickable(clickInteractionSource, null, onClick = {
                    navController.popBackStack()
                    navController.navigate("store_screen")
                }))
            }
        }
        // Top half (flap that folds open)
        Box(
            modifier = Modifier
                .fillMaxWidth(if (isTabletOrLarger) 0.50f else 1f)
                .height(250.dp)
                .graphicsLayer(
                    rotationX = imageRotation,
                    cameraDistance = 50f,
                    transformOrigin = TransformOrigin(0.5f, 0f)
                )
                .clickable { isOpen = !isOpen }
                .border(1.25.dp, Colors.pink)
                .background(
                    brush = Brush.verticalGradient(
                        listOf(
                            Colors.pink,
                            Colors.pink2
                        )
                    )
                )
                .padding(20.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // Alpha is applied only to this column, so the flap's border and gradient stay fully
            // visible while its text and logo fade.
            Column(verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier
                    .alpha(contentAlpha)) {

                // The outline widths shrink in drawing order. Strokes are centred on the glyph
                // edge, so white reaches 6.25dp past the edge and blue reaches 6dp. That leaves a
                // 0.25dp white rim outside the blue band, with black inside it.
                val blackStrokeWidth = 6.dp
                val blueStrokeWidth = 12.dp
                val whiteStrokeWidth = 12.5.dp

                // Stroke takes pixels, so each width is converted with the current density. For
                // example, at density 2.0, 6.dp becomes 12px.
                val blackStrokeWidthPx = LocalDensity.current.run { blackStrokeWidth.toPx() }
                val blueStrokeWidthPx = LocalDensity.current.run { blueStrokeWidth.toPx() }
                val whiteStrokeWidthPx = LocalDensity.current.run { whiteStrokeWidth.toPx() }

                // All four Texts share TopStart in one Box, so they overlap exactly. Each later
                // layer paints over the earlier ones.
                Box(contentAlignment = Alignment.TopStart) {
                    Text(
                        text = "Folderly Mail!",
                        style = AppTypography.fs1.copy(drawStyle = Stroke(whiteStrokeWidthPx, join = StrokeJoin.Round)),
                        color = Color.White
                    )

                    Text(
                        text = "Folderly Mail!",
                        style = AppTypography.fs1.copy(drawStyle = Stroke(blueStrokeWidthPx, join = StrokeJoin.Round)),
                        color = Colors.blue
                    )

                    Text(
                        text = "Folderly Mail!",
                        style = AppTypography.fs1.copy(drawStyle = Stroke(blackStrokeWidthPx, join = StrokeJoin.Round)),
                        color = Color.Black
                    )

                    // The unstroked yellow fill is drawn last so it sits on top of all three
                    // outlines.
                    Text(
                        text = "Folderly Mail!",
                        style = AppTypography.fs1,
                        color = Colors.yellow
                    )
                }

                Spacer(Modifier.height(16.dp))
                // The background comes before the padding, so the yellow covers the padded area.
                // The -2 degree tilt rotates the label together with its background.
                Text("Hello, Folderly Store (∩˃o˂∩)",  modifier = Modifier
                    .graphicsLayer(rotationZ = -2f)
                    .background(Colors.yellow)
                    .padding(horizontal = 15.dp, vertical = 5.dp)
                    .border(0.2.dp, color = Colors.yellow),
                    style = AppTypography.h1)
                // The weighted spacer takes the column's leftover height, which pushes the logo
                // row to the bottom of the 250dp flap.
                Spacer(Modifier.weight(1f))
                Box(contentAlignment = Alignment.CenterEnd, modifier = Modifier.fillMaxWidth()) {
                    // The logo is a 50dp sticker, tilted 4 degrees and held at the right edge by
                    // CenterEnd.
                    Image(
                        painter = painterResource(R.drawable.logosticker),
                        contentDescription = "Logo",
                        modifier = Modifier
                            .size(50.dp)
                            .graphicsLayer(rotationZ = 4f)
                    )
                }
            }
        }
    }
}

/**
 * Draws text as a sticker at 16sp using four stacked layers: a white, blue and black outline, then
 * a fill in the given color. The rotation is appended after the caller's modifier, so a clickable
 * passed in is applied before the tilt.
 */
@Composable
fun StickerText(text: String, rotation: Float, color: Color, modifier: Modifier) {
    // These are smaller outlines for the 16sp size. White reaches 3.25dp past the glyph edge and
    // blue reaches 3dp, which again leaves a 0.25dp white rim.
    val blackStrokeWidth = 2.5.dp
    val blueStrokeWidth = 6.dp
    val whiteStrokeWidth = 6.5.dp

    val blackStrokeWidthPx = LocalDensity.current.run { blackStrokeWidth.toPx() }
    val blueStrokeWidthPx = LocalDensity.current.run { blueStrokeWidth.toPx() }
    val whiteStrokeWidthPx = LocalDensity.current.run { whiteStrokeWidth.toPx() }

    // rotationZ is in degrees and turns the layer about its centre. The default transform origin
    // is the middle.
    Box(modifier = modifier
        .graphicsLayer(rotationZ = rotation), contentAlignment = Alignment.TopStart) {
        Text(text, style = AppTypography.fs1.copy(fontSize = 16.sp, drawStyle = Stroke(whiteStrokeWidthPx, join = StrokeJoin.Round)),
            color = Color.White)
        Text(text,
            style = AppTypography.fs1.copy(fontSize = 16.sp, drawStyle = Stroke(blueStrokeWidthPx, join = StrokeJoin.Round)), color = Colors.blue)
        Text(text,
            style = AppTypography.fs1.copy(drawStyle = Stroke(blackStrokeWidthPx, join = StrokeJoin.Round), fontSize = 16.sp), color = Color.Black)
        // The fill uses the caller's color and comes last, so it covers the inner part of every
        // outline.
        Text(text, color = color,
             style = AppTypography.fs1.copy(fontSize = 16.sp))
    }
}
