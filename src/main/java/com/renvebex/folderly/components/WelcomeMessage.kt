/*
 * Shows a user's identification inside an animated folder, once the user data has loaded. A view
 * model loads the user, and the screen shows a spinner or an error message until a successful
 * state arrives. After that, the folder is drawn as stacked layers: back, letter, sleeve, ID card
 * and front cover. Two remembered flags drive the taps. Flipping the cover animates it open and
 * starts confetti through a second view model. Tapping the letter fades it out, dims the folder
 * and slides up a modal whose Done button pops the navigation back stack.
 */
package com.renvebex.folderly.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.EaseInOut
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.adaptive.ExperimentalMaterial3AdaptiveApi
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.window.core.layout.WindowWidthSizeClass
import androidx.window.core.layout.WindowSizeClass
import com.renvebex.folderly.R
import com.renvebex.folderly.screens.todo.KonfettiViewModel
import com.renvebex.folderly.viewmodel.IdentificationViewModel
import nl.dionsegijn.konfetti.compose.KonfettiView
import nl.dionsegijn.konfetti.compose.OnParticleSystemUpdateListener
import nl.dionsegijn.konfetti.core.PartySystem
import unnamed.AppTypography

@Composable
@OptIn(ExperimentalMaterial3AdaptiveApi::class)
fun WelcomeMessage(
    navController: NavController,
    confettiViewModel: KonfettiViewModel = hiltViewModel(),
    viewModel: IdentificationViewModel = hiltViewModel(),
    windowSizeClass: WindowSizeClass = currentWindowAdaptiveInfo().windowSizeClass
) {
    // Idle is the starting value, so the state is never null before the LiveData first emits; the
    // confetti branch below only draws while it is Started.
    val confettiState by confettiViewModel.state.observeAsState(KonfettiViewModel.State.Idle)
    val userState by viewModel.userState.collectAsState()

    // Fetch user on first composition
    LaunchedEffect(Unit) {
        // The Unit key means the fetch runs once when the composable enters composition, not on
        // every recomposition caused by state changes.
        viewModel.fetchUser()
    }

    // Handle loading/error states
    when (userState) {
        is IdentificationViewModel.UserUIState.Loading -> {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
            // The early return skips every remember and animation below, so isFlipped and
            // letterTapped start at false the first time the folder is actually shown.
            return
        }
        is IdentificationViewModel.UserUIState.Error -> {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // userState is a delegated property, so Kotlin cannot smart-cast it after the is
                // check; the explicit cast is needed to read message.
                Text("Error: ${(userState as IdentificationViewModel.UserUIState.Error).message}")
            }
            return
        }
        else -> {
            // Continue with normal rendering
        }
    }

    // Toggled by tapping the front cover; it drives the cover's rotation, its slight x shift, the
    // letter's lift and the fade of the cover's printed content.
    val isFlipped = remember { mutableStateOf(false) }
    // Set true by tapping the letter and false by tapping the modal image; it drives the letter
    // fade, the dim overlay and the modal's visibility.
    val letterTapped = remember { mutableStateOf(false) }
    // -180 degrees turns the cover fully over its hinge edge, which is set by the transformOrigin
    // on the cover Box.
    val frontFolderAngle by animateFloatAsState(
        targetValue = if (isFlipped.value) -180f else 0f,
        animationSpec = tween(durationMillis = 400, easing = EaseInOut)
    )

    val frontFolderOffsetX by animateDpAsState(
        targetValue = if (isFlipped.value) -2.dp else 0.dp,
        animationSpec = tween(durationMillis = 400, easing = EaseInOut)
    )

    val letterOffsetY by animateDpAsState(
        targetValue = if (isFlipped.value) -10.dp else 0.dp,
        animationSpec = tween(durationMillis = 400, easing = EaseInOut)
    )

    // This fade and the cover fade below take 200 ms, half the 400 ms flip. Because EaseInOut is
    // symmetric, the cover content reaches alpha 0 when the flip is at its midpoint, near -90
    // degrees, where the cover is edge-on.
    val letterOpacity by animateFloatAsState(
        targetValue = if (letterTapped.value) 0f else 1f,
        animationSpec = tween(durationMillis = 200, easing = EaseInOut)
    )

    val frontFolderOpacity by animateFloatAsState(
        targetValue = if (isFlipped.value) 0f else 1f,
        animationSpec = tween(durationMillis = 200, easing = EaseInOut)
    )

    val infiniteTransition = rememberInfiniteTransition()
    // Reverse repeat makes a two-second cycle: alpha rises from 0 to 1 over one second, then falls
    // back. It pulses the "Tap me" hint.
    val opacityAnimation by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        )
    )

    // Runs on the same transition, oscillating between 0.3 and 0.05. It is the alpha of the cyan
    // wash over the letter, so the letter shimmers while it is visible.
    val tintAnimation by infiniteTransition.animateFloat(
        initialValue = 0.3f,
        targetValue = 0.05f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        )
    )

    // Every state other than Loading or Error reaches this line and is read as Success to get the
    // user.
    val user = (userState as IdentificationViewModel.UserUIState.Success).user

    // Load bitmaps from file paths
    val profileImageBitmap = loadImageFromFile(user.profileImagePath)?.asImageBitmap()
    // Either image may be null; the profile slot then falls back to a block of the user's colour,
    // and the logo slot to the bundled drawable.
    val logoImageBitmap = loadImageFromFile(user.logoImagePath)?.asImageBitmap()

    // Larger windows get a scaled-up folder
    val scaleFactor = if (windowSizeClass.windowWidthSizeClass == WindowWidthSizeClass.MEDIUM
                        || windowSizeClass.windowWidthSizeClass == WindowWidthSizeClass.EXPANDED) {
        // Medium and expanded widths double the folder; compact width keeps it at 1x. scale acts
        // at draw time, so the layout size of the Box does not change.
        2f
    } else {
        1f
    }
    Box(
        contentAlignment = Alignment.TopStart
    ) {
        // Everything inside this Box is scaled together, including the dim overlay and the
        // confetti; the letter modal lies outside it and is not scaled.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .scale(scaleFactor),
            contentAlignment = Alignment.Center
        ) {
            Box(
                contentAlignment = Alignment.TopStart
            ) {
                // Siblings paint in declaration order, so this back panel sits under the letter,
                // the sleeve and the ID card declared after it.
                Image(
                    painter = painterResource(id = R.drawable.folderback),
                    contentDescription = "Back Folder",
                    modifier = Modifier
                        .size(183.46.dp, 229.32.dp)
                        .align(Alignment.Center)
                )
                // The letter is drawn between the back panel and the sleeve, so the sleeve hides
                // its lower part and it appears tucked inside. Tapping it sets letterTapped;
                // indication = null removes the ripple.
                Box(
                    modifier = Modifier
                        .size(135.25.dp, 220.15.dp)
                        .align(Alignment.Center)
                        .offset(y = letterOffsetY)
                        .graphicsLayer { alpha = letterOpacity }
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null
                        ) {
                            letterTapped.value = true
                        },
                    contentAlignment = Alignment.TopStart
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.letter),
                        contentDescription = "Letter",
                        modifier = Modifier
                            .matchParentSize()
                    )
                    // Same size as the letter; tintAnimation sets its cyan alpha.
                    Box(
                        modifier = Modifier
                            .size(135.25.dp, 220.15.dp)
                            .graphicsLayer { alpha = tintAnimation }
                            .background(Color.Cyan)
                    )
                }
                // The 0.5 dp x shift nudges the sleeve sideways against the back panel.
                Image(
                    painter = painterResource(id = R.drawable.foldersleeve),
                    contentDescription = "Folder Sleeve",
                    modifier = Modifier
                        .size(183.46.dp, 229.32.dp)
                        .align(Alignment.Center)
                        .offset(x = 0.5.dp, y = 0.dp)
                )
                // ID card with the user's data
                Box(
                    modifier = Modifier
                        .offset(x = 20.dp, y = -16.dp)
                        .scale(0.2f)
                        .rotate(3f),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The full card composable is shrunk to 20 percent and tilted 3 degrees to fit
                    // as a small card peeking from the folder.
                    IdentificationCardMain(
                        modifier = Modifier,
                        cardBackgroundColor = Color(user.selectedColor),
                        profileImage = profileImageBitmap,
                        logoImage = logoImageBitmap,
                        studentName = user.name,
                        schoolName = user.schoolName,
                        birthDate = user.birthDate,
                        schoolYear = user.schoolYear
                    )
                }
            }
            // TransformOrigin(0f, 1f) puts the pivot at the bottom-left corner, so rotationY
            // swings the cover around its left edge like a hinge. A larger cameraDistance lessens
            // the perspective stretch during the turn.
            Box(
                modifier = Modifier
                    .graphicsLayer(
                        rotationY = frontFolderAngle,
                        cameraDistance = 50f,
                        transformOrigin = TransformOrigin(0f, 1f)
                    )
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) {
                        // A second tap flips the cover back. Only the opening tap (false to true)
                        // calls explode, so closing never starts confetti.
                        isFlipped.value = !isFlipped.value
                        if (isFlipped.value) {
                            confettiViewModel.explode()
                        }
                    },
                contentAlignment = Alignment.TopStart
            ) {
                Image(
                    painter = painterResource(id = R.drawable.folderfront),
                    contentDescription = "Front Folder",
                    modifier = Modifier
                        .size(183.46.dp, 229.32.dp)
                        .offset(x = frontFolderOffsetX, 0.dp)
                )
                // This top-end badge repeats the profile picture and a barcode on the cover; it
                // fades with the cover when the folder opens.
                Box(
                    modifier = Modifier
                        .padding(13.dp)
                        .padding(end = 10.dp)
                        .align(Alignment.TopEnd)
                        .rotate(3f)
                        .graphicsLayer { alpha = frontFolderOpacity },
                    contentAlignment = Alignment.TopStart
                ) {
                    Box(
                        modifier = Modifier
                            .background(Color.White)
                            .border(1.dp, Color.Black, RectangleShape)
                            .padding(3.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Column(
                            verticalArrangement = Arrangement.spacedBy(3.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Profile image
                            if (profileImageBitmap != null) {
                                Image(
                                    bitmap = profileImageBitmap,
                                    contentDescription = "Profile",
                                    modifier = Modifier
                                        .size(38.dp, 47.dp)
                                        .border(1.dp, Color.Black, RectangleShape)
                                )
                            } else {
                                // Fallback color placeholder
                                Box(
                                    modifier = Modifier
                                        .background(Color(user.selectedColor))
                                        .size(38.dp, 47.dp)
                                        .border(1.dp, Color.Black, RectangleShape)
                                )
                            }
                            Image(
                                painter = painterResource(id = R.drawable.barcode),
                                contentDescription = "Barcode",
                                modifier = Modifier.size(38.dp, 6.dp),
                                contentScale = ContentScale.Crop
                            )
                        }
                    }
                }
                // The two stacked layers multiply: with the cover fade at 0.5 and the pulse at
                // 0.6, the hint shows at 0.3 alpha, and it stays hidden once the cover is open.
                Text(
                    text = "Tap me",
                    modifier = Modifier
                        .align(Alignment.Center)
                        .graphicsLayer { alpha = frontFolderOpacity }
                        .graphicsLayer { alpha = opacityAnimation },
                    style = AppTypography.h1,
                    textAlign = TextAlign.Center
                )
                // The -1 dp spacing overlaps the label's bottom border with the logo's top border,
                // so they read as one 1 dp line instead of two.
                Column(
                    modifier = Modifier
                        .padding(10.dp)
                        .align(Alignment.BottomStart)
                        .graphicsLayer { alpha = frontFolderOpacity },
                    verticalArrangement = Arrangement.spacedBy((-1).dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = "CLUB",
                        modifier = Modifier
                            .border(1.dp, Color.Black, RectangleShape)
                            .size(72.dp, 8.dp),
                        style = AppTypography.b1.copy(fontSize = 6.sp),
                        textAlign = TextAlign.Center
                    )
                    // The loaded logo is used when present; otherwise the bundled one fills the
                    // same 72 by 32 dp bordered slot.
                    if (logoImageBitmap != null) {
                        Image(
                            bitmap = logoImageBitmap,
                            contentDescription = "Logo",
                            modifier = Modifier
                                .size(72.dp, 32.dp)
                                .border(1.dp, Color.Black, RectangleShape)
                                .padding(3.dp)
                        )
                    } else {
                        // Fallback to the bundled logo
                        Image(
                            painter = painterResource(id = R.drawable.logo_1),
                            contentDescription = "Logo",
                            modifier = Modifier
                                .size(72.dp, 32.dp)
                                .border(1.dp, Color.Black, RectangleShape)
                                .padding(3.dp)
                        )
                    }
                }
            }

            // Dim the background while the letter is open
            if (letterTapped.value) {
                // Declared after the cover, so it paints over the whole scaled folder while the
                // modal is open.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.2f))
                )
            }

            // Confetti
            if (confettiState is KonfettiViewModel.State.Started) {
                // Another explicit cast, because confettiState is also a delegated property; the
                // party list comes from the Started state.
                KonfettiView(
                    modifier = Modifier.size(300.dp),
                    parties = (confettiState as KonfettiViewModel.State.Started).party,
                    updateListener = object : OnParticleSystemUpdateListener {
                        override fun onParticleSystemEnded(system: PartySystem, activeSystems: Int) {
                            // The listener fires for each party system that finishes. Calling
                            // ended only when no systems remain waits until all confetti has
                            // stopped.
                            if (activeSystems == 0) confettiViewModel.ended()
                        }
                    }
                )
            }
        }

        // Letter modal
        AnimatedVisibility(
            visible = letterTapped.value,
            enter = slideInVertically(
                animationSpec = tween(500, easing = FastOutSlowInEasing),
                initialOffsetY = { fullHeight -> fullHeight }
            ),
            exit = slideOutVertically(
                animationSpec = tween(500, easing = FastOutSlowInEasing),
                targetOffsetY = { fullHeight -> fullHeight }
            )
        ) {
            // The enclosing AnimatedVisibility slides this column up from one full own height
            // below its place and slides it back down on exit, over 500 ms each way.
            Column(
                modifier = Modifier.padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The source is remembered inside the animated content, so it is recreated each
                // time the modal enters composition again.
                val modalInteractionSource = remember { MutableInteractionSource() }
                // weight(1f) gives the image all the height left after the button and the 20 dp
                // spacing. Tapping it closes the modal, which fades the small letter back in;
                // isFlipped is unchanged, so the folder stays open.
                Image(
                    painter = painterResource(id = R.drawable.letter),
                    contentDescription = "Modal Image",
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .clickable(
                            interactionSource = modalInteractionSource,
                            indication = null
                        ) { letterTapped.value = false },
                    contentScale = ContentScale.Fit
                )
                // Leaving the screen happens only here; closing the modal by tapping the image
                // keeps the user on this screen.
                FolderlyButtons(
                    text = "Done",
                    onClick = { navController.popBackStack() },
                    modifier = Modifier,
                    version = ButtonVersion.F1,
                )
            }
        }
    }
}
