/*
 * Wraps Lottie's Compose API to load a composition from the app assets and show it on repeat at
 * the size the caller's modifier gives.
 */
package com.renvebex.folderly.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition

// Plays the animation at path (relative to the assets) in a loop.
@Composable
fun LottieViewer(modifier: Modifier = Modifier, path: String) {
    // The composition loads asynchronously and is null until the asset has been parsed, so nothing
    // is drawn at first.
    val composition by rememberLottieComposition(LottieCompositionSpec.Asset(path))
    LottieAnimation(
        composition = composition,
        iterations = LottieConstants.IterateForever,
        modifier = modifier
    )
}
