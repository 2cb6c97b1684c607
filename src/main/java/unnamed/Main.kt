/*
 * Builds the app's tabbed main screen. MainContent keeps the selected tab index and a
 * navbar-hidden flag in saveable state, and places KeepAliveContent above CustomBottomNavigation.
 * It hands each child a setter: the bar writes the index, and CoursesPage writes the flag through
 * onNavbarHiddenChange. KeepAliveContent maps indices 0 to 3 to the four pages and wraps each in
 * AnimatedVisibility, so a tab switch animates the old page out and the new one in.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import com.renvebex.folderly.screens.course.CoursesPage
import com.renvebex.folderly.screens.home.HomePage
import com.renvebex.folderly.screens.schedule.SchedulePage
import com.renvebex.folderly.screens.settings.Settings

@Composable
fun MainContent(navController: NavController, userId: String?, initialTabIndex: Int = 0) {
    // Saved across recreation, so initialTabIndex only seeds the first composition; later changes
    // to it are ignored.
    var selectedTab by rememberSaveable { mutableStateOf(initialTabIndex) }
    // Also saved, so a hidden bar stays hidden after recreation until CoursesPage reports false.
    var hideNavbar by rememberSaveable { mutableStateOf(false) }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Weight gives the content whatever height the navbar leaves, which keeps the navbar
        // pinned to the bottom.
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.TopStart
        ) {
            // The callback writes MainContent's own state, so a change recomposes this Column and
            // adds or drops the bar below.
            KeepAliveContent(selectedTab, navController, userId) { hideNavbar = it }
        }
        // Only CoursesPage can set this, through the callback passed down.
        if (!hideNavbar) {
            // The bar gets the current index and a setter for it; a tap changes selectedTab, which
            // KeepAliveContent reads to choose the visible page.
            CustomBottomNavigation(
                selectedTab,
                { selectedTab = it }
            )
        }
    }
}

/**
 * A null userId reaches CoursesPage and SchedulePage as an empty string through orEmpty.
 */
@Composable
fun KeepAliveContent(
    selectedTab: Int,
    navController: NavController,
    userId: String?,
    onNavbarHiddenChange: (Boolean) -> Unit
) {
    // Every tab stays composed; only the selected one is visible.
    val tabContents = remember(navController, userId, onNavbarHiddenChange) {
        // Keyed on all that the lambdas capture, so none of them keeps a stale value.
        mapOf<Int, @Composable () -> Unit>(
            0 to { HomePage(navController) },
            1 to { CoursesPage(navController, userId.orEmpty(), onNavbarHiddenChange = onNavbarHiddenChange) },
            2 to { SchedulePage(navController, userId.orEmpty()) },
            3 to { Settings(navController) }
        )
    }

    // All entries share one full-size Box, so during a switch the leaving and entering pages
    // overlap at the top left.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // A selectedTab outside 0..3 matches no entry and shows an empty area.
        tabContents.forEach { (index, content) ->
            AnimatedVisibility(
                visible = selectedTab == index,
                modifier = Modifier.fillMaxSize()
            ) {
                content()
            }
        }
    }
}
