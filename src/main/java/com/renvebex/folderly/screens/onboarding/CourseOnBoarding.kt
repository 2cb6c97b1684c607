/*
 * Shows one onboarding page about course folders: a heading, an animation, a description and a
 * navigation button that slides in after a delay. The window size class decides the top padding
 * and whether the animation area grows with the screen width. It defaults to the current adaptive
 * info. A coroutine started once sets a local flag three seconds after first composition, and
 * AnimatedVisibility reacts to that flag. The NavController is only passed on to NextButton.
 */
package com.renvebex.folderly.screens.onboarding

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.Spacer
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

import kotlinx.coroutines.delay

import unnamed.AppTypography
import unnamed.ScribbleLottieAnimation

@Composable
fun CourseOnBoarding(
    modifier: Modifier = Modifier,
    navController: NavController,
    windowSizeClass: WindowSizeClass = currentWindowAdaptiveInfo().windowSizeClass
) {
    // Remembering the flag keeps it across recompositions. It starts false, so the button is
    // hidden when the page first appears.
    var showButton by remember { mutableStateOf(false) }
    // Keyed on Unit, this effect starts once when the screen enters composition. It is cancelled
    // if the screen leaves before the delay ends, and then the flag is never set.
    LaunchedEffect(Unit) {
        delay(3000L)
        showButton = true
    }
    val configuration = LocalConfiguration.current
    // The exact width in dp comes from the current Configuration, because the size class alone
    // gives only a range.
    val screenWidthDp = configuration.screenWidthDp
    // This size is only used when isTabletPortrait is true, which needs MEDIUM width (600–840 dp).
    // So the result is 300–540 dp, for example 700 dp − 300 dp = 400 dp. It never goes negative
    // there.
    val screenWidth = screenWidthDp.dp - 300.dp
    // True for MEDIUM or EXPANDED width, meaning any width from 600 dp up. Its only effect is 50
    // dp of extra top padding.
    val isTablet =
        windowSizeClass.windowWidthSizeClass == WindowWidthSizeClass.MEDIUM ||
                windowSizeClass.windowWidthSizeClass == WindowWidthSizeClass.EXPANDED
    // Both MEDIUM width and EXPANDED height are needed. An EXPANDED-width screen therefore keeps
    // the fixed 400 by 250 dp animation size.
    val isTabletPortrait =
        windowSizeClass.windowWidthSizeClass == WindowWidthSizeClass.MEDIUM && windowSizeClass.windowHeightSizeClass == WindowHeightSizeClass.EXPANDED

    Scaffold {


        // Scaffold padding is applied before the gradient, so the gradient stays inside the
        // content area. The 16 dp padding after it covers the top and sides but not the bottom.
        Column(
            Modifier
                .padding(it)
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color(0xFFFEFEFE),
                            Color(0xFFFDFD97)
                        )
                    )
                )
                .padding(top = 16.dp, start = 16.dp, end = 16.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {

            // SpaceBetween spreads the spare height between the heading, animation box,
            // description and button, on top of the fixed 40 dp spacers.
            Column(
               modifier = Modifier.fillMaxSize().padding(top = if (isTablet) 50.dp else 0.dp),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                //heading
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {

                    Text(text = "Organize with", style = AppTypography.dp31)
                    Text(
                        text = "Course Folders \uD83D\uDCC1",
                        style = AppTypography.dp31
                    )

                    //scribble
                    ScribbleLottieAnimation(distance = 320)
                }
                Spacer(modifier = Modifier.height(40.dp))

                // In tablet portrait the box is a square of screenWidth, for example 400 by 400 dp
                // on a 700 dp screen. Otherwise it is 400 by 250 dp.
                Box(
                    modifier = Modifier
                        .width(if (isTabletPortrait) screenWidth else 400.dp)
                        .height(if (isTabletPortrait) screenWidth else 250.dp),
                    contentAlignment = Alignment.Center
                ) {

                    // The viewer repeats the box's size expressions so the animation fills the
                    // box, and both must change together.
                    LottieViewer(
                        modifier = Modifier
                            .width(if (isTabletPortrait) screenWidth else 400.dp)
                            .height(if (isTabletPortrait) screenWidth else 250.dp),
                        path = "lotties/onboarding/Courses.lottie"
                    )
                   }

                Spacer(modifier = Modifier.height(40.dp))

                // widthIn caps the centered description at 400 dp, so its lines stay short on wide
                // screens.
                Text(
                    text = "Effortlessly manage and access course-related files with Folderly\u2019s dedicated course files feature.",
                    style = AppTypography.h1,
                    color = Colors.textGray,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.widthIn(max = 400.dp)
                )

                // With initialOffsetY = { it }, the button starts one full height below its place
                // and rises over 300 ms. No exit is given, and here showButton is never set back
                // to false.
                AnimatedVisibility(
                    visible = showButton,
                    enter = slideInVertically(
                        animationSpec = tween(durationMillis = 300),
                        initialOffsetY = { it }  // Slide in from the bottom
                    )
                ) {
                    NextButton(navController)
                }
            }
        }
    }
}

@Preview
@Composable
private fun Prev() {
    // The preview passes a locally remembered NavController and uses the default window size
    // class.
    CourseOnBoarding(navController = rememberNavController())
}
