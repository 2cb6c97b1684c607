/*
 * Walks the three onboarding pages and checks that Done returns to where the tutorial was opened.
 * MainActivity's content is replaced with a small NavHost that holds only the tutorial routes,
 * with home as its start. The test navigates to the tutorial, then presses each page's button in
 * order.
 */
package com.renvebex.folderly.screens.onboarding

import androidx.compose.material3.Text
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ActivityScenario
import com.renvebex.folderly.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class TutorialTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun theTutorialShowsTheToDoCourseAndSchedulePagesThenReturns() {
        // Assigned inside composition; it is read only after runOnIdle, once the content has been
        // composed.
        lateinit var nav: NavHostController
        ActivityScenario.launch(MainActivity::class.java).onActivity { it.setContent {
            nav = rememberNavController()
            NavHost(nav, "home") {
                composable("home") { Text("home") }
                // The route names must match the ones the tutorial screens navigate to, or their
                // Next buttons would fail.
                composable("TutorialScreen") { TutorialScreen(nav) }
                composable("CourseOnBoarding") { CourseOnBoarding(navController = nav) }
                composable("ScheduleOnboarding") { ScheduleOnBoarding(navController = nav) }
            }
        } }
        // Navigating inside runOnIdle makes sure nav has been set by the first composition.
        rule.runOnIdle { nav.navigate("TutorialScreen") }
        listOf("Next", "Next", "Done").forEach {
            // The virtual clock moves 3.5 s before each click, so the page's button is pressed
            // only after that time has passed.
            rule.mainClock.advanceTimeBy(3_500)
            rule.onNodeWithText(it).performClick()
            rule.waitForIdle()
        }
        // After Done, the back stack has returned to home.
        assertEquals("home", nav.currentDestination?.route)
    }
}
