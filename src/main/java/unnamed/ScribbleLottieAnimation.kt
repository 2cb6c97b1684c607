/*
 * Plays a Lottie animation read from an app asset, stretched into a box distance dp wide and 20 dp
 * high.
 */
package unnamed

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition

// The scribble drawn once under an onboarding heading, distance dp wide.
@Composable
fun ScribbleLottieAnimation(distance: Int) {
    // The composition loads asynchronously and is null until parsed, so nothing is drawn before
    // that.
    val composition by rememberLottieComposition(LottieCompositionSpec.Asset("lotties/scribble.lottie"))
    // FillBounds ignores the aspect ratio: a distance of 200 gives a 200 by 20 dp drawing.
    LottieAnimation(
        composition = composition,
        contentScale = ContentScale.FillBounds,
        modifier = Modifier
            .width(distance.dp)
            .height(20.dp)
    )
}
