package com.renvebex.folderly.screens.tabs.studyset

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.alexstyl.swipeablecard.Direction
import com.alexstyl.swipeablecard.ExperimentalSwipeableCardApi
import com.alexstyl.swipeablecard.SwipeableCardState
import com.alexstyl.swipeablecard.rememberSwipeableCardState
import com.alexstyl.swipeablecard.swipableCard
import com.renvebex.folderly.backend.models.FlashCard
import com.renvebex.folderly.components.ButtonVersion
import com.renvebex.folderly.components.FolderlyButtons
import com.renvebex.folderly.components.TopBar
import com.renvebex.folderly.ui.theme.Colors
import com.renvebex.folderly.ui.theme.Spaces
import com.renvebex.folderly.viewmodel.StudySetViewModel
import kotlinx.coroutines.launch
import unnamed.AppTypography

/**
 * Owns the review state shared by every screen: the loaded cards, the loading flag, the count of
 * cards marked known and the global swap flag. The screen is chosen by comparing checkedCount with
 * the list size, so the counter must be reset whenever the deck restarts.
 */
@Composable
fun FlashCardsActivity(navController: NavController, viewModel: StudySetViewModel = hiltViewModel(), studySetId: String) {
    var flashCards = remember { mutableStateOf<List<FlashCard>>(emptyList()) }
    var isLoading = remember { mutableStateOf(true) }
    var studySetName = remember { mutableStateOf("") }
    val checkedCount = remember { mutableStateOf(0) }
    val isSwappedGlobally = remember { mutableStateOf(false) }

    // Reruns only when studySetId changes. A missing study set ends loading with an empty list,
    // which shows the Empty screen. Otherwise every emission of the card flow replaces the list
    // and clears the loading flag, so the spinner goes away at the first emission.
    LaunchedEffect(studySetId) {
        val studySet = viewModel.getStudySetById(studySetId)
        if (studySet == null) {
            isLoading.value = false
            return@LaunchedEffect
        }
        studySetName.value = studySet.term
        viewModel.getFlashCardsByStudySetId(studySetId).collect { newFlashCards ->
            flashCards.value = newFlashCards
            isLoading.value = false
        }
    }

    // Restarts a review: zeroing the counter takes the screen out of CheckedAll, and the shuffled
    // list becomes the deck that FlashCardScreen copies when it enters composition again.
    fun resetState() {
        checkedCount.value = 0
        flashCards.value = flashCards.value.shuffled()
    }
    // The toggleSwapped callback flips the flag passed down to every FlippableCard, so term and
    // definition trade faces on all cards at once.
    Scaffold(
        topBar = {
            TopBar(
                navController,
                "Review",
                true,
                false,
                false,
                false,
                null,
                null,
                null,
                false,
                false,
                true,
                toggleSwapped = {
                    isSwappedGlobally.value = !isSwappedGlobally.value       // toggleSwapped
                },
                false,
                false
            )
        },
        containerColor = Color.White
    ) { paddingValues ->
        AnimatedContent(
            targetState = when {
                // Order matters: Loading wins over Empty, and Empty is tested before CheckedAll so
                // that an empty list is not reported as fully mastered, since size 0 equals a
                // count of 0.
                isLoading.value -> "Loading"
                flashCards.value.isEmpty() -> "Empty"
                // For example, with 5 cards the fifth onMarkKnown call raises checkedCount to 5
                // and switches the content to CheckedAll.
                checkedCount.value == flashCards.value.size -> "CheckedAll"
                else -> "FlashCard"
            },
            transitionSpec = { ContentTransitions() },
            label = ""
        ) { cardState ->
            when (cardState) {
                "Loading" -> LoadingScreen(paddingValues)
                "Empty" -> EmptyScreen(paddingValues)
                "CheckedAll" -> CheckedAllScreen(paddingValues, flashCards.value, navController, ::resetState)
                "FlashCard" -> FlashCardScreen(paddingValues, flashCards.value, onMarkKnown = { checkedCount.value += 1 }, isSwapped = isSwappedGlobally.value)
            }
        }
    }
}

