package com.renvebex.folderly.screens.onboarding

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import androidx.window.core.layout.WindowHeightSizeClass
import androidx.window.core.layout.WindowSizeClass
import androidx.window.core.layout.WindowWidthSizeClass
import com.renvebex.folderly.components.LottieViewer
import com.renvebex.folderly.ui.theme.Colors
import kotlinx.coroutines.delay
import unnamed.AppTypography
import unnamed.ScribbleLottieAnimation

/**
 * The windowSizeClass default is read from currentWindowAdaptiveInfo while composing, so callers
 * can pass their own value to force one of the layouts.
 */
@Composable
fun ToDoOnBoarding(
    modifier: Modifier = Modifier,
    navController: NavController,
    windowSizeClass: WindowSizeClass = currentWindowAdaptiveInfo().windowSizeClass
) {

    // The flag is held with remember rather than rememberSaveable, so a recreation that rebuilds
    // the composition resets it to false and the three-second wait starts over.
    val showButton = remember { mutableStateOf(false) }
    // Keyed on Unit, so it runs once per entry into composition and is not restarted by
    // recomposition. If the screen leaves before the delay ends, the coroutine is cancelled and
    // showButton stays false.
    LaunchedEffect(key1 = Unit) {
        delay(3000)
        // Writing the state triggers recomposition, and AnimatedVisibility then sees visible
        // become true and runs its enter slide.
        showButton.value = true
    }

    // This is the configuration's screen width minus 300dp, and it is only used when
    // tabletPortrait holds. A medium width class spans 600dp up to 840dp, so the result falls
    // between 300dp and 540dp; a 700dp-wide screen, for example, gives a 400dp square.
    val screenWidth = (LocalConfiguration.current.screenWidthDp.dp - 300.dp)
    // Used only to add 50dp of top padding to the header column. The illustration size depends on
    // tabletPortrait instead.
    val tabletLayout = (windowSizeClass.windowWidthSizeClass == WindowWidthSizeClass.MEDIUM ||
            windowSizeClass.windowWidthSizeClass == WindowWidthSizeClass.EXPANDED)

    // This requires exactly MEDIUM width, so a tall window with EXPANDED width still gets the
    // fixed 400x250dp illustration.
    val tabletPortrait = (windowSizeClass.windowWidthSizeClass == WindowWidthSizeClass.MEDIUM &&
            windowSizeClass.windowHeightSizeClass == WindowHeightSizeClass.EXPANDED)

    // The Scaffold insets are applied before the background, so the gradient fills only the padded
    // area.
    Scaffold { paddingValues ->

        Column(
            // Main page gradient
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(listOf(Color(0xFFFEFEFE), Colors.pink))
                )
                .padding(start = 16.dp, top = 16.dp, end = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // Column holding Header and Image
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(
                        top = if (tabletLayout) {
                            50.dp
                        } else {
                            0.dp
                        }
                    ),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                // Header and Image
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(
                            text = "Intuitive", style = AppTypography.dp31
                        )
                        Text(
                            text = "To-do List \uD83D\uDD8A\uFE0F",
                            style = AppTypography.dp31
                        )

                        ScribbleLottieAnimation(250)
                    }
                    Spacer(modifier = Modifier.height(40.dp))

                    // Image
                    Box(
                        modifier = Modifier
                            .width(
                                if (tabletPortrait) {
                                    screenWidth
                                } else {
                                    400.dp
                                }
                            )
                            .height(
                                if (tabletPortrait) {
                                    screenWidth
                                } else {
                                    250.dp
                                }
                            ),
                        contentAlignment = Alignment.Center
                    ) {

                        // The viewer gets the same width and height expressions as its enclosing
                        // Box. Change both together, or the animation will no longer match the
                        // space reserved for it.
                        LottieViewer(
                            modifier = Modifier
                                .width(
                                    if (tabletPortrait) {
                                        screenWidth
                                    } else {
                                        400.dp
                                    }
                                )
                                .height(
                                    if (tabletPortrait) {
                                        screenWidth
                                    } else {
                                        250.dp
                                    }
                                ),
                            path = "lotties/onboarding/Todo.lottie"
                        )
                    }

                    Spacer(modifier = Modifier.height(40.dp))

                    // Capping the width at 400dp keeps long lines readable on wide screens, while
                    // narrower screens still wrap the text to their own width.
                    Text(
                        modifier = Modifier.widthIn(
                            max = 400.dp
                        ),

                        text = "Stay organized and meet deadlines effortlessly with Folderly’s intuitive to-do list feature, ensuring you stay on course and accomplish your goals with ease.",
                        color = Colors.textGray,
                        textAlign = TextAlign.Center,
                        style = AppTypography.h1
                    )
                }



                // The content is absent until showButton turns true. Until then the header column is
                // the only child of the SpaceBetween column; after that this block sits at the
                // bottom.
                AnimatedVisibility(
                    visible = showButton.value,
                    enter = slideInVertically(
                        animationSpec = tween(300, easing = FastOutSlowInEasing),
                    ) { toDoOnBoardingSlideOffset }
                ) {

                    // Navigation away from onboarding is left to this composable, which receives
                    // the controller passed to the screen.
                    toDoOnBoardingContent(
                        navController = navController
                    )
                }



            }


        }
    }
}

/**
 * A 700x800dp device gives a MEDIUM width and a MEDIUM height (under 900dp). The preview therefore
 * shows tabletLayout padding but not the tabletPortrait square.
 */
@Preview(device = "width_dp = 700dp, height_dp = 800dp, dpi = 390")
@Composable
private fun Prev() {
    // No windowSizeClass is passed, so it comes from the preview device's window. The remembered
    // controller only satisfies the parameter.
    ToDoOnBoarding(navController = rememberNavController())
}
