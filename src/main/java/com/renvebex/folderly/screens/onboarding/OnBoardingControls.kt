/*
 * Continue buttons for the onboarding pages, each a full-width button that moves to the next
 * route. The first-run chain runs to-do, course, schedule, then ID card. The schedule page's
 * button looks for a TutorialScreen entry on the back stack: inside the tutorial it closes it,
 * otherwise it goes on to the ID card pages.
 */
package com.renvebex.folderly.screens.onboarding

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.renvebex.folderly.components.ButtonVersion
import com.renvebex.folderly.components.FolderlyButtons

/**
 * How far below its place, in pixels, the to-do page's continue control starts its slide.
 */
val toDoOnBoardingSlideOffset: Int = 300

// First run: to-do → course → schedule → ID card pages. The tutorial shows the first three pages
// from TutorialScreen and returns to where it was opened.

@Composable
fun toDoOnBoardingContent(navController: NavController) {
    OnBoardingButton("Next") { navController.navigate("CourseOnBoarding") }
}

@Composable
fun NextButton(navController: NavController) {
    OnBoardingButton("Next") { navController.navigate("ScheduleOnboarding") }
}

@Composable
fun scheduleButton(navController: NavController) {
    // getBackStackEntry throws when no entry has that route, so a successful runCatching means the
    // tutorial is open. The label and the action are both chosen from this one check.
    val inTutorial = runCatching { navController.getBackStackEntry("TutorialScreen") }.isSuccess
    OnBoardingButton(if (inTutorial) "Done" else "Next") {
        if (inTutorial) {
            // inclusive pops the TutorialScreen entry too, along with the pages above it,
            // returning to whatever screen opened the tutorial.
            navController.popBackStack("TutorialScreen", inclusive = true)
        } else {
            navController.navigate("IDOnBoarding")
        }
    }
}

@Composable
fun IDOnBoardingContent(navController: NavController) {
    OnBoardingButton("Create my ID") { navController.navigate("IdCreationPage1") }
}

@Composable
internal fun OnBoardingButton(text: String, onClick: () -> Unit) {
    FolderlyButtons(
        text = text,
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 16.dp),
        version = ButtonVersion.F1
    )
}
