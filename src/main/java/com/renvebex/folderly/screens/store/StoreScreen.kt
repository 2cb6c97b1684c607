/*
 * Renders the store screen: a pulsing header image, restore and redeem links, a lifetime-purchase
 * card, a grid of purchasable features and a grid of upcoming ones, all inside one vertically
 * scrolling column. Product data comes from FeatureViewModel as collected flows. Each buy button
 * passes the chosen feature and the hosting Activity to viewModel.buyProduct. When purchaseSuccess
 * becomes non-null, an effect raises a local flag that shows a receipt dialog; dismissing it
 * clears the flag and calls resetPurchaseSuccess. Ownership is read from AppPreferences by
 * productId, and a bottom sheet, opened and closed by coroutines on the screen's scope, hosts the
 * redeem-code content.
 */
package com.renvebex.folderly.screens.store

import android.app.Activity
import android.content.Context
import androidx.compose.animation.core.EaseInOut
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import androidx.window.core.layout.WindowSizeClass
import androidx.window.core.layout.WindowWidthSizeClass
import com.android.tools.screenshot.PreviewTest
import com.renvebex.folderly.AppPreferences
import com.renvebex.folderly.R
import com.renvebex.folderly.components.GradientPillButton
import com.renvebex.folderly.components.OutlinedText
import com.renvebex.folderly.components.TopBar
import com.renvebex.folderly.components.dialogs.PurchaseReceiptDialog
import com.renvebex.folderly.ui.theme.Colors
import com.renvebex.folderly.viewmodel.FeatureViewModel
import com.dokar.sheets.m3.BottomSheet
import com.dokar.sheets.PeekHeight
import com.dokar.sheets.rememberBottomSheetState
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch
import unnamed.AppTypography

/**
 * The defaults let callers pass only navController. The window size class decides between one and
 * two grid columns further down, and a caller can pass it explicitly to force either layout.
 */