/**
 * Centers a spinner inside the scaffold padding while the study set and cards load.
 */
@Composable
fun LoadingScreen(paddingValues: PaddingValues) {
    Box(
        Modifier
            .padding(paddingValues)
            .fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator()
    }
}

/**
 * Shown when the study set is missing or has no cards.
 */
@Composable
fun EmptyScreen(paddingValues: PaddingValues) {
    Box(
        Modifier
            .padding(paddingValues)
            .fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Text("No flashcards available", color = Color.Black)
    }
}

/**
 * Shown once every card has been marked known, so the counter reads size of size. Review Again
 * calls resetState to reshuffle and restart, and Finish Review pops this screen off the navigation
 * stack.
 */
@Composable
fun CheckedAllScreen(paddingValues: PaddingValues, originalFlashCards: List<FlashCard>, navController: NavController, resetState: () -> Unit) {
    Column(
        Modifier
            .padding(paddingValues)
            .padding(horizontal = 16.dp)
            .padding(bottom = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .background(Colors.activeButton, RoundedCornerShape(50.dp))
                .border(1.25.dp, Color.Black, shape = RoundedCornerShape(50.dp))                    .padding(horizontal = 10.dp, vertical = 2.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                text = "${originalFlashCards.size} of ${originalFlashCards.size} mastered",
                color = Colors.textBlack,
                textAlign = TextAlign.Center,
                style = AppTypography.h1
            )
        }
        Spacer(Modifier.height(Spaces.spaceHeight))
        // Weight 1 lets this block fill the height left between the counter and the buttons, which
        // centers the message vertically.
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(text = "👏", fontSize = 48.sp, textAlign = TextAlign.Center)
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = "Slaaay!",
                color = Color.Black,                    // Set text color to black
                textAlign = TextAlign.Center,       // Center-align text horizontally
                style = AppTypography.dp4.copy(fontWeight = FontWeight.Medium)
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = "You have mastered all the terms in this study set.\n" +
                        "You’re definitely ready to ace that test!",
                color = Colors.textGray,
                textAlign = TextAlign.Center,
                style = AppTypography.h1
            )
        }
        Spacer(Modifier.height(Spaces.spaceHeight))
        // Both buttons take weight 1, so they split the row width evenly around the 8 dp spacer.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            FolderlyButtons(
                text = "Review Again",
                onClick = { resetState() },
                modifier = Modifier.weight(1f),
                version = ButtonVersion.FC3
            )
            Spacer(modifier = Modifier.width(8.dp))
            FolderlyButtons(
                text = "Finish Review",
                onClick = { navController.popBackStack() },
                modifier = Modifier.weight(1f),
                version = ButtonVersion.FC4
            )
        }
    }
}

/**
 * Shows the card stack and the two answer buttons. The deck is a local copy taken from
 * originalFlashCards when this composable enters composition. Removing or recycling cards changes
 * only this copy, while known answers go up through onMarkKnown.
 */
