package com.renvebex.folderly.screens.home

import android.content.Context
import android.graphics.Picture
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.draw
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.renvebex.folderly.AppPreferences
import com.renvebex.folderly.R
import com.renvebex.folderly.backend.models.User
import com.renvebex.folderly.components.IdentificationCardMain
import com.renvebex.folderly.components.loadImageFromFile
import com.renvebex.folderly.components.dialogs.ReleaseDialog
import com.renvebex.folderly.debounceClickable
import com.renvebex.folderly.screens.todo.TodosActivity
import com.renvebex.folderly.ui.theme.Colors
import com.renvebex.folderly.ui.theme.Spaces
import com.renvebex.folderly.viewmodel.CourseViewModel
import com.renvebex.folderly.viewmodel.IdentificationViewModel
import com.renvebex.folderly.viewmodel.ImagePickerViewModel
import com.renvebex.folderly.viewmodel.ToDoViewModel
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewManagerFactory
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import unnamed.AppTypography

/**
 * Composable entry for the home route; all four view models default to Hilt-provided instances, so
 * callers normally pass only the NavController.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun HomePage(
    navController: NavController,
    viewModel: IdentificationViewModel = hiltViewModel(),
    toDoViewModel: ToDoViewModel = hiltViewModel(),
    courseViewModel: CourseViewModel = hiltViewModel(),
    imagePickerViewModel: ImagePickerViewModel = hiltViewModel(),
) {

    val userState by viewModel.userState.collectAsState()
    val activeCourses by courseViewModel.activeCourses.collectAsState()
    val activeTodos by toDoViewModel.activeTodos.collectAsState()

    val context = LocalContext.current
    // Not wrapped in remember, so a new preferences object is built on every recomposition and its
    // flags are read again each time.
    val appPrefs = AppPreferences(context)
    val coroutineScope = rememberCoroutineScope()

    // Starts true, but the dialog only appears when shouldShowReleaseNotes is also true, so both
    // must hold for it to show.
    val isReleaseDialogVisible = remember { mutableStateOf(true) }
    val shouldShowReleaseNotes = appPrefs.shouldShowReleaseNotes()

    // Keyed on Unit, so this runs once when HomePage enters composition and is not restarted by
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.fetchUser()
        val userState = viewModel.userState.first { it !is IdentificationViewModel.UserUIState.Loading }
        if (userState is IdentificationViewModel.UserUIState.Success) {
            val userId = userState.user.userId
            courseViewModel.getActiveCourses(userId)
            toDoViewModel.getUserTodos(userId)
        }
    }

    // Restarts whenever either list changes, so every change that still meets the threshold calls
    // triggerInAppReview again.
    LaunchedEffect(activeCourses, activeTodos) {
        Log.d("InAppReview", "Checking conditions for in-app review...")
        Log.d("InAppReview", "Active courses: ${activeCourses.size}, Active todos: ${activeTodos.size}")

        if (activeCourses.size >= 3 || activeTodos.size >= 3) {
            Log.d("InAppReview", "Conditions met. Triggering in-app review...")
            coroutineScope.launch {
                triggerInAppReview(context)
            }
        } else {
            Log.d("InAppReview", "Conditions not met. Skipping in-app review.")
        }
    }

    // Asks for notification permission once per entry into composition, and only if it is not
    // already granted.
    val notificationPermissionState = rememberPermissionState(android.Manifest.permission.POST_NOTIFICATIONS)
    LaunchedEffect(true) {
        if (!notificationPermissionState.status.isGranted) {
            notificationPermissionState.launchPermissionRequest()
        }
    }

    Scaffold(containerColor = Color.White) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .padding(Spaces.padding)
                .fillMaxSize()
        ) {
            // Binding the state to a local val lets each branch smart-cast it; any other state
            // falls through to the empty else branch and renders nothing.
            when (val userUIState = userState) {
                is IdentificationViewModel.UserUIState.Loading -> {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
                is IdentificationViewModel.UserUIState.Success -> {
                    val user = userUIState.user

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Weight 1f lets the greeting take all remaining width, keeping the badge
                        // or store icon at the row's end.
                        HomeTitle(user.name, modifier = Modifier.weight(1f))

                        // While the badge flag is set, the pill with the count opens
                        // "StoreLetter"; otherwise a plain icon opens "store_screen".
                        if (appPrefs.shouldShowStoreBadge()) {
                            Row(
                                modifier = Modifier
                                    .background(Colors.pink, RoundedCornerShape(50.dp))
                                    .border(1.25.dp, Colors.pink1, RoundedCornerShape(50.dp))
                                    .padding(5.dp)
                                    .padding(end = 5.dp)
                                    .debounceClickable {
                                        // The flag is cleared before navigating, so the next
                                        // composition of this row shows the plain store icon
                                        // instead of the badge.
                                        appPrefs.setShowStoreBadge(false)
                                        navController.navigate("StoreLetter")
                                    },
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    "1",
                                    style = AppTypography.h1,
                                    modifier = Modifier
                                        .background(Colors.pink2, CircleShape)
                                        .border(
                                            width = 1.25.dp,
                                            color = Colors.pink1,
                                            shape = CircleShape
                                        )
                                        .padding(horizontal = 12.dp, vertical = 5.dp)
                                )
                                Icon(
                                    painter = painterResource(R.drawable.store),
                                    contentDescription = "Store",
                                    modifier = Modifier.size(20.dp),
                                    tint = Color.Black
                                )
                            }
                        } else {
                            Icon(
                                painter = painterResource(R.drawable.store),
                                contentDescription = "Store",
                                modifier = Modifier
                                    .size(20.dp)
                                    .debounceClickable {
                                        navController.navigate("store_screen")
                                    },
                                tint = Color.Black
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(Spaces.spaceHeight))

                    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {

                        // Passes the view model's Picture, so the card's recording ends up in an
                        // object that outlives this composable.
                        IdentificationCardDisplay(
                            user,
                            imagePickerViewModel,
                            navController,
                            viewModel.picture
                        )

                    }

                    // On dismiss, the preference is updated first so the notes stay hidden on
                    // later launches, then the local flag hides the dialog right away.
                    if (shouldShowReleaseNotes) {
                        ReleaseDialog(
                            showDialog = isReleaseDialogVisible.value,
                            onDismiss = {
                                appPrefs.setReleaseNotesShown()
                                isReleaseDialogVisible.value = false
                            }
                        )
                    }

                    Spacer(modifier = Modifier.height(Spaces.spaceHeight))

                    TodosActivity(navController, user.userId)
                }
                is IdentificationViewModel.UserUIState.Error -> {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text("Error: ${userUIState.message}")
                    }
                }
                else -> {}
            }
        }
    }
}

/**
 * Draws the user's identification card and, on every draw, records the same content into the
 * supplied Picture; clicking the card opens "EditIdentification".
 */
