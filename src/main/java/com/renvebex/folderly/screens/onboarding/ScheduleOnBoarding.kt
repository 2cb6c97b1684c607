/*
 * Builds the onboarding screen for the scheduling feature: a title with a scribble animation, a
 * Lottie illustration and a centred description, all over a vertical gradient from near-white to
 * pink. A coroutine starts on first composition and sets a remembered flag after three seconds.
 * That flag drives an AnimatedVisibility that slides the navigation button up from the bottom.
 * Window size classes set the extra tablet top padding and decide whether the illustration scales
 * with the screen width.
 */
package com.renvebex.folderly.screens.onboarding

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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

@Composable
fun ScheduleOnBoarding(
    modifier: Modifier = Modifier,
    navController: NavController,
    windowSizeClass: WindowSizeClass = currentWindowAdaptiveInfo().windowSizeClass
) {


    // Starts false and is set only by the effect below, so the button stays hidden for the first
    // three seconds. No code here sets it back to false.
    var showButton by remember { mutableStateOf(false) }
    val configuration = LocalConfiguration.current
    // Illustration size on portrait tablets is the screen width minus 300 dp. For example, an 800
    // dp wide screen gives 500 dp. This value is used for both width and height, so the area is
    // square.
    val screenWidth = configuration.screenWidthDp.dp - 300.dp


    // Medium or expanded width counts as a tablet and compact does not. This flag only adds 50 dp
    // of top padding.
    val isTablet = windowSizeClass.windowWidthSizeClass == WindowWidthSizeClass.MEDIUM ||
            windowSizeClass.windowWidthSizeClass == WindowWidthSizeClass.EXPANDED
    // Both conditions must hold, medium width and expanded height. An expanded-width tablet in
    // landscape gets the fixed 400 by 250 dp illustration instead.
    val isTabletPortrait = windowSizeClass.windowWidthSizeClass == WindowWidthSizeClass.MEDIUM && windowSizeClass.windowHeightSizeClass == WindowHeightSizeClass.EXPANDED

    // Reveal the button after a short delay
    LaunchedEffect(Unit) {
        // Keyed on Unit, this runs once each time the screen enters composition. If the screen
        // leaves composition first, the coroutine is cancelled during the delay and the flag is
        // never set.
        delay(3000)
        showButton = true
    }
    Scaffold() { innerPadding ->
        Column(
            Modifier
                .padding(innerPadding)
                .fillMaxSize()
                .background(brush = Brush.verticalGradient(listOf(Color(0xFFFEFEFE), Colors.pink)))
                .padding(start = 16.dp, end = 16.dp, top = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // SpaceBetween across the full height keeps the text and illustration group at the top
            // and the button at the bottom.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = if (isTablet) 50.dp else 0.dp),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Column(
                        modifier = Modifier,
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {


                        Text(
                            text = "Smart",
                            style = AppTypography.dp31,
                        )

                        Text(
                            text = "Schedules" + " \uD83D\uDD59",
                            style = AppTypography.dp31,
                            )

                        ScribbleLottieAnimation(250)
                    }

                    Spacer(modifier = Modifier.height(Spaces.spaceHeight))

                    // The box and the LottieViewer get the same conditional size, so the animation
                    // fills the centred box.
                    Box(
                        modifier = Modifier.width(if(isTabletPortrait) screenWidth else 400.dp)
                            .height(if(isTabletPortrait) screenWidth else 250.dp),
                        contentAlignment = Alignment.Center
                    ) {

                        LottieViewer(modifier = Modifier.width(if(isTabletPortrait) screenWidth else 400.dp)
                            .height(if(isTabletPortrait) screenWidth else 250.dp), path = "lotties/onboarding/schedule2.lottie")

                    }

                    Spacer(modifier = Modifier.height(Spaces.spaceHeight))
                    // widthIn caps the paragraph at 400 dp, so on wide screens the lines stay
                    // short and centred under the illustration.
                    Text(
                        text = "Stay on track of your academic commitments with Folderly’s schedule maker. Use Folderly’s iPod widget to stay updated on which classes are ongoing",
                        modifier = Modifier.widthIn(max = 400.dp),
                        color = Colors.textGray,
                        textAlign = TextAlign.Center,
                        style = AppTypography.h1
                    )
                }

                // The button starts one full height of its own below its final position and slides
                // in over 300 ms. No exit transition is given, and showButton never returns to
                // false here.
                AnimatedVisibility(
                    visible = showButton,
                    enter = slideInVertically(
                        initialOffsetY = { fullHeight -> fullHeight },
                        animationSpec = tween(durationMillis = 300, easing = FastOutSlowInEasing)
                    ),

                    ) {
                    // The NavController is passed to scheduleButton, where any navigation away
                    // from this screen takes place.
                    scheduleButton(navController)
                }

            }
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun Prev() {
    // The preview supplies a fresh NavController and leaves the window size class to its default
    // from currentWindowAdaptiveInfo.
    ScheduleOnBoarding(navController = rememberNavController())
}