@OptIn(ExperimentalSwipeableCardApi::class)
@Composable
fun FlashCardScreen(
    paddingValues: PaddingValues,
    originalFlashCards: List<FlashCard>,
    onMarkKnown: () -> Unit,
    isSwapped: Boolean // Global state for swapping term and definition
) {
    // remember has no key, so a new originalFlashCards list does not replace the local deck while
    // this screen stays composed.
    val flashCards = remember { mutableStateOf(originalFlashCards) }

    // Holds the swipe state of the current top card. It is reassigned during composition to
    // whichever card sits at the last index, and both the buttons and the offset flows read it.
    val topCardState = remember { mutableStateOf<SwipeableCardState?>(null) }
    // Ranges from -1 (fully left) to 1 (fully right) and drives the button tint.
    val swipeProgress = remember { mutableStateOf(0f) }
    val coroutineScope = rememberCoroutineScope()
    // Width of the card area in pixels, set on layout; it stays 0 until the first measurement.
    val maxWidth = remember { mutableStateOf(0f) }

    // The snapshotFlow reads topCardState.value, so it follows the new top card after each swipe
    // even though the effect starts only once.
    LaunchedEffect(Unit) {
        snapshotFlow { topCardState.value?.offset?.value?.x ?: 0f }
            .collect { offsetX ->
                // Clear the progress once the top card is back at rest
                if (offsetX == 0f) {
                    swipeProgress.value = 0f
                }
            }
    }

    Column(
        Modifier
            .padding(paddingValues)
            .padding(horizontal = 16.dp)
            .padding(bottom = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .background(Colors.activeButton, RoundedCornerShape(50.dp))
                .border(1.25.dp, Color.Black, shape = RoundedCornerShape(50.dp))                    .padding(horizontal = 10.dp, vertical = 2.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Cards leave the local deck only on a known answer, so the difference of sizes is the
            // mastered count: with 10 cards and 3 removed this reads 3 of 10 mastered.
            Text(
                text = "${originalFlashCards.size - flashCards.value.size} of ${originalFlashCards.size} mastered",
                color = Colors.textBlack,
                textAlign = TextAlign.Center,
                style = AppTypography.h1
            )
        }
        Spacer(Modifier.height(Spaces.spaceHeight))

        // Cards are drawn in list order inside this Box, so later cards are painted over earlier
        // ones and the last element is the visible top card.
        Box(
            Modifier
                .fillMaxSize()
                .weight(1f)
                .onGloballyPositioned { coordinates ->
                    maxWidth.value = coordinates.size.width.toFloat()
                },
            contentAlignment = Alignment.Center
        ) {
            // Swipe progress of the top card relative to the available width
            LaunchedEffect(topCardState.value) {
                // Restarts whenever the top card changes. For a 1000 px wide area an offset of 250
                // gives 0.25, and -1500 gives -1 after clamping. Before the width is known the
                // progress stays 0, which avoids dividing by zero.
                snapshotFlow { topCardState.value?.offset?.value?.x ?: 0f }
                    .collect { offsetX ->
                        swipeProgress.value = if (maxWidth.value > 0f) {
                            (offsetX / maxWidth.value).coerceIn(-1f, 1f)
                        } else {
                            0f
                        }
                    }
            }
            flashCards.value.forEachIndexed { index, flashCard ->
                key(flashCard.flashCardId) {
                    // The key around this call ties the swipe state, and the flip state inside
                    // FlippableCard, to the card's flashCardId, so they follow the card as others
                    // are removed or moved.
                    val cardState = rememberSwipeableCardState()

                    if (index == flashCards.value.lastIndex) {
                        topCardState.value = cardState
                    }
                    // depth is 0 for the top card and grows toward the bottom of the deck. With 4
                    // cards, index 3 gets depth 0 (no side inset, 20 dp bottom padding) and index
                    // 2 gets depth 1 (5 dp, 10 dp). Indexes 0 and 1 get depth 2 or more (10 dp, 0
                    // dp), so lower cards are narrower and reach further down, peeking out below
                    // the top one. The padding animates over 300 ms as a card moves up.
                    val depth = flashCards.value.size - 1 - index
                    val horizontalPadding by animateDpAsState(
                        when (depth) {
                            0 -> 0.dp
                            1 -> 5.dp
                            else -> 10.dp
                        },
                        animationSpec = tween(300)
                    )
                    val bottomPadding by animateDpAsState(
                        when (depth) {
                            0 -> 20.dp
                            1 -> 10.dp
                            else -> 0.dp
                        },
                        animationSpec = tween(300)
                    )
                    FlippableCard(
                        term = flashCard.term,
                        definition = flashCard.definition ?: "", // Handling null definition
                        modifier = Modifier
                            .swipableCard(
                                state = cardState,
                                onSwiped = { direction ->
                                    if (direction == Direction.Right) {
                                        // A right swipe counts the card as known in the parent and
                                        // removes it from the top of the local deck.
                                        onMarkKnown()
                                        flashCards.value = flashCards.value.dropLast(1)

                                    } else if (direction == Direction.Left) {
                                        // A left swipe rebuilds the top card from its studySetId,
                                        // term, definition and imagePath and puts it at index 0,
                                        // the bottom of the stack, so it comes back after the
                                        // other cards.
                                        val topCard = flashCards.value.lastOrNull()
                                        topCard?.let {
                                            val recycledCard = FlashCard(
                                                studySetId = it.studySetId,
                                                term = it.term,
                                                definition = it.definition,
                                                imagePath = it.imagePath
                                            )
                                            flashCards.value = listOf(recycledCard) + flashCards.value.dropLast(1)
                                        }
                                    }
                                }
                            )
                            .fillMaxSize()
                            .padding(bottom = bottomPadding)
                            .padding(horizontal = horizontalPadding),
                        isSwapped = isSwapped // Pass global swapping state to flip term and definition
                    )
                }
            }
        }
        Spacer(Modifier.height(Spaces.spaceHeight))

        // Button colors are recomputed whenever the swipe progress changes
        val rightCardBackgroundColor = remember(swipeProgress.value) {
            mutableStateOf(lerp(Color.Transparent, Colors.successState, swipeProgress.value.coerceIn(0f, 1f)))
        }
        val leftCardBackgroundColor = remember(swipeProgress.value) {
            mutableStateOf(lerp(Color.Transparent, Colors.dangerState, -swipeProgress.value.coerceIn(-1f, 0f)))
        }
        val rightCardTextColor = remember(swipeProgress.value) {
            mutableStateOf(lerp(Color.Black, Color.White, swipeProgress.value.coerceIn(0f, 1f)))
        }
        val leftCardTextColor = remember(swipeProgress.value) {
            mutableStateOf(lerp(Color.Black, Color.White, -swipeProgress.value.coerceIn(-1f, 0f)))
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Animates the top card off to the left, then moves the current last card to the
            // bottom of the deck as a left swipe does.
            FolderlyButtons(
                text = "I don't know",
                onClick = {
                    coroutineScope.launch {
                        topCardState.value?.swipe(Direction.Left)
                        flashCards.value.lastOrNull()?.let {
                            val recycledCard = FlashCard(
                                studySetId = it.studySetId,
                                term = it.term,
                                definition = it.definition,
                                imagePath = it.imagePath
                            )
                            flashCards.value = listOf(recycledCard) + flashCards.value.dropLast(1)
                        }
                    }
                },
                modifier = Modifier
                    .weight(1f)
                    .background(leftCardBackgroundColor.value, shape = RoundedCornerShape(50.dp)),
                version = ButtonVersion.FC1,
                contentsColor = leftCardTextColor.value,
            )
            FolderlyButtons(
                text = "I know",
                onClick = {
                    coroutineScope.launch {
                        // Animates the top card off to the right, then reports it as known and
                        // drops it from the local deck.
                        topCardState.value?.swipe(Direction.Right)
                        onMarkKnown()
                        flashCards.value = flashCards.value.dropLast(1)
                    }
                },
                modifier = Modifier
                    .weight(1f)
                    .background(rightCardBackgroundColor.value, shape = RoundedCornerShape(50.dp)),
                version = ButtonVersion.FC2,
                contentsColor = rightCardTextColor.value,
            )
        }
    }
}

/**
 * Shows one card face and flips it on tap. isFlipped belongs to each card, while isSwapped decides
 * which text is the front. Rotation, face alpha and background color all animate over 500 ms
 * toward the flipped or unflipped targets.
 */
@Composable
fun FlippableCard(term: String, definition: String, modifier: Modifier = Modifier, isSwapped: Boolean) {
    // State to track whether the card is flipped
    var isFlipped by remember { mutableStateOf(false) }

    val (frontText, backText) = if (!isSwapped) {
        term to definition  // Term on the front, Definition on the back
    } else {
        definition to term  // Definition on the front, Term on the back
    }

    // Animate the rotation
    val rotation by animateFloatAsState(
        targetValue = if (isFlipped) 180f else 0f,
        animationSpec = tween(durationMillis = 500, easing = FastOutSlowInEasing)
    )

    // Animate opacity of the front and back faces
    val frontAlpha by animateFloatAsState(
        targetValue = if (!isFlipped) 1f else 0f,
        animationSpec = tween(durationMillis = 500, easing = FastOutSlowInEasing)
    )
    val backAlpha by animateFloatAsState(
        targetValue = if (isFlipped) 1f else 0f,
        animationSpec = tween(durationMillis = 500)
    )
    val cardBackgroundColor by animateColorAsState(
        targetValue = if (!isFlipped) Colors.cardColor else Colors.activeButton,
        animationSpec = tween(durationMillis = 500, easing = FastOutSlowInEasing)
    )

    // Add a flip on click animation
    Box(
        modifier = modifier
            .clickable {
                isFlipped = !isFlipped
            }
            .graphicsLayer {
                // Rotating about the X axis flips the card top over bottom. Multiplying by density
                // sets the camera distance in pixels in proportion to screen density.
                rotationX = -rotation
                cameraDistance = 8 * density
            },
        contentAlignment = Alignment.Center
    ) {
        val cardShape = RoundedCornerShape(10.dp)

        Card(
            modifier = Modifier
                .fillMaxSize()
                .border(1.25.dp, Colors.textBlack, shape = cardShape),
            shape = cardShape,
        ) {
            // Column ensures text is centered properly
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(cardBackgroundColor, shape = cardShape)
                    .border(1.25.dp, Colors.textBlack, shape = cardShape)
                    .padding(15.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Past 90 degrees the card faces away from the viewer, so the front text gives way
                // to the back text at the midpoint of the flip.
                if (rotation <= 90f) {
                    Text(
                        text = frontText,
                        modifier = Modifier.graphicsLayer {
                            alpha = frontAlpha
                        },
                        color = Colors.textBlack,
                        textAlign = TextAlign.Center,
                        style = AppTypography.dp4.copy(fontWeight = FontWeight.Medium)
                    )
                } else {
                    // Modify text for better formatting
                    val formattedText = backText
                        .replace(Regex("\\.\\s+"), ". ")  // Ensure one space after a full stop
                        .replace(Regex("\\n{2,}"), "\n\n")  // Collapse runs of blank lines into one

                    Text(
                        text = formattedText,
                        modifier = Modifier.graphicsLayer {
                            alpha = backAlpha
                            rotationX = if (rotation > 90f) 180f else 0f // Counter-rotate so the back text is not upside down
                        },
                        color = Colors.textBlack,
                        textAlign = TextAlign.Center,
                        style = AppTypography.dp4.copy(
                            fontSize =
                                when {
                                    // Size is chosen from the length of the unformatted back text:
                                    // 250 characters gives 18 sp, 301 gives 16 sp, and 100 or
                                    // fewer keeps the theme's dp4 size.
                                    backText.length > 300 -> 16.sp   // Shrink more if very long
                                    backText.length > 200 -> 18.sp   // Shrink moderately if long
                                    backText.length > 100 -> 20.sp   // Slight shrink for medium-length
                                    else -> AppTypography.dp4.fontSize // Keep normal for shorter text
                                },
                            fontWeight = FontWeight.Medium
                        )
                    )
                }
            }
        }
    }
}
