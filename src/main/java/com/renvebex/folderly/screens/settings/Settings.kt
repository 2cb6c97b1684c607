/*
 * Builds the settings screen from stored preferences and the user that the identification view
 * model loads. It also shows an ID card preview. The user state picks what is drawn: a spinner, an
 * error text, or a scrollable list of grouped rows. Taps on those rows do one of four things: flip
 * local state and write it straight to preferences, open an external link through an
 * activity-result launcher, navigate, or raise a confirmation dialog whose confirm step resets or
 * erases data through the view model and then navigates. The two schedule switches share one 500
 * ms cooldown and broadcast a widget refresh. MiniCard draws the preview and picks a dark or light
 * barcode from the background luminance.
 */
package com.renvebex.folderly.screens.settings

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.painterResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.renvebex.folderly.AppPreferences
import com.renvebex.folderly.R
import com.renvebex.folderly.components.FolderlyPlusButton
import com.renvebex.folderly.components.IconSelector
import com.renvebex.folderly.components.ShelfButton
import com.renvebex.folderly.components.ShelfButtonItem
import com.renvebex.folderly.components.Shelf
import com.renvebex.folderly.components.DeleteConfirmationDialog
import com.renvebex.folderly.components.TopText
import com.renvebex.folderly.components.loadImageFromFile
import com.renvebex.folderly.components.dialogs.EraseDataDialog
import com.renvebex.folderly.navigations.FolderlyScreens
import com.renvebex.folderly.ui.theme.Colors
import com.renvebex.folderly.ui.theme.Spaces
import com.renvebex.folderly.viewmodel.CourseViewModel
import com.renvebex.folderly.viewmodel.IdentificationViewModel
import com.renvebex.folderly.viewmodel.ToDoViewModel

/**
 * Entry composable for the screen; the three view models default to Hilt-provided instances, so
 * callers normally pass only the NavController, and tests or previews can hand in their own.
 */