@Composable
fun IdentificationCardDisplay(
    user: User,
    imagePickerViewModel: ImagePickerViewModel,
    navController: NavController,
    picture: Picture,
    isStore: Boolean = false
) {

    // Both images are reloaded from their file paths on every recomposition; a null result gives
    // the card a null image for that slot.
    val profileImage = loadImageFromFile(user.profileImagePath)?.asImageBitmap()
    val logoImage = loadImageFromFile(user.logoImagePath)?.asImageBitmap()

    val isEditDebouncing = remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()
    val modifier = Modifier
        .debounceClickable {
            if (!isEditDebouncing.value) {
            isEditDebouncing.value = true
            coroutineScope.launch {
                isEditDebouncing.value = false
            }
        }
            // Navigation runs on every click that debounceClickable passes through, whatever
            // isEditDebouncing holds.
            navController.navigate("EditIdentification")

        }
        .drawWithCache {
            // The drawing size is truncated to whole pixels for the recording bounds; a width of
            // 320.7 records at 320.
            val width = this.size.width.toInt()
            val height = this.size.height.toInt()
            onDrawWithContent {
                // Record the content into the picture
                // Each draw overwrites the shared picture with the card's current content. The
                // picture comes from the identification view model, so it holds the latest
                // rendered card.
                val pictureCanvas =
                    Canvas(picture.beginRecording(width, height))
                // Redirects the normal content drawing into the picture's canvas with the same
                // layout direction and size, so the recording matches what the card shows.
                draw(this, this.layoutDirection, pictureCanvas, this.size) {
                    this@onDrawWithContent.drawContent()
                }
                // Recording has to end before the picture can be drawn back to the screen below.
                picture.endRecording()

                // Draw the cached picture into the original destination
                drawIntoCanvas { canvas ->
                    canvas.nativeCanvas.drawPicture(picture)
                }
            }
        }

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // A selected color equal to Colors.gray is shown as white; any other stored ARGB int is
        // turned directly into the card color.
        val cardColor = if (user.selectedColor == Colors.gray.toArgb()) Color.White else Color(user.selectedColor)
        IdentificationCardMain(
            modifier = Modifier,
            cardBackgroundColor = cardColor,
            profileImage = profileImage,
            logoImage =  logoImage,
            studentName = user.name,
            schoolName = user.schoolName,
            birthDate = user.birthDate,
            schoolYear = user.schoolYear
        )
    }
}


/**
 * Shows a one-line greeting, ellipsized when the name is too long, with today's date beneath it.
 */
@Composable
fun HomeTitle(name: String, modifier: Modifier) {

    // Formatted with the device's default locale as the full weekday name, the full month name and
    // the day of month without zero padding.
    val currentDate = LocalDate.now().format(DateTimeFormatter.ofPattern("EEEE, MMMM d"))

    Column(modifier = modifier) {
        Text(
            text = "Hello, $name",
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = AppTypography.dp1,
        )

        // Date
        Text(
            text = currentDate,
            style = AppTypography.h1,
        )
    }
}

/**
 * Asks Google Play for a review flow and, if that request succeeds, launches it on the given
 * context, which must be a ComponentActivity.
 */
fun triggerInAppReview(context: Context) {
    val reviewManager = ReviewManagerFactory.create(context)

    // Request a review flow
    val request = reviewManager.requestReviewFlow()
    // Both the request and the launch complete asynchronously through listeners, so this function
    // returns before any review UI appears.
    request.addOnCompleteListener { task ->
        if (task.isSuccessful) {
            // If the request is successful, launch the review flow
            val reviewInfo = task.result
            // Casting the context throws ClassCastException when it is not a ComponentActivity.
            val flow = reviewManager.launchReviewFlow(context as ComponentActivity, reviewInfo)
            flow.addOnCompleteListener {
                // Logged whenever the flow finishes; the listener does not look at the outcome.
                Log.d("InAppReview", "Review flow completed.")
            }
        } else {
            // Handle the error
            val exception = task.exception as ReviewException
            Log.e("InAppReview", "Failed to launch review flow. Error code: ${exception.errorCode}")
        }
    }
}
