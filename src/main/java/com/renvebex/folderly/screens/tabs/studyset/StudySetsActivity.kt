/*
 * A Compose screen listing a course's study sets, plus a crossfade transition used by the review
 * screens. The list comes from StudySetViewModel as a flow collected into state. Navigation uses
 * string routes that carry the course id or study-set id. The card colour arrives as an ARGB int
 * and is applied to every card.
 */
package com.renvebex.folderly.screens.tabs.studyset

import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.renvebex.folderly.components.ButtonVersion
import com.renvebex.folderly.components.FolderlyButtons
import com.renvebex.folderly.ui.theme.Colors
import com.renvebex.folderly.viewmodel.StudySetViewModel
import unnamed.AppTypography

/**
 * A course's study sets, each drawn as a card in the course colour. Tapping one opens it;
 * "+ Study Set" opens the editor for a new one.
 */
@Composable
fun StudySetsActivity(
    navController: NavController,
    courseId: String,
    selectedColor: Int,
    viewModel: StudySetViewModel = hiltViewModel()
) {
    // The flow is created once per courseId, so recompositions reuse it and a new course starts a
    // new one. Until the first emission the list is empty, so the empty message shows briefly even
    // for a course that has sets.
    val studySets by remember(courseId) { viewModel.getStudySetsByCourseId(courseId) }.collectAsState(emptyList())

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(bottom = 20.dp)
    ) {
        Spacer(modifier = Modifier.height(20.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            // Routes to the creation screen with the course id as a path segment, so the receiving
            // route must read it in that form.
            FolderlyButtons(
                text = "Study Set",
                onClick = { navController.navigate("StudySetsCreation/$courseId") },
                version = ButtonVersion.V3
            )
        }
        Spacer(modifier = Modifier.height(10.dp))
        // Shown only while the collected list is empty.
        if (studySets.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(text = "No study sets yet", style = AppTypography.h1, color = Colors.textGray)
            }
        }
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // Keyed by studySetId, so a card keeps its place and state when sets are added or
            // removed; ids must be unique within the list. Modifier order matters: background and
            // border come before clickable, so the ripple and the 16 dp inner padding sit inside
            // the coloured card, while the 6 dp vertical padding outside them spaces the cards
            // apart.
            items(studySets, key = { it.studySetId }) { studySet ->
                Text(
                    text = studySet.term,
                    style = AppTypography.h1,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 6.dp)
                        .background(Color(selectedColor), RoundedCornerShape(10.dp))
                        .border(1.25.dp, Color.Black, RoundedCornerShape(10.dp))
                        .clickable { navController.navigate("StudySetView/${studySet.studySetId}") }
                        .padding(16.dp)
                )
            }
        }
    }
}

// Crossfade between the review states.
fun ContentTransitions(): ContentTransform = fadeIn(tween(300)) togetherWith fadeOut(tween(300))
