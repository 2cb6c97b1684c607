/*
 * Robolectric UI tests for the premium store and the screens it gates, driving real purchase
 * handling without a Play connection. Completed purchases are injected by calling the
 * BillingManager's purchase callback directly. Results are then checked in two places: the feature
 * flags in AppPreferences, and the "Purchased" labels and receipt on screen. The colour-picker
 * tests host ColorPickerPremium in a two-route NavHost, so a locked feature shows up as navigation
 * to "store_screen". The store tests use the same BillingManager instance that the screen
 * observes.
 */
package com.renvebex.folderly.screens.store

import android.app.Application
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.renvebex.folderly.AppPreferences
import com.renvebex.folderly.premium.components.ColorPickerPremium
import com.renvebex.folderly.premium.subscription.BillingManager
import com.renvebex.folderly.ui.theme.Colors
import com.renvebex.folderly.viewmodel.FeatureViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StoreTest {
    /**
     * Not annotated as a rule itself: it only runs inside the chain below, so the activity
     * registration always precedes it.
     */
    private val rule = createComposeRule()

    // Library manifests are not merged here, so the host activity of createComposeRule is
    // registered by hand before the rule starts it.
    @get:Rule val chain: RuleChain = RuleChain.outerRule { base, _ ->
        shadowOf(ApplicationProvider.getApplicationContext<Context>().packageManager)
            .addOrUpdateActivity(ActivityInfo().apply { name = ComponentActivity::class.java.name; packageName = "com.renvebex.folderly" })
        // The registration runs while the chain is applied, before the compose rule's statement
        // starts its activity, and the statement is passed on unchanged.
        base
    }.around(rule)
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Reads the same feature flags that a completed purchase turns on, so tests can assert unlocks
     * without going through the UI.
     */
    private val prefs = AppPreferences(context)
    /**
     * The three product ids the store sells; a lifetime purchase is expected to enable all of
     * them.
     */
    private val ids = listOf("feature_lifetime", "feature_subtodo", "feature_colorpicker")

    /**
     * Builds a fresh BillingManager and view model for each test and shows StoreScreen with them.
     * It returns the manager so complete() can feed purchases into the instance the screen
     * actually watches.
     */
    private fun openStore(): BillingManager {
        val billing = BillingManager(context)
        val model = FeatureViewModel(billing)
        rule.setContent { StoreScreen(rememberNavController(), model) }
        return billing
    }

    // What Play hands over when a purchase completes (purchaseState 0 = purchased).
    private fun complete(billing: BillingManager, id: String) = rule.runOnIdle {
        // Called on the UI thread via runOnIdle, as a real billing callback would arrive. It
        // passes an OK result with a single purchase built from raw JSON and an empty signature.
        billing.onPurchasesUpdated(
            BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
            listOf(Purchase("""{"productId":"$id","purchaseState":0,"purchaseToken":"t","acknowledged":true}""", ""))
        )
    }

    @Test
    fun freshInstallIsLockedAndCustomColourOpensTheStore() {
        // A fresh install starts with every product locked.
        ids.forEach { assertFalse(prefs.isFeatureEnabled(it)) }
        val nav = showPicker()
        rule.onNodeWithContentDescription("Random color").performClick()
        // Without the feature, the colour action navigates away from "edit" to the store route.
        rule.runOnIdle { assertEquals("store_screen", nav.currentDestination?.route) }
    }

    /**
     * The controller is captured from inside composition through the lateinit. setContent waits
     * for the first composition, so nav is assigned before it is returned.
     */
    private fun showPicker(): NavHostController {
        lateinit var nav: NavHostController
        rule.setContent {
            nav = rememberNavController()
            NavHost(nav, "edit") {
                composable("edit") { ColorPickerPremium(Colors.gray, nav) {} }
                composable("store_screen") { Text("store") }
            }
        }
        return nav
    }

    @Test
    fun ownedColourFeatureOpensThePickerInsteadOfTheStore() {
        // This manager is never shown on screen. The picker still treats the feature as owned, so
        // ownership is read from what the completed purchase stored, not from a particular manager
        // instance.
        complete(BillingManager(context), "feature_colorpicker")
        val nav = showPicker()
        rule.onNodeWithContentDescription("Random color").performClick()
        rule.onNodeWithText("Confirm color").assertExists()
        // With the feature owned, the picker dialog opens in place and no navigation happens.
        rule.runOnIdle { assertEquals("edit", nav.currentDestination?.route) }
    }

    @Test
    fun subtodoPageShowsPurchasedOnceTheBundleIsBought() {
        val billing = BillingManager(context)
        val model = FeatureViewModel(billing)
        // The sample to-do's title scrolls forever, so frames are advanced by hand.
        rule.mainClock.autoAdvance = false
        rule.setContent { SubtodoScreen(rememberNavController(), model) }
        // Frames only move when advanced, so each check is preceded by an explicit step of one
        // second.
        rule.mainClock.advanceTimeBy(1000)
        rule.onNodeWithText("Loading").assertExists()
        complete(billing, "feature_subtodo")
        rule.mainClock.advanceTimeBy(1000)
        // The page reacts to the purchase without being recreated, after one more frame step.
        rule.onNodeWithText("Purchased").assertExists()
    }

    @Test
    fun buyingOrRestoringWithoutPlayLeavesTheFeatureLocked() {
        openStore()
        // The first "Loading" node is a buy button. With no Play connection, tapping it only shows
        // a toast.
        rule.onAllNodesWithText("Loading")[0].performScrollTo().performClick()
        rule.waitForIdle()
        assertEquals("The store is not available right now", ShadowToast.getTextOfLatestToast())
        rule.onNodeWithText("Restore Purchases").performScrollTo().performClick()
        // The restore result is posted to the main looper, so each poll idles it. The wait ends
        // when a second toast has been shown, not merely any toast.
        rule.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.shownToastCount() == 2 }
        assertEquals("The store is not available right now", ShadowToast.getTextOfLatestToast())
        ids.forEach { assertFalse(prefs.isFeatureEnabled(it)) }
        // Neither failed path may mark anything as purchased, in storage or on screen.
        rule.onAllNodesWithText("Purchased").assertCountEquals(0)
    }

    @Test
    fun completedPurchaseUnlocksOnlyThatFeatureAndShowsReceipt() {
        val billing = openStore()
        complete(billing, "feature_subtodo")
        // A completed purchase opens the receipt, which shows a subtotal.
        rule.onNodeWithText("Subtotal").assertExists()
        rule.onAllNodesWithText("Small subto-do widget").assertCountEquals(2)
        assertTrue(prefs.isFeatureEnabled("feature_subtodo"))
        assertFalse(prefs.isFeatureEnabled("feature_colorpicker"))
        assertFalse(prefs.isFeatureEnabled("feature_lifetime"))
        // Exactly one product row switches to "Purchased", matching the single enabled flag.
        rule.onAllNodesWithText("Purchased").assertCountEquals(1)
    }

    @Test
    fun lifetimePurchaseUnlocksEveryFeature() {
        val billing = openStore()
        complete(billing, "feature_lifetime")
        rule.onNodeWithText("Subtotal").assertExists()
        rule.onNodeWithText("All Folderly+ features").assertExists()
        ids.forEach { assertTrue(prefs.isFeatureEnabled(it)) }
        // One "Purchased" label per product id: the lifetime bundle marks all three rows.
        rule.onAllNodesWithText("Purchased").assertCountEquals(3)
    }
}
