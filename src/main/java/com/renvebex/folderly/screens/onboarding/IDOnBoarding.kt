/*
 * Renders an onboarding screen for a personalized ID card: a title with a scribble animation, a
 * Lottie illustration and a short description, followed three seconds later by a bottom section
 * that slides up into view. IDOnBoarding reads the window size class to choose the tablet padding
 * and the illustration size. A LaunchedEffect flips a remembered flag after the delay, and
 * AnimatedVisibility reads that flag to reveal IDOnBoardingContent, passing it the caller's
 * NavController.
 */
package com.renvebex.folderly.screens.onboarding

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import com.renvebex.folderly.ui.theme.Spaces
import kotlinx.coroutines.delay
import unnamed.AppTypography
import unnamed.ScribbleLottieAnimation

/**
 * The windowSizeClass parameter defaults to the current window's adaptive info, so callers or
 * tests can pass a fixed size class to force a particular layout.
 */
@Composable
fun IDOnBoarding(
    modifier: Modifier = Modifier,
    navController: NavController,
    windowSizeClass: WindowSizeClass = currentWindowAdaptiveInfo().windowSizeClass
) {
    // The flag is wrapped in remember so its value survives recomposition; without it, each
    // recomposition would reset the flag to false and hide the bottom section again.
    var showButton = remember { mutableStateOf(false) }
    // This is the screen width minus 300dp. For example, a 700dp wide screen gives 400dp, which
    // becomes both the width and the height of the illustration in tablet portrait.
    val screenWidth = LocalConfiguration.current.screenWidthDp.dp - 150.dp - 150.dp
    // This requires both a MEDIUM width and an EXPANDED height. Only this case switches the
    // illustration from the fixed 400x250dp box to the square derived from screen width.
    val isTabletPortrait =
        windowSizeClass.windowWidthSizeClass == WindowWidthSizeClass.MEDIUM && windowSizeClass.windowHeightSizeClass == WindowHeightSizeClass.EXPANDED
    // Wider than isTabletPortrait: any height qualifies. It only controls the extra top padding.
    val isTablet =
        windowSizeClass.windowWidthSizeClass == WindowWidthSizeClass.MEDIUM || windowSizeClass.windowWidthSizeClass == WindowWidthSizeClass.EXPANDED

    // With a Unit key, the effect runs once when the screen enters composition. If the screen
    // leaves before three seconds pass, the coroutine is cancelled and the flag stays false.
    LaunchedEffect(Unit) {
        delay(3000)
        showButton.value = true
    }

    // The Scaffold's content padding is applied first, so the gradient starts inside the insets
    // the Scaffold reports.
    Scaffold {
        // The gradient runs from near-white at the top to the theme blue at the bottom. The 16dp
        // padding comes after the background, so the gradient still reaches the edges while the
        // content is inset on every side except the bottom.
        Column(
            modifier = Modifier
                .padding(it)
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color(0xFFFEFEFE),
                            Colors.blue
                        )
                    )
                )
                .padding(start = 16.dp, top = 16.dp, end = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // SpaceBetween relies on fillMaxSize. Together they keep the text block at the top and
            // push the delayed section to the bottom once it appears.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = if (isTablet) 50.dp else 0.dp),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(text = "Personalized", style = AppTypography.dp31)
                        Text(text = "ID Card ", style = AppTypography.dp31)
                        ScribbleLottieAnimation(250)

                    }
                    Spacer(modifier = Modifier.height(Spaces.spaceHeight))

                    // The Box and the LottieViewer get identical sizes, so the animation fills its
                    // container exactly in both layouts.
                    Box(
                        modifier = Modifier
                            .width(if (isTabletPortrait) screenWidth else 400.dp)
                            .height(if (isTabletPortrait) screenWidth else 250.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        LottieViewer(
                            modifier = Modifier
                                .width(if (isTabletPortrait) screenWidth else 400.dp)
                                .height(if (isTabletPortrait) screenWidth else 250.dp),
                            "lotties/onboarding/idfinal.lottie"
                        )
                    }
                    Spacer(modifier = Modifier.height(Spaces.spaceHeight))
                    // The 400dp maximum width matches the non-tablet illustration width, which
                    // keeps the paragraph from stretching across wide screens.
                    Text(

                        text = "Be part of the organized club and create a personalized ID card that resonates your academic journey!",
                        modifier = Modifier.widthIn(
                            max = 400.dp
                        ),
                        color = Colors.textGray,
                        textAlign = TextAlign.Center,
                        style = AppTypography.h1
                    )
                }

                // The entry animation lasts 300ms. Before it starts, the section is not shown, so
                // the column holds only the upper block.
                AnimatedVisibility(
                    visible = showButton.value,
                    enter = slideInVertically(
                        animationSpec = tween(
                            300,
                            easing = FastOutSlowInEasing
                        ),
                        // Slides in from below its final position
                        initialOffsetY = { fullHeight -> fullHeight }
                    ),
                ) {
                    IDOnBoardingContent(
                        navController = navController
                    )
                }

            }

        }
    }
}

/**
 * The preview builds a throwaway NavController. The window size class comes from the preview
 * environment's default.
 */
@Preview
@Composable
private fun Prev() {
    IDOnBoarding(
        navController = rememberNavController(),

        )
}
