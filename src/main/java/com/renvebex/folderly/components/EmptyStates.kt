package com.renvebex.folderly.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvebex.folderly.R
import com.renvebex.folderly.ui.theme.Colors
import unnamed.AppTypography

/**
 * Selects which texts EmptyStates shows and whether it has a create button.
 */
enum class Version { ARCHIVE, COURSE, SCHED, LINKS, FILES }

enum class Todo { ONGOING, MISSED, COMPLETED }

/**
 * Shown in place of an empty list. Every version but ARCHIVE offers a button that calls
 * onCreateClick.
 */
@Composable
fun EmptyStates(version: Version, onCreateClick: () -> Unit) {
    // Each branch builds a four-item list that is destructured by position, so the entries must
    // stay in the order emoji, title, body, button label. The when is exhaustive, so a new Version
    // will not compile until it gets a branch here.
    val (emoji, title, body, button) = when (version) {
        Version.ARCHIVE -> listOf("\uD83D\uDDC4\uFE0F", "No archived courses", "Courses you archive will show up here.", "")
        Version.COURSE -> listOf("\uD83D\uDCC2", "No courses yet", "Add your first course to get started.", "Course")
        Version.SCHED -> listOf("\uD83D\uDD52", "No schedules yet", "Add a class to see it on your week.", "Schedule")
        Version.LINKS -> listOf("\uD83D\uDD17", "No links yet", "Save the links you use for this course.", "Link")
        Version.FILES -> listOf("\uD83D\uDCC4", "No files yet", "Attach the files you need for this course.", "File")
    }
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = emoji, fontSize = 40.sp)
        Text(text = title, style = AppTypography.h1, textAlign = TextAlign.Center)
        Text(text = body, style = AppTypography.b1, color = Colors.textGray, textAlign = TextAlign.Center)
        // Only ARCHIVE skips the button, so its fourth entry is never displayed.
        if (version != Version.ARCHIVE) {
            FolderlyButtons(text = button, onClick = onCreateClick, version = ButtonVersion.V1)
        }
    }
}

@Composable
fun ToDoEmptyState(modifier: Modifier = Modifier, todo: Todo) {
    // This uses the same destructuring by position, with three entries. Extra list items would be
    // ignored, and a missing one would throw when it is destructured.
    val (emoji, title, body) = when (todo) {
        Todo.ONGOING -> listOf("\uD83C\uDF89", "No to-dos", "Tap \"To-do\" to add one.")
        Todo.MISSED -> listOf("\uD83D\uDC4D", "Nothing missed", "To-dos past their deadline show up here.")
        Todo.COMPLETED -> listOf("\uD83D\uDCDD", "Nothing completed yet", "Checked-off to-dos show up here.")
    }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = emoji, fontSize = 40.sp)
        Text(text = title, style = AppTypography.h1, textAlign = TextAlign.Center)
        Text(text = body, style = AppTypography.b1, color = Colors.textGray, textAlign = TextAlign.Center)
    }
}

// Placeholder inside the to-do icon box while no emoji is picked.
@Composable
fun EmojiEmptyState() {
    // The image is drawn at 40 dp and 0.4 alpha, so it reads as an empty slot rather than a chosen
    // icon.
    Image(
        painter = painterResource(R.drawable.face_smiling),
        contentDescription = "Pick an icon",
        modifier = Modifier
            .size(40.dp)
            .alpha(0.4f)
    )
}