@Composable
fun Settings(
    navController: NavController,
    viewModel: IdentificationViewModel = hiltViewModel(),
    courseViewModel: CourseViewModel = hiltViewModel(),
    toDoViewModel: ToDoViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    // Remembered so that recomposition does not build a new AppPreferences; every preference read
    // and write on this screen goes through this one instance.
    val preferences = remember { AppPreferences(context) }
    // Not remembered, so the flag is read from preferences again on each recomposition of Settings
    // and the plus button follows any change stored elsewhere.
    val isLifetimeEnabled = preferences.isFeatureEnabled("feature_lifetime")
    
    // Both switch states start from the stored values; the week-start flag uses plain remember and
    // the pause flag uses rememberSaveable, but after a configuration change either one is
    // re-seeded from or kept equal to what the switch last wrote to preferences.
    var isSundayStart by remember { mutableStateOf(preferences.isWeekStartSunday()) }
    var isNotificationsPaused by rememberSaveable { mutableStateOf(preferences.isScheduleNotificationPaused()) }
    // Each new emission of the view model's flow recomposes the screen, which is how the when
    // block below moves from Loading to Success or Error.
    val userState by viewModel.userState.collectAsState()
    // Read again on each visit, so an ID card edited on another screen shows as stored.
    LaunchedEffect(Unit) { viewModel.fetchUser() }

    val packageManager = context.packageManager
    val packageName = context.packageName
    // Starts as "Unknown" and keeps that text if the package lookup throws or returns a null
    // versionName; the value is only handed to the report and feature-request actions.
    var appVersion = "Unknown"

    try {
        // Flag 0 asks for no extra package details; only versionName is read from the result.
        appVersion = packageManager.getPackageInfo(packageName, 0).versionName ?: appVersion
    } catch (e: PackageManager.NameNotFoundException) {
    }

    // Plain remember, so an open reset dialog is closed again after a configuration change.
    var showResetDialog by remember { mutableStateOf(false) }

    var showEraseDataDialog by remember { mutableStateOf(false) }

    // The OS release string and the device model are read once per composition and passed, with
    // appVersion, to both feedback actions below.
    val androidVersion = Build.VERSION.RELEASE

    val deviceModel = Build.MODEL

    // The result callback is empty, so whatever the viewer app returns is dropped; the launcher is
    // only used to start ACTION_VIEW intents for the About links.
    val resultLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { }

    // Built during composition because painterResource can only be called from a composable; the
    // first three entries open a URI through resultLauncher and the last navigates to the
    // "faq_screen" route inside the app.
    val aboutButtons =
        listOf(
            ShelfButton(
                title = "Website",
                icon = painterResource(id = R.drawable.website1),
                font = unnamed.AppTypography.h1,
                action = {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("https://website.example/")
                    resultLauncher.launch(intent)
                }
            ),
            ShelfButton(
                title = "Tiktok",
                icon = painterResource(id = R.drawable.tiktok1),
                font = unnamed.AppTypography.h1,
                action = {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("https://www.tiktok.com/@example_user")
                    resultLauncher.launch(intent)
                }
            ),
            ShelfButton(
                title = "Discord",
                icon = painterResource(id = R.drawable.discord1),
                font = unnamed.AppTypography.h1,
                action = {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("https://discord.gg/exampleinvite")
                    resultLauncher.launch(intent)
                }
            ),
            ShelfButton(
                title = "FAQ",
                icon = painterResource(id = R.drawable.note_alt_24dp_e8eaed_fill0_wght400_grad0_opsz24),
                font = unnamed.AppTypography.h1,
                action = { navController.navigate("faq_screen") }
            )
        )

    // Neither button acts directly; each only raises its flag, and the matching dialog below holds
    // the actual reset or erase step.
    val dangerZoneButtons = listOf(
        ShelfButton(
            title = "Reset Identification Card",
            icon = painterResource(id = R.drawable.resetid),
            font = unnamed.AppTypography.h1,
            action = { showResetDialog = true }
        ),
        ShelfButton(
            title = "Erase all content and data",
            icon = painterResource(id = R.drawable.warning),
            font = unnamed.AppTypography.h1,
            action = { showEraseDataDialog = true }
        )
    )

    // The dialog is composed only while showResetDialog is true. Confirming resets the card and then opens
    // the edit screen so a new card can be filled in.
    if (showResetDialog) {
        // viewModel.reset() runs before navigate, so the edit screen opens on a card that has
        // already been reset rather than on the old values.
        DeleteConfirmationDialog(
            showDialog = showResetDialog,
            onDismiss = { showResetDialog = false },
            onConfirm = {
                viewModel.reset()
                navController.navigate(FolderlyScreens.EditIdentification.name)
            },
            headerText = "Reset identification card?",
            bodyText = "Reset your ID card if you're experiencing problems with your card details",
            icon = painterResource(R.drawable.resetidlight)
        )
    }

    // Shown only while the flag is true, the same as the reset dialog; dismissing clears the flag,
    // and confirming runs the erase before any navigation.
    if (showEraseDataDialog) {
        EraseDataDialog(
            showDialog = showEraseDataDialog,
            onDismiss = { showEraseDataDialog = false },
            onConfirm = {
                viewModel.eraseData()
                navController.navigate("main_content?tabIndex=0") {
                    // Popping to 0 with inclusive set removes every entry on the back stack, so
                    // Back cannot return to Settings or other screens built from the erased data.
                    popUpTo(0) {
                        inclusive = true
                    }
                }
            }
        )
    }

    // Scaffold padding is applied before the screen padding, so the content keeps clear of system
    // bars and also gets the app's standard inset.
    Scaffold(
        containerColor = Color.White
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .padding(paddingValues)
                .padding(Spaces.padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            TopText(title = "Settings", font = unnamed.AppTypography.dp1)
            // Only Loading, Error and Success draw anything; any other state leaves the title
            // alone on screen.
            when (userState) {
                is IdentificationViewModel.UserUIState.Loading -> {
                    // The spinner fills what is left of the column below the title and sits
                    // centred in that space.
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator()
                    }
                }

                is IdentificationViewModel.UserUIState.Error -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        // The cast is needed because userState is a delegated property, and Kotlin
                        // cannot smart-cast a `by` delegate after the `is` check.
                        Text(text = "Error: " + (userState as IdentificationViewModel.UserUIState.Error).message)
                    }
                }

                is IdentificationViewModel.UserUIState.Success -> {
                    // The loaded user supplies the card image path and colour and is also handed
                    // to the notification action further down.
                    val user = (userState as IdentificationViewModel.UserUIState.Success).user
                    Column(
                        modifier = Modifier.verticalScroll(rememberScrollState())
                    ) {
                        // ID Card preview
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .wrapContentSize(Alignment.Center),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // The profile file is decoded again on every recomposition of this
                            // branch; a null result from loadImageFromFile makes MiniCard show its
                            // camera placeholder.
                            MiniCard(
                                loadImageFromFile(user.profileImagePath)?.asImageBitmap(),
                                backgroundColor = if (user.selectedColor == Colors.gray.toArgb()) {
                                    Color.White
                                } else {
                                    Color(user.selectedColor)
                                }
                            )
                        }

                        Spacer(modifier = Modifier.height(Spaces.spaceHeight))

                        // folderly plus
                        FolderlyPlusButton(
                            isEnabled = isLifetimeEnabled,
                            onClick = folderlyPlusAction(isLifetimeEnabled, navController)
                        )
                        Spacer(modifier = Modifier.height(Spaces.spaceHeight))
                        
                        // General
                        TopText("General", unnamed.AppTypography.h1, padding = Spaces.small)
                        // Each settings group uses the same rounded card: a 10 dp background and a
                        // 1.25 dp black border with matching corners, and 5 dp inner padding.
                        Box(
                            modifier = Modifier
                                .background(Colors.cardColor, RoundedCornerShape(10.dp))
                                .border(1.25.dp, Color.Black, RoundedCornerShape(10.dp)),
                            contentAlignment = Alignment.TopStart
                        ) {
                            Column(modifier = Modifier.padding(5.dp)) {
                                ShelfButtonItem(
                                    title = "Enable Notifications",
                                    icon = painterResource(id = R.drawable.bell),
                                    font = unnamed.AppTypography.h1,
                                    action = enableNotificationsAction(toDoViewModel, user, courseViewModel, context),
                                    modifier = Modifier.fillMaxWidth()
                                )
                                HorizontalDivider(
                                    modifier = Modifier.padding(horizontal = Spaces.padding),
                                    thickness = 1.dp,
                                    color = Color.Black
                                )
                                ShelfButtonItem(
                                    title = "Report a Problem",
                                    icon = painterResource(id = R.drawable.report),
                                    font = unnamed.AppTypography.h1,
                                    action = reportProblemAction(context, androidVersion, deviceModel, appVersion),
                                    modifier = Modifier.fillMaxWidth()
                                )
                                HorizontalDivider(
                                    modifier = Modifier.padding(horizontal = Spaces.padding),
                                    thickness = 1.dp,
                                    color = Color.Black
                                )
                                ShelfButtonItem(
                                    title = "Request a Feature",
                                    icon = painterResource(id = R.drawable.feature1),
                                    font = unnamed.AppTypography.h1,
                                    action = requestFeatureAction(context, androidVersion, deviceModel, appVersion),
                                    modifier = Modifier.fillMaxWidth()
                                )
                            }
                        }
                        Spacer(modifier = Modifier.height(Spaces.spaceHeight))
                        
                        // Identification Card
                        TopText("Identification Card", unnamed.AppTypography.h1, padding = Spaces.small)
                        Box(
                            modifier = Modifier
                                .background(Colors.cardColor, RoundedCornerShape(10.dp))
                                .border(1.25.dp, Color.Black, RoundedCornerShape(10.dp)),
                            contentAlignment = Alignment.TopStart
                        ) {
                            Column(modifier = Modifier.padding(5.dp)) {
                                ShelfButtonItem(
                                    title = "Edit Identification Card",
                                    icon = painterResource(id = R.drawable.editid),
                                    font = unnamed.AppTypography.h1,
                                    action = editIdentificationAction(navController),
                                    modifier = Modifier.fillMaxWidth()
                                )
                                HorizontalDivider(
                                    modifier = Modifier.padding(horizontal = Spaces.padding),
                                    thickness = 1.dp,
                                    color = Color.Black
                                )
                                ShelfButtonItem(
                                    title = "Export Identification Card",
                                    icon = painterResource(id = R.drawable.export),
                                    font = unnamed.AppTypography.h1,
                                    action = exportIdentificationAction(viewModel, context),
                                    modifier = Modifier.fillMaxWidth()
                                )
                            }
                        }
                        Spacer(modifier = Modifier.height(Spaces.spaceHeight))
                        
                        // To-do section
                        TopText("To-do", unnamed.AppTypography.h1, padding = Spaces.small)
                        
                        // State for emoji selector visibility
                        var showEmojiSelector by rememberSaveable { mutableStateOf(false) }
                        // Seeded from the stored default icon; after that, onEmojiSelected writes
                        // the same value to both this state and preferences, so the two stay
                        // equal.
                        var selectedEmoji by rememberSaveable {
                            mutableStateOf(
                                preferences.getDefaultEmojiIcon()
                            )
                        }
                        
                        Box(
                            modifier = Modifier
                                .background(Colors.cardColor, RoundedCornerShape(10.dp))
                                .border(1.25.dp, Color.Black, RoundedCornerShape(10.dp)),
                            contentAlignment = Alignment.TopStart
                        ) {
                            Column(modifier = Modifier.padding(5.dp)) {
                                ShelfButtonItem(
                                    title = "Default to-do icon",
                                    icon = painterResource(id = R.drawable.face_smiling),
                                    font = unnamed.AppTypography.h1,
                                    action = remember {
                                        {
                                            showEmojiSelector = true
                                        }
                                    },
                                    modifier = Modifier.fillMaxWidth(),
                                    showImage = true,
                                    emojiKey = selectedEmoji
                                )
                            }
                        }

                        // Emoji selector dialog
                        if (showEmojiSelector) {
                            // On a pick, the state is updated, then stored, then the selector is
                            // closed, so the row shows the new icon as soon as the dialog goes
                            // away.
                            IconSelector(
                                selectedEmoji = selectedEmoji,
                                onEmojiSelected = {
                                    selectedEmoji = it
                                    preferences.setDefaultEmojiIcon(it)
                                    showEmojiSelector = false
                                },
                                onDismiss = remember {
                                    {
                                        showEmojiSelector = false
                                    }
                                }
                            )
                        }

                        Spacer(modifier = Modifier.height(Spaces.spaceHeight))
                        
                        // Schedule section
                        TopText("Schedule", unnamed.AppTypography.h1, padding = Spaces.small)
                        Box(
                            modifier = Modifier
                                .background(Colors.cardColor, RoundedCornerShape(10.dp))
                                .border(1.25.dp, Color.Black, RoundedCornerShape(10.dp)),
                            contentAlignment = Alignment.TopStart
                        ) {
                            Column(modifier = Modifier.padding(5.dp)) {
                                // One timestamp is shared by both switches, so toggling either one
                                // starts the cooldown for both: a tap on the week switch at t=1000
                                // ms makes a pause tap at t=1300 ms (gap 300) be ignored, while
                                // one at t=1600 ms (gap 600) is accepted. Starting at 0 lets the
                                // first toggle always pass.
                                var lastToggleTime by remember { mutableStateOf(0L) }
                                // action is empty, so only the switch callback changes anything on
                                // this row.
                                ShelfButtonItem(
                                    title = "Week starts on a Sunday",
                                    icon = painterResource(id = R.drawable.calendar),
                                    font = unnamed.AppTypography.h1,
                                    action = {},
                                    modifier = Modifier.fillMaxWidth(),
                                    showSwitch = true,
                                    switchState = isSundayStart,
                                    onSwitchChanged = { checked: Boolean ->
                                        // Read at the tap, so the cooldown counts from the previous toggle.
                                        val currentTime = System.currentTimeMillis()
                                        if (currentTime - lastToggleTime < 500L) return@ShelfButtonItem // Ignore if within cooldown
                                        lastToggleTime = currentTime
                                        isSundayStart = checked
                                        preferences.setWeekStartSunday(checked)
                                        val intent = Intent("REFRESH_WIDGET").apply {
                                            // setPackage limits delivery of the broadcast to
                                            // receivers inside this app's own package.
                                            setPackage(context.packageName)
                                        }
                                        context.sendBroadcast(intent)
                                    }
                                )
                                HorizontalDivider(
                                    modifier = Modifier.padding(horizontal = Spaces.padding),
                                    thickness = 1.dp,
                                    color = Color.Black
                                )
                                // Same pattern as the week switch: the shared cooldown check, then
                                // local state, then the stored flag, then the widget refresh
                                // broadcast.
                                ShelfButtonItem(
                                    title = "Pause schedule notifications",
                                    icon = painterResource(id = R.drawable.notifs_paused),
                                    font = unnamed.AppTypography.h1,
                                    action = {},
                                    modifier = Modifier.fillMaxWidth(),
                                    showSwitch = true,
                                    switchState = isNotificationsPaused,
                                    onSwitchChanged = { checked: Boolean ->
                                        val currentTime = System.currentTimeMillis()
                                        if (currentTime - lastToggleTime < 500L) return@ShelfButtonItem // Ignore if within cooldown
                                        lastToggleTime = currentTime
                                        isNotificationsPaused = checked
                                        preferences.setScheduleNotificationPaused(checked)
                                        val intent = Intent("REFRESH_WIDGET").apply {
                                            setPackage(context.packageName)
                                        }
                                        context.sendBroadcast(intent)
                                    }
                                )
                            }
                        }

                        Spacer(modifier = Modifier.height(Spaces.spaceHeight))

                        // About section
                        TopText(title = "About", font = unnamed.AppTypography.h1, padding = Spaces.small)
                        // Both lists were built near the top of the composable; Shelf only draws
                        // them, and their actions still point at the flags and launcher declared
                        // there.
                        Shelf(items = aboutButtons)

                        Spacer(modifier = Modifier.height(Spaces.spaceHeight))

                        // Danger zone
                        TopText(title = "Danger Zone", font = unnamed.AppTypography.h1, padding = Spaces.small)
                        Shelf(items = dangerZoneButtons)

                        Spacer(modifier = Modifier.height(Spaces.spaceHeight))

                        // The footer shows this literal, not the appVersion read from the package
                        // manager.
                        Text(
                            text = "2.0.1",
                            modifier = Modifier.fillMaxWidth(),
                            color = Colors.textGray,
                            textAlign = TextAlign.Center,
                            style = unnamed.AppTypography.h1
                        )
                    }
                }

                else -> {}
            }

        }

    }
}

