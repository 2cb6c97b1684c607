/*
 * Implements the study-set create, edit and view screens on top of StudySetViewModel. Create and
 * edit both pass a name and a SnapshotStateList of FlashCard into the shared private
 * StudySetEditor. The editor changes that list in place and calls back onSave; each screen then
 * hands a snapshot of the list to the view model and pops the back stack in its completion
 * callback. The view screen instead collects the cards as a Flow, so it reflects stored changes,
 * and links to the edit and review routes by string path.
 */
package com.renvebex.folderly.navigations

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.renvebex.folderly.backend.models.FlashCard
import com.renvebex.folderly.backend.models.StudySet
import com.renvebex.folderly.components.ButtonVersion
import com.renvebex.folderly.components.FolderlyButtons
import com.renvebex.folderly.components.MyTextField
import com.renvebex.folderly.components.NewFlashCard
import com.renvebex.folderly.components.TopBar
import com.renvebex.folderly.functions.validateFlashCards
import com.renvebex.folderly.ui.theme.Colors
import com.renvebex.folderly.ui.theme.Spaces
import com.renvebex.folderly.viewmodel.StudySetViewModel
import kotlinx.coroutines.flow.first
import unnamed.AppTypography

/**
 * The empty card used to seed a new set and added by the Card button. studySetId is blank here, so
 * the card is not yet tied to any set.
 */
private fun blankFlashCard() = FlashCard(studySetId = "", term = "", definition = "", imagePath = null)

@Composable
fun StudySetsCreationScreen(
    navController: NavController,
    courseId: String,
    viewModel: StudySetViewModel = hiltViewModel()
) {
    // rememberSaveable keeps the typed name across configuration changes; the card list is held
    // with plain remember.
    var name by rememberSaveable { mutableStateOf("") }
    // Starts with one blank card so the editor is never empty at first.
    val flashCards = remember { mutableStateListOf(blankFlashCard()) }
    StudySetEditor(navController, "New Study Set", name, { name = it }, flashCards, "Create") {
        // toList takes a snapshot, so the view model gets a plain list rather than the observable
        // one the editor keeps changing. popBackStack runs only through the completion callback.
        viewModel.createStudySet(courseId, name, flashCards.toList()) { navController.popBackStack() }
    }
}

@Composable
fun EditStudySetsScreen(
    navController: NavController,
    studySetId: String,
    viewModel: StudySetViewModel = hiltViewModel()
) {
    // The edit state starts empty and is filled once per studySetId by the effect below. Until
    // then the editor shows a blank name and no cards.
    var studySet by remember { mutableStateOf<StudySet?>(null) }
    var name by remember { mutableStateOf("") }
    val flashCards = remember { mutableStateListOf<FlashCard>() }
    // Runs once for each studySetId. The first value of the cards flow is read as a one-shot
    // snapshot and not collected, so later stored changes do not reach the editor while it is
    // open.
    LaunchedEffect(studySetId) {
        studySet = viewModel.getStudySetById(studySetId)
        // A set that cannot be found leaves the name blank, which keeps the save button disabled.
        name = studySet?.term ?: ""
        flashCards.addAll(viewModel.getFlashCardsByStudySetId(studySetId).first())
    }
    StudySetEditor(navController, "Edit Study Set", name, { name = it }, flashCards, "Save") {
        // Saving does nothing until the set has loaded. copy keeps the original's id and other
        // fields and only replaces term with the edited name.
        studySet?.let { original ->
            viewModel.updateStudySet(original.copy(term = name), flashCards.toList()) { navController.popBackStack() }
        }
    }
}

/**
 * The set's name and its cards (components/FlashCards.kt editor). The save button is enabled while
 * the name is filled in and validateFlashCards accepts the cards.
 */
