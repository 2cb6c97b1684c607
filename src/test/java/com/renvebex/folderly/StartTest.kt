/*
 * Drives MainActivity end to end through ActivityScenario under Robolectric. The empty compose
 * rule attaches to whatever Compose content the launched activity shows. The helpers wait up to 10
 * s for a text before clicking it. One test walks onboarding on an empty database, one seeds a
 * user first so the app opens on the tabs, and one launches with a view intent whose query asks
 * for tab 2.
 */
package com.renvebex.folderly

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.room.Room
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.renvebex.folderly.backend.database.AppDatabase
import com.renvebex.folderly.backend.models.User
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

// A phone-sized screen: on Robolectric's default 320x470dp the onboarding controls sit off-screen.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class StartTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Writes into the database file the app opens by this name, so it must run before launch for
     * the app to find the user.
     */
    private fun storeUser(name: String) = runBlocking {
        val db = Room.databaseBuilder(context, AppDatabase::class.java, "folderly_database").build()
        db.userDao().insert(User("u1", name, "", "2nd year", "MIT", Date(), "", "", Color.WHITE))
        db.close()
    }

    /**
     * Polls the semantics tree; waitUntil throws once 10 s pass with no node showing the text.
     */
    private fun waitFor(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun click(text: String) {
        waitFor(text)
        rule.onNodeWithText(text).performClick()
        // Lets recomposition settle, so the next lookup sees the screen the click led to.
        rule.waitForIdle()
    }

    @Test
    fun freshInstallWalksOnboardingCreatesTheCardAndLandsOnHome() {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        click("Get started")
        // The to-do, course, schedule and ID pages show their control after 3 s.
        listOf("Next", "Next", "Next", "Create my ID").forEach {
            // Moves the Compose clock 500 ms past the 3 s delay before each control is looked for.
            rule.mainClock.advanceTimeBy(3_500)
            click(it)
        }
        click("Next")
        // The fields are taken in composition order, and the test relies on that order being name,
        // school, then year level.
        val fields = rule.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("Ada Lovelace")
        fields[1].performTextInput("Analytical College")
        fields[2].performTextInput("1st year")
        // The date picker is a platform dialog outside the Compose tree, so the next line confirms
        // it through ShadowDialog and keeps its preset date.
        click("Select Birthday")
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        click("Create ID")
        // The welcome message opens over the tabs; leaving it (as its Done does) shows Home.
        waitFor("Tap me")
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitFor("Hello, Ada Lovelace")
    }

    @Test
    fun withAUserTheAppOpensOnTheTabsAndTheBarSwitchesThem() {
        storeUser("Grace Hopper")
        ActivityScenario.launch(MainActivity::class.java)
        waitFor("Hello, Grace Hopper")
        click("Schedule")
        waitFor("Class Schedule")
        click("Courses")
        // The bar's label is one "Courses" text, so a second node with that text shows the Courses
        // page is up.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Courses").fetchSemanticsNodes().size == 2 }
    }

    @Test
    fun theScheduleWidgetLinkOpensTheScheduleTab() {
        storeUser("Grace Hopper")
        // Index 2 is SchedulePage in KeepAliveContent's map, hence the wait for its title.
        ActivityScenario.launch<MainActivity>(
            Intent(Intent.ACTION_VIEW, Uri.parse("myapp://decider?tabIndex=2"), context, MainActivity::class.java)
        )
        waitFor("Class Schedule")
    }
}