/**
 * Draws a fixed-size card preview with the profile image, or a camera placeholder when no bitmap
 * is given, above a barcode whose artwork is picked to contrast with backgroundColor.
 */
@Composable
fun MiniCard(
    profileImageBitmap: ImageBitmap? = null,
    backgroundColor: Color = Color.White
) {
    val screenWidth = LocalConfiguration.current.screenWidthDp.dp
    // Clip comes before border and background so both follow the 10 dp corners; with 15 dp padding
    // on each side, the 133 dp width leaves 103 dp of content width.
    Column(
        modifier = Modifier
            .size(width = 133.dp, height = 179.dp)
            .clip(RoundedCornerShape(10.dp))
            .border(
                BorderStroke(1.25.dp, Color.Black),
                RoundedCornerShape(10.dp)
            )
            .background(backgroundColor)
            .padding(15.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Profile Image
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            // A non-null bitmap is cropped to fill the box given by weight(1f), which is all the
            // height left after the spacer and barcode.
            if (profileImageBitmap != null) {
                Image(
                    bitmap = profileImageBitmap,
                    contentDescription = "Profile",
                    modifier = Modifier
                        .fillMaxSize()
                        .border(1.dp, Color.Black),
                    contentScale = ContentScale.Crop
                )
            } else {
                // The placeholder uses square corners and the same grey as Colors.gray, with the
                // camera icon centred.
                Box(
                    modifier = Modifier
                        .background(Colors.gray, shape = RoundedCornerShape(0.dp))
                        .border(1.25.dp, Color.Black, RoundedCornerShape(0.dp))
                        .fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Image(
                        painter = painterResource(R.drawable.camera_icon),
                        contentDescription = "Add_Profile"
                    )
                }
            }
        }
        // Barcode
        Spacer(Modifier.height(6.dp))
        // Above 0.5 luminance the background counts as light and gets the dark barcode, otherwise
        // the white one: white (1.0) gets the dark art, black (0.0) the white art.
        if (backgroundColor.luminance() > 0.5f) {
            // The 103:18 ratio on 103 dp of content width gives a barcode exactly 18 dp tall.
            Image(
                painter = painterResource(R.drawable.barcode),
                contentDescription = "Barcode",
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(103f / 18f)
            )
        } else {
            Image(
                painter = painterResource(R.drawable.barcode_white),
                contentDescription = "Barcode",
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(103f / 18f)
            )
        }
    }
}