@Composable
fun StoreScreen(
    navController: NavController,
    viewModel: FeatureViewModel = hiltViewModel(),
    windowSizeClass: WindowSizeClass = currentWindowAdaptiveInfo().windowSizeClass
) {
    val context = LocalContext.current
    // The cast is unchecked, so the screen must be hosted where LocalContext is an Activity; this
    // activity is what buyProduct receives for every purchase started here.
    val activity = context as Activity
    // A new AppPreferences is built on each recomposition. It is only used through
    // isFeatureEnabled, to decide which buttons show as purchased.
    val appPreferences = AppPreferences(context)

    // collectAsState turns each view-model flow into Compose state, so every new emission
    // recomposes the parts of the screen that read it.
    val features by viewModel.features.collectAsState()
    val upcomingFeatures by viewModel.upcomingFeatures.collectAsState()
    val purchaseSuccess by viewModel.purchaseSuccess.collectAsState()

    // Kept apart from purchaseSuccess so the dialog can be hidden locally on dismiss. remember
    // keeps it across recompositions but not across configuration changes.
    var showPurchaseReceiptDialog by remember { mutableStateOf(false) }

    // Show receipt when purchase succeeds
    LaunchedEffect(purchaseSuccess) {
        // Runs inside the effect keyed on purchaseSuccess, which restarts whenever that value
        // changes. Each new non-null result raises the flag, while a change to null leaves the
        // flag as it was.
        if (purchaseSuccess != null) {
            showPurchaseReceiptDialog = true
        }
    }

    // The scope is tied to this composable's lifetime. The sheet's expand and collapse are
    // launched in it because the click handlers that trigger them are not coroutines.
    val coroutineScope = rememberCoroutineScope()
    val redeemSheetState = rememberBottomSheetState()

    // Both conditions are needed: the flag alone may still be true after purchaseSuccess has gone
    // null, and the result alone would not be hidden by a local dismiss.
    if (showPurchaseReceiptDialog && purchaseSuccess != null) {
        // The receipt shows the clock time when this block composes, not a time carried in
        // purchaseSuccess, and it is recomputed on every recomposition while the dialog is up.
        val now = LocalDateTime.now()
        val dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
        // Twelve-hour pattern: a time of 14:05 formats as 02:05 followed by the default locale's
        // PM marker.
        val timeFormatter = DateTimeFormatter.ofPattern("hh:mm a")

        // The !! operators are needed because a delegated (by) property cannot be smart-cast after
        // the null check above.
        PurchaseReceiptDialog(
            date = now.format(dateFormatter),
            time = now.format(timeFormatter),
            features = purchaseSuccess!!.inclusions,
            total = purchaseSuccess!!.price,
            onDismissRequest = {
                showPurchaseReceiptDialog = false
                viewModel.resetPurchaseSuccess()
            }
        )
    }

    // Extract the lifetime deal
    val lifetimeFeature by viewModel.lifetimeFeature.collectAsState()

    // Wraps the sheet's expand in a launch on the screen's scope so it can be called from a plain
    // click handler.
    fun onRedeemCodeClick() {
        coroutineScope.launch {
            redeemSheetState.expand()
        }
    }

    // Scale runs from 1.0 to 1.1 over 1000 ms and then reverses. One full grow-and-shrink cycle
    // therefore takes 2 seconds and repeats for as long as the screen is composed.
    val infiniteTransition = rememberInfiniteTransition(label = "")
    val scale by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 1.1f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000, easing = EaseInOut),
            repeatMode = RepeatMode.Reverse
        ), label = ""
    )

    // MEDIUM or EXPANDED width counts as tablet and gives both grids two columns; COMPACT gives
    // one column.
    val isTablet = windowSizeClass.windowWidthSizeClass == WindowWidthSizeClass.MEDIUM ||
            windowSizeClass.windowWidthSizeClass == WindowWidthSizeClass.EXPANDED


    // The container is transparent so the content column's white-to-blue gradient shows through.
    // In that column the background comes before padding(innerPadding), so the gradient fills the
    // whole content area. verticalScroll comes after both paddings, so content scrolls inside the
    // fixed 20 dp side margins.
    Scaffold(
        topBar = {
            TopBar(
                navController = navController,
                title = "",
                showLogo = true
            )
        },
        containerColor = Color.Transparent
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(colors = listOf(Color.White, Colors.blue))
                )
                .padding(innerPadding)
                .padding(horizontal = 20.dp)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {

            // Modifier.scale applies at draw time, so the pulsing image grows visually without
            // changing its 200 dp layout width or pushing its neighbours.
            Image(
                painter = painterResource(R.drawable.folderlystore),
                contentDescription = "Store Icon",
                modifier = Modifier
                    .width(200.dp)
                    .scale(scale),
                contentScale = ContentScale.Fit
            )
            // Each link takes weight(1f), so the two split the row's width in half regardless of
            // their text length.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "Restore Purchases",
                    color = Colors.textGray,
                    textAlign = TextAlign.Center,
                    style = AppTypography.h1,
                    modifier = Modifier
                        .weight(1f)
                        .clickable {
                            // The click only delegates to updatePlayProductInAppPrices with the
                            // view model and context; nothing here waits for it or reports a
                            // result.
                            updatePlayProductInAppPrices(viewModel, context)
                        }
                )
                Text(
                    "Redeem a Code",
                    color = Colors.textGray,
                    textAlign = TextAlign.Center,
                    style = AppTypography.h1,
                    modifier = Modifier
                        .weight(1f)
                        .clickable {
                            // Opens the redeem sheet declared after the Scaffold.
                            onRedeemCodeClick()
                        }
                )
            }
            // The outer column already spaces its children 20 dp apart, so this spacer makes the
            // gap between the links row and the card column 20 + 10 + 20 = 50 dp.
            Spacer(modifier = Modifier.height(10.dp))

            // Caps the card column at 600 dp so it stays centred on wide windows. Its children
            // have no arrangement spacing, so the 10 dp spacers below are the only gaps between
            // them.
            Column(
                modifier = Modifier.widthIn(max = 600.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                OutlinedText(
                    text = "Unlock all features",
                    style = AppTypography.fs1,
                    textColor = Color.Black,
                    outlineColor = Colors.yellow
                )
                Image(
                    painter = painterResource(R.drawable.feature_lifetime),
                    contentDescription = "Unlock all Features",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.FillWidth
                )
                Spacer(modifier = Modifier.height(10.dp))
                // BoxWithConstraints exposes the incoming maxWidth, so the copy is chosen by the
                // space actually available, which can never exceed the 600 dp cap above.
                BoxWithConstraints {
                    val width = this.maxWidth
                    // Below 300 dp (for example 280 dp), the longer text naming each media type is
                    // shown in a column. At 300 dp or more, a shorter sentence sits in a row,
                    // where weight(1f) gives it the row's full width.
                    if (width < 300.dp) {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Text(
                                text = "Keep your Photos, Videos, Audio, Notes, and Documents safe with all Folderly+ features, available with a yearly subscription, or a one-time lifetime purchase.",
                                modifier = Modifier.fillMaxWidth(),
                                textAlign = TextAlign.Center,
                                style = AppTypography.b1
                            )

                        }
                    } else {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Text(
                                text = "Keep your media safe with all Folderly+ features, available with a yearly subscription, or a one-time lifetime purchase.",
                                modifier = Modifier.weight(1f),
                                textAlign = TextAlign.Center,
                                style = AppTypography.b1
                            )

                        }
                    }
                }
                Spacer(modifier = Modifier.height(10.dp))

                // Nothing of the lifetime button is drawn while lifetimeFeature is null; the
                // heading and image above still show.
                lifetimeFeature?.let { feature ->
                    val isInstalled = appPreferences.isFeatureEnabled(feature.productId)
                    // The button label is the feature's price text, shown unchanged.
                    val buttonText = feature.price
                    val lifetimeButtonGradient = listOf(Color(0xFFFFFFFF), Color(0xFFB6FF89))
                    val purchasedButtonGradient = listOf(Color.White, Color(0xFFD9D9D9))
                    // A grey gradient is used when the product is owned and a green-tinted one
                    // when it is not. The branch below checks the same flag, so each button gets
                    // its matching colours.
                    val gradientColors =
                        if (isInstalled) purchasedButtonGradient else lifetimeButtonGradient
                    val buttonPadding = PaddingValues(horizontal = 20.dp, vertical = 10.dp)
                    val buttonModifier = Modifier.fillMaxWidth()
                    val buttonShape = RoundedCornerShape(10.dp)

                    // An owned lifetime product shows a grey Purchased button whose click does
                    // nothing. buyProduct is reachable only for products that AppPreferences
                    // reports as not enabled.
                    if (!isInstalled) {
                        GradientPillButton(
                            text = buttonText,
                            gradientColors = gradientColors,
                            onClick = {
                                viewModel.buyProduct(
                                    feature,
                                    activity
                                )
                            },
                            modifier = buttonModifier,
                            padding = buttonPadding,
                            shape = buttonShape
                        )
                    } else {
                        GradientPillButton(
                            text = "Purchased",
                            gradientColors = gradientColors,
                            showIcon = false,
                            onClick = {},
                            modifier = buttonModifier,
                            padding = buttonPadding,
                            shape = buttonShape
                        )
                    }
                }
                Spacer(modifier = Modifier.height(10.dp))
                // Starts the à-la-carte section, which lists every feature from the features flow,
                // purchasable or not.
                OutlinedText(
                    text = "or purchase only what you need",
                    style = AppTypography.fs1,
                    textColor = Color.Black,
                    outlineColor = Colors.yellow
                )
                Text(
                    text = "All of these features will automatically unlock if you subscribe to Folderly+",
                    textAlign = TextAlign.Center,
                    style = AppTypography.b1,
                )
                // The grid sits inside a vertically scrolling column, which measures it with
                // unbounded height. heightIn(max = 1000.dp) gives it a finite limit, without which
                // a vertical lazy grid inside a vertical scroll fails at measure time. Any content
                // beyond 1000 dp scrolls inside the grid itself.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(if (isTablet) 2 else 1),
                    modifier = Modifier
                        .heightIn(max = 1000.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {

                    // One cell per feature, in list order. Each cell reads its own owned state
                    // from AppPreferences by productId.
                    items(features) { feature ->
                        val isInstalled = appPreferences.isFeatureEnabled(feature.productId)
                        val buttonText = feature.price
                        // Per-feature buy buttons use a fixed amber gradient, unlike the lifetime
                        // button's state-dependent one.
                        val gradientColors = listOf(Color(0xFFfbb22b), Color(0xFFf2d270))
                        val buttonPadding = PaddingValues(horizontal = 20.dp, vertical = 10.dp)
                        val buttonModifier = Modifier.fillMaxWidth()
                        val buttonShape = RoundedCornerShape(10.dp)

                        // Only features whose productId is not empty count as purchasable and get
                        // a buy or Purchased button; the rest render as description-only cards.
                        val isIAP = feature.productId != ""

                        if (isIAP) {

                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .background(Color.White, RoundedCornerShape(10.dp))
                                    .border(0.5.dp, Color.LightGray, RoundedCornerShape(10.dp))
                                    .padding(10.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                                    // isInstalled is passed as false even for owned items, so
                                    // ownership shows only through the button below.
                                    FeatureItem(
                                        featureText = feature.inclusions,
                                        isInstalled = false,
                                        height = 40.dp,
                                        fontSize = 14,
                                        textAlign = TextAlign.Center
                                    )
                                    // Same rule as the lifetime card: an owned item shows an inert
                                    // Purchased button with its own grey gradient, and only an
                                    // unowned item can start buyProduct.
                                    if (!isInstalled) {
                                        GradientPillButton(
                                            text = buttonText,
                                            gradientColors = gradientColors,
                                            showIcon = false,
                                            onClick = {
                                                viewModel.buyProduct(
                                                    feature,
                                                    activity
                                                )
                                            },
                                            modifier = buttonModifier,
                                            padding = buttonPadding,
                                            shape = buttonShape,
                                        )
                                    } else {
                                        GradientPillButton(
                                            text = "Purchased",
                                            gradientColors = listOf(
                                                Color.White,
                                                Color(0xFFDFDFDF)
                                            ),
                                            showIcon = false,
                                            onClick = {},
                                            modifier = buttonModifier,
                                            padding = buttonPadding,
                                            shape = buttonShape
                                        )
                                    }
                                }
                            }
                        } else {
                            // Always show the feature description, even if there's no price button
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .background(Color.White, RoundedCornerShape(10.dp))
                                    .border(0.5.dp, Color.LightGray, RoundedCornerShape(10.dp))
                                    .padding(10.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                                    // With no button under it, the description gets 80 dp of
                                    // height instead of the 40 dp used in purchasable cards.
                                    FeatureItem(
                                        featureText = feature.inclusions,
                                        isInstalled = false,
                                        height = 80.dp,
                                        fontSize = 14,
                                        textAlign = TextAlign.Center
                                    )
                                }
                            }
                        }
                    }
                }
                Spacer(modifier = Modifier.height(10.dp))
                OutlinedText(
                    text = "Coming soon!",
                    style = AppTypography.fs1,
                    textColor = Color.Black,
                    outlineColor = Colors.yellow
                )
                Text(
                    text = "Here are some potential features we're considering for Folderly+. These are still plans and may be subject to change.",
                    textAlign = TextAlign.Center,
                    style = AppTypography.b1,
                )

                // Same bounded-height setup as the purchasable grid but with 10 dp gaps instead of
                // 8 dp. Upcoming items have no buttons and no ownership check.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(if (isTablet) 2 else 1),
                    modifier = Modifier
                        .heightIn(max = 1000.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    items(upcomingFeatures) { feature ->
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(Color.White, RoundedCornerShape(10.dp))
                                .border(0.5.dp, Color.LightGray, RoundedCornerShape(10.dp))
                                .padding(10.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                                // Upcoming cards get 100 dp of height, against 40 dp for
                                // purchasable cards and 80 dp for description-only ones.
                                FeatureItem(
                                    featureText = feature.inclusions,
                                    isInstalled = false,
                                    height = 100.dp,
                                    fontSize = 14,
                                    textAlign = TextAlign.Center
                                )
                            }
                        }
                    }
                }

                OutlinedText(
                    text = "And more features + updates",
                    style = AppTypography.fs1,
                    textColor = Color.Black,
                    outlineColor = Colors.yellow
                )
                // This spacer adds 20 dp on top of the column's own 20 dp spacing after the last
                // heading, so the final gap is 40 dp.
                Spacer(modifier = Modifier.height(20.dp))

            }
        }

    }

    // skipPeeked is set, so the half-height peek configured here is skipped when the sheet opens
    // and closes. enableBackHandler lets system back close the sheet.
    BottomSheet(
        state = redeemSheetState,
        modifier = Modifier,
        skipPeeked = true,
        peekHeight = PeekHeight.fraction(.5f),
        sheetBackgroundColor = Color.White,
        enableBackHandler = true,
    ) {
        RedeemCodeContent(
            onDismiss = {
                coroutineScope.launch {
                    // Collapse, like expand, is launched on the screen's scope because the dismiss
                    // callback is not a coroutine.
                    redeemSheetState.collapse()
                }
            }
        )

    }
}


/**
 * Renders the full screen for previews and screenshot tests with a fresh NavController. The view
 * model and window size class come from StoreScreen's defaults.
 */
@PreviewTest
@Preview
@Composable
fun StoreScreenPreview() {
    val navController = rememberNavController()
    StoreScreen(navController = navController)
}