@Composable
private fun StudySetEditor(
    navController: NavController,
    title: String,
    name: String,
    onNameChange: (String) -> Unit,
    flashCards: SnapshotStateList<FlashCard>,
    saveText: String,
    onSave: () -> Unit
) {
    // The third positional argument is hasBackButton = true, so back pops the stack.
    Scaffold(
        topBar = { TopBar(navController, title, true) },
        containerColor = Color.White
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(Spaces.padding)
        ) {
            // 60 dp of bottom padding keeps the last list items clear of the save button laid over
            // the bottom of the Box.
            LazyColumn(modifier = Modifier.padding(bottom = 60.dp)) {
                item {
                    MyTextField(value = name, onValueChange = onNameChange, placeholder = "Enter study set name", label = "Study set")
                    Spacer(modifier = Modifier.height(Spaces.spaceHeight))
                }
                // Keyed by flashCardId, so each NewFlashCard keeps its own state when a card is
                // removed. Each edit replaces the card at its index with a copy; the state list
                // reports that as a change, and only that row recomposes.
                itemsIndexed(flashCards, key = { _, card -> card.flashCardId }) { index, card ->
                    NewFlashCard(
                        flashCard = card,
                        onTermChange = { flashCards[index] = card.copy(term = it) },
                        onDefinitionChange = { flashCards[index] = card.copy(definition = it) },
                        onClose = { flashCards.removeAt(index) },
                        modifier = Modifier.padding(bottom = Spaces.spaceHeight)
                    )
                }
                item {
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                        // Appends one blank card to the end of the list.
                        FolderlyButtons(text = "Card", onClick = { flashCards.add(blankFlashCard()) }, version = ButtonVersion.V3)
                    }
                }
            }
            // The cards are mapped to pairs of TextFieldValue because validateFlashCards takes
            // that shape; a null definition is passed as empty text. The check is recomputed on
            // every recomposition, so the button follows each edit.
            FolderlyButtons(
                text = saveText,
                enabled = name.isNotBlank() && validateFlashCards(
                    flashCards.map { TextFieldValue(it.term) to TextFieldValue(it.definition ?: "") }
                ),
                onClick = onSave,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth(),
                version = ButtonVersion.F1
            )
        }
    }
}

/**
 * A study set's cards, with "Edit" and "Review" (the flash-card review).
 */
@Composable
fun StudySetViewScreen(
    navController: NavController,
    studySetId: String,
    viewModel: StudySetViewModel = hiltViewModel()
) {
    // The set's name is loaded once per id. The cards come from a flow collected as state,
    // starting from an empty list, so the count and the list update when the stored cards change.
    var studySet by remember { mutableStateOf<StudySet?>(null) }
    LaunchedEffect(studySetId) { studySet = viewModel.getStudySetById(studySetId) }
    // remember(studySetId) keeps the same flow across recompositions, so collectAsState does not
    // resubscribe each time.
    val flashCards by remember(studySetId) { viewModel.getFlashCardsByStudySetId(studySetId) }.collectAsState(emptyList())

    Scaffold(
        topBar = { TopBar(navController, studySet?.term ?: "", true) },
        containerColor = Color.White
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(Spaces.padding)
        ) {
            // Counts the cards, e.g. three cards show 3 terms; it reads 0 terms until the flow's
            // first emission.
            Text(text = "${flashCards.size} terms", style = AppTypography.h1, color = Colors.textGray)
            LazyColumn(modifier = Modifier.weight(1f)) {
                items(flashCards, key = { it.flashCardId }) { card ->
                    Column(modifier = Modifier.padding(vertical = 8.dp)) {
                        Text(text = card.term, style = AppTypography.h1)
                        // A null definition shows as empty text.
                        Text(text = card.definition ?: "", style = AppTypography.b1, color = Colors.textGray)
                    }
                    HorizontalDivider()
                }
            }
            Row(modifier = Modifier.fillMaxWidth()) {
                // The routes are plain strings with the id appended as a path segment.
                FolderlyButtons(
                    text = "Edit",
                    onClick = { navController.navigate("EditStudySets/$studySetId") },
                    modifier = Modifier.weight(1f),
                    version = ButtonVersion.F4
                )
                Spacer(modifier = Modifier.width(8.dp))
                FolderlyButtons(
                    text = "Review",
                    onClick = { navController.navigate("FlashCardsActivity/$studySetId") },
                    modifier = Modifier.weight(1f),
                    version = ButtonVersion.F1
                )
            }
        }
    }
}
