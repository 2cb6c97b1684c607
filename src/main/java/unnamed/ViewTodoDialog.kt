package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import androidx.window.core.layout.WindowSizeClass
import androidx.window.core.layout.WindowWidthSizeClass
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import com.renvebex.folderly.R
import com.renvebex.folderly.backend.models.LabelType
import com.renvebex.folderly.backend.models.SubTodo
import com.renvebex.folderly.backend.models.ToDo
import com.renvebex.folderly.backend.models.ToDoWithSubTodos
import com.renvebex.folderly.functions.formatDateTime
import com.renvebex.folderly.ui.components.DeleteLabelDialog
import com.renvebex.folderly.ui.theme.Colors
import java.time.LocalDateTime

/**
 * Root dialog for one to-do; every callback is passed straight down to the section that uses it,
 * and windowSizeClass is read from the current window unless given, so tests or previews can force
 * a width class.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ViewTodoDialog(
    todoWithSubTodos: ToDoWithSubTodos,
    onDismiss: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onSubTodoCheckedChange: (SubTodo, Boolean) -> Unit,
    isMissed: Boolean = false,
    isCompleted: Boolean = false,
    isPreview: Boolean = true,
    windowSizeClass: WindowSizeClass = currentWindowAdaptiveInfo().windowSizeClass
) {

    // MEDIUM and EXPANDED width classes both count as tablet; COMPACT, and any other value, gets
    // the phone layout.
    val isTablet =
        (windowSizeClass.windowWidthSizeClass == WindowWidthSizeClass.MEDIUM ||
                windowSizeClass.windowWidthSizeClass == WindowWidthSizeClass.EXPANDED)

    // With usePlatformDefaultWidth off, fillMaxWidth spans the whole window, so the horizontal
    // padding alone sets the margins: 100dp per side on tablets and 10dp on phones.
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = if (isTablet) 100.dp else 10.dp, vertical = 0.dp),
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        ),
        content = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .drawWithContent { drawContent() }
                    .background(Color.White)
            ) {
                // Sections are stacked top to bottom in a fixed order (header, title, description,
                // subtasks, buttons), and each one draws its own separators.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(20.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Header with category and date
                    Spacer(modifier = Modifier.height(20.dp))
                    // The header and the title are always shown, even when the label or the
                    // deadline is empty.
                    HeaderSection(todoWithSubTodos.todo)

                    // Title section
                    Spacer(modifier = Modifier.height(16.dp))
                    TitleSection(todoWithSubTodos.todo)

                    // Description section
                    if (todoWithSubTodos.todo.description?.isNotBlank() == true) {
                        // A null, empty or whitespace-only description skips the whole block,
                        // including its spacing and its dividers.
                        DescriptionSection(todoWithSubTodos.todo)
                    }

                    // Subtasks section
                    if (todoWithSubTodos.subTodos.isNotEmpty()) {
                        // An empty subtask list skips the header, the list and both dividers, so
                        // no "0/0 COMPLETED" badge ever shows.
                        SubtasksSection(todoWithSubTodos.subTodos, onSubTodoCheckedChange)
                    }

                    // Action buttons
                    Spacer(modifier = Modifier.height(16.dp))
                    // With isPreview false the dialog has no buttons at all, and onEdit and
                    // onDelete are never called.
                    if(isPreview) {
                        // The name is passed down only so the delete confirmation can show which
                        // item will be removed.
                        ActionButtons(onEdit, onDelete, todoWithSubTodos.todo.name)
                    }
                }
            }
        })
}

/**
 * Top strip of the dialog: a rule, then two side-by-side bordered badges for the label and the
 * deadline.
 */
@Composable
fun HeaderSection(todo: ToDo) {

    // The fixed 1.5dp height matches the thickness, so the rule takes no extra vertical space.
    HorizontalDivider(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.5.dp),
        thickness = 1.5.dp,
        color = Colors.blueBox
    )
    Spacer(modifier = Modifier.height(4.dp))
    // The negative spacing of -1.5dp equals the border width, so the two badges overlap and their
    // shared edge is drawn as one 1.5dp line instead of two.
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.spacedBy((-1.5).dp)
    ) {
        // Category badge
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(0.5f)
                .border(1.5.dp, Colors.blueBox)
                .padding(horizontal = 4.dp),
            contentAlignment = Alignment.TopStart
        ) {

            // The label is upper-cased and kept to one line, so a long label is cut off at the
            // badge edge rather than growing the header.
            Text(
                text = todo.label.uppercase(),
                color = Colors.textBlack,
                maxLines = 1,
                style = AppTypography.b1,
            )
        }
        // Date badge
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(0.5f)
                .border(1.5.dp, Colors.blueBox)
                .padding(horizontal = 4.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The icon and the date take the same deadline colour, so the two always agree.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(3.dp)
            ) {
                // The icon has no content description, which leaves the date text as the only
                // accessible label.
                Icon(
                    painter = painterResource(id = R.drawable.calendar),
                    contentDescription = null,
                    modifier = Modifier.size(12.dp),
                    tint = getTodoColor(todo, isTitle = false)
                )

                // With no deadline the badge keeps the calendar icon but shows an empty string;
                // otherwise the formatted date is upper-cased to match the label badge.
                Text(
                    text =
                        todo.deadlineDate?.let { formatDateTime(it).uppercase() } ?: "",
                    color = getTodoColor(todo, isTitle = false),
                    style = AppTypography.b1,
                )
            }
        }
    }
}

/**
 * Chooses a colour from the archive flag and the deadline compared with the current time. For the
 * title, isTitle=true turns the future-deadline green into black, so only overdue titles are
 * coloured.
 */
fun getTodoColor(
    todo: ToDo,
    isTitle: Boolean
): Color = when {
    // Archived to-dos are black whatever their deadline, because this branch is checked first.
    todo.isArchived -> Color.Black
    // After this null check, the later branches can call isBefore and isAfter on deadlineDate
    // directly.
    todo.deadlineDate == null -> Color.Black
    // Any past deadline is dangerState for both the badge and the title; for example, a deadline
    // of LocalDateTime.now() taken when the preview data is built has usually passed by the time
    // this runs.
    todo.deadlineDate.isBefore(LocalDateTime.now()) -> Colors.dangerState
    todo.deadlineDate.isAfter(LocalDateTime.now()) -> {
        // Future deadline: badge and icon use successState, while the title stays black. A
        // deadline exactly equal to the current time matches neither comparison and falls through
        // to black.
        if (isTitle) Color.Black
        else Colors.successState
    }

    else -> Color.Black
}


/**
 * Centred title line, the emoji followed by the name, closed by a double rule.
 */
@Composable
fun TitleSection(todo: ToDo) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = buildAnnotatedString {
                // The emoji is enlarged to 24sp in its own span, so it sizes independently of the
                // name that follows.
                withStyle(AppTypography.h1.copy(fontSize = 24.sp).toSpanStyle()) {
                    append(todo.emoji)
                }
                // This plain space takes the Text's base style and colour, not either span style.
                append(" ")
                withStyle(AppTypography.dp1.toSpanStyle()) {
                    // The name takes the dp1 style, while the colour set on the Text below comes
                    // from getTodoColor with isTitle=true.
                    append(todo.name)
                }
            },
            modifier = Modifier.fillMaxWidth(),
            color = getTodoColor(todo, isTitle = true),
            overflow = TextOverflow.Ellipsis,
            maxLines = 3,
            textAlign = TextAlign.Center
        )
        // The two 1.5dp rules 4dp apart form the double rule that also closes the description
        // section.
        Spacer(modifier = Modifier.height(16.dp))
        HorizontalDivider(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.5.dp),
            thickness = 1.5.dp,
            color = Colors.blueBox

        )
        Spacer(modifier = Modifier.height(4.dp))
        HorizontalDivider(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.5.dp),
            thickness = 1.5.dp,
            color = Colors.blueBox

        )
    }
}

/**
 * Labelled description block with a double rule underneath.
 */
@Composable
fun DescriptionSection(todo: ToDo) {
    // This repeats the caller's blank test, so the function draws nothing when called directly
    // with a null or blank description.
    if (todo.description?.isNotBlank() == true) {
        Spacer(modifier = Modifier.height(14.dp))
        Column(modifier = Modifier.fillMaxWidth()) {
            SectionHeader("DESCRIPTION")

            Spacer(modifier = Modifier.height(8.dp))
            // The scroll state is remembered only while the description is shown, so it starts at
            // the top again if the block is removed and later returns.
            val scrollState = rememberScrollState()
            // The text shows up to 90dp and scrolls inside that height, so a long description
            // cannot push the subtasks and buttons out of the dialog.
            Text(
                text = todo.description,
                modifier = Modifier
                    .heightIn(max = 90.dp)
                    .verticalScroll(scrollState),
                color = Colors.textBlack,
                style = AppTypography.b1

            )
            Spacer(modifier = Modifier.height(16.dp))
            HorizontalDivider(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.5.dp),
                thickness = 1.5.dp,
                color = Colors.blueBox
            )
            Spacer(modifier = Modifier.height(4.dp))
            HorizontalDivider(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.5.dp),
                thickness = 1.5.dp,
                color = Colors.blueBox

            )

        }
    }
}

/**
 * Header with the completion count, then a height-capped list of subtask rows between two rules.
 */
@Composable
fun SubtasksSection(
    subtasks: List<SubTodo>,
    onSubTodoCheckedChange: (SubTodo, Boolean) -> Unit
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        SubtasksHeader(subtasks)

        HorizontalDivider(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.5.dp),
            thickness = 1.5.dp,
            color = Colors.blueBox

        )
        // screenHeightDp is a whole number of dp for the current configuration, so the cap follows
        // rotation.
        val screenHeight = LocalConfiguration.current.screenHeightDp

        // The list is capped at a third of the screen height, for example 800dp gives about
        // 266.7dp. Longer lists scroll inside it, while short lists take only the height they
        // need.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = ((screenHeight / 3f).dp))
        ) {
            // The zero-based position is passed down only to print the row number; the subtask
            // itself goes to the callback.
            itemsIndexed(subtasks) { index, subtask ->
                SubtaskItem(
                    index = index,
                    subtask = subtask,
                    onCheckedChange = onSubTodoCheckedChange
                )
            }

        }
        // Space between the last row and the closing rule.
        Spacer(modifier = Modifier.height(4.dp))


        HorizontalDivider(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.5.dp),
            thickness = 1.5.dp,
            color = Colors.blueBox

        )
    }

}

/**
 * Row holding the section pill on the left and the completion badge on the right.
 */
@Composable
fun SubtasksHeader(subtasks: List<SubTodo>) {
    Spacer(modifier = Modifier.height(6.dp))
    // Header
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Subtasks badge
        SectionHeader("SUBTO-DOS")
        // Completion count
        val completedCount = subtasks.count { it.isChecked }
        // The isNotEmpty test stops an empty list, where 0 == 0, from counting as complete; only a
        // non-empty list with every item checked turns the badge green.
        val allCompleted = completedCount == subtasks.size && subtasks.isNotEmpty()
        // For example, with two subtasks and one checked the badge reads "1/2 COMPLETED" on pink;
        // with both checked it reads "2/2 COMPLETED" on green.
        val countBackgroundColor =
            if (allCompleted) Colors.green else Colors.pink

        // The background is drawn before the border so the black outline sits on top with the same
        // 5dp corners.
        Box(
            modifier = Modifier
                .background(countBackgroundColor, RoundedCornerShape(5.dp))
                .border(1.dp, Color.Black, RoundedCornerShape(5.dp))
                .padding(horizontal = 8.dp, vertical = 4.dp)
            ,
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                text = "$completedCount/${subtasks.size} COMPLETED",
                color = Color.Black,
                textAlign = TextAlign.Center,
                style = AppTypography.b3
            )
        }

    }
    // Gap between this header and the divider the caller draws next.
    Spacer(modifier = Modifier.height(8.dp))
}

/**
 * One subtask row: the number, the text, a red vertical rule and a checkbox on the right.
 */
@Composable
fun SubtaskItem(
    index: Int,
    subtask: SubTodo,
    onCheckedChange: (SubTodo, Boolean) -> Unit
) {
    // IntrinsicSize.Min makes the row as tall as its tallest child, which gives the fillMaxHeight
    // divider a bounded height to match wrapped text.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Index and text
        Row(
            modifier = Modifier
                .padding(vertical = 8.dp)
                .weight(1f),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The row number is one-based and padded to two digits: index 0 shows "01" and index 9
            // shows "10", while index 99 shows "100" because padStart never cuts text.
            Text(
                text = (index + 1).toString().padStart(2, '0'),
                modifier = Modifier,
                style = AppTypography.b1

            )
            // Checked subtasks are greyed and struck through; the text wraps freely and makes the
            // row taller.
            Text(
                text = subtask.description,
                modifier = Modifier,
                style = AppTypography.b1.copy(
                    color = if (subtask.isChecked) Colors.textGray else Color.Black,
                    textDecoration = if (subtask.isChecked) TextDecoration.LineThrough else TextDecoration.None
                )

            )
        }

        Spacer(modifier = Modifier.width(8.dp))
        // The vertical rule fills the height set by the intrinsic measurement above.
        VerticalDivider(
            modifier = Modifier
                .fillMaxHeight()
                .width(1.5.dp),
            thickness = 1.5.dp,
            color = Colors.progressRed
        )
        Spacer(modifier = Modifier.width(8.dp))

        // Checkbox
        val interactionSource = remember { MutableInteractionSource() }
        // onCheckedChange is null so the Checkbox handles no clicks itself; the clickable modifier
        // below takes the tap without a ripple. The transparent box colours leave only the drawn
        // black border and the black checkmark visible.
        Checkbox(
            checked = subtask.isChecked,
            onCheckedChange = null,
            modifier = Modifier
                .padding(vertical = 8.dp)
                .size(24.dp)
                .border(
                    width = 1.dp, // Border thickness
                    color = Color.Black, // Border color
                    shape = RoundedCornerShape(4.dp)
                )
                .background(Color.Transparent, shape = RoundedCornerShape(4.dp))
                .fillMaxHeight()
                .align(Alignment.Top)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null // This removes the ripple effect
                ) {
                    // The requested value is the opposite of the current one; nothing changes
                    // locally, so the box stays as it is until the caller recomposes this row with
                    // an updated subtask.
                    onCheckedChange(subtask, !subtask.isChecked)
                },
            colors = CheckboxDefaults.colors(
                checkedColor = Color.Transparent,
                uncheckedColor = Color.Transparent,
                checkmarkColor = Color.Black
            ),
        )

    }
}

/**
 * Edit and Delete buttons, with a confirmation step before any delete.
 */
@Composable
fun ActionButtons(
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    todoName: String
) {
    // This flag lives only in this composable, so the confirmation closes and resets whenever the
    // buttons leave the composition.
    var deleteDialogIsVisible by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Edit has no confirmation and calls onEdit at once.
        ActionButton(
            text = "Edit",
            onClick = onEdit,
            borderColor = Color.Black,
            textColor = Color.Black,
            modifier = Modifier.weight(1f)
        )
        Spacer(modifier = Modifier.width(8.dp))
        // Delete only opens the confirmation; onDelete is never called from this button directly.
        ActionButton(
            text = "Delete",
            onClick = {
                deleteDialogIsVisible = true
            },
            borderColor = Colors.dangerState,
            textColor = Colors.dangerState,
            modifier = Modifier.weight(1f)
        )
    }

    if (deleteDialogIsVisible) {
        // showDialog is always true because visibility is controlled by the if above. On confirm,
        // onDelete runs first and the dialog closes afterwards; cancel only closes it.
        DeleteLabelDialog(
            showDialog = true,
            labelToDelete = todoName,
            onConfirmDelete = {
                onDelete()
                deleteDialogIsVisible = false
            },
            onCancel = {
                deleteDialogIsVisible = false
            }
        )
    }

}

/**
 * Outlined text button whose width comes from the caller's modifier, such as the weight(1f) used
 * for both buttons in ActionButtons.
 */
@Composable
fun ActionButton(
    text: String,
    onClick: () -> Unit,
    borderColor: Color,
    textColor: Color,
    modifier: Modifier = Modifier,
) {
    // The padding comes before the border and the clickable, so the 4dp vertical margin sits
    // outside the outline and does not respond to taps.
    Box(
        modifier = modifier
            .padding(horizontal = 0.dp, vertical = 4.dp)
            .border(1.dp, borderColor, RoundedCornerShape(5.dp))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = textColor,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(4.dp),
            style = AppTypography.b1
        )
    }
}

/**
 * Pill-shaped label used for section titles.
 */
@Composable
fun SectionHeader(title: String) {
    // RoundedCornerShape(50) is a 50 percent corner radius, which rounds the short sides fully
    // into a pill.
    Box(
        modifier = Modifier
            .background(Colors.activeButton, RoundedCornerShape(50))
            .border(1.dp, Colors.textBlack, RoundedCornerShape(50))
            .padding(horizontal = 7.5.dp, vertical = 2.5.dp),

        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = title,
            color = Colors.textBlack,
            textAlign = TextAlign.Center,
            style = AppTypography.b3

        )

    }

}

/**
 * Sample with a long name and a two-sentence description, so the three-line title limit and the
 * scrolling description box can be seen alongside two subtasks, one of them checked.
 */
@Composable
fun PreviewViewTodoDialog() {
    // remember keeps the same no-op lambda instance across recompositions of the preview.
    val onDismiss = remember { {} }
    val onEdit = remember { {} }
    val onDelete = remember { {} }
    ViewTodoDialog(
        todoWithSubTodos = ToDoWithSubTodos(
            todo = ToDo(
                todoId = "1",
                userId = "1",
                label = "Research 101",
                name = "Prepare Research Proposal and Defense with Adviser",
                emoji = "✍️",
                labelType = LabelType.CLASS,
                deadlineDate = LocalDateTime.now(),
                description = "Prepare a well-researched paper on a chosen topic" + " " +
                        "Prepare a well-researched paper on a chosen topic.",
                isArchived = false
            ),
            subTodos = listOf(
                SubTodo("1", "1", "Select and narrow down a topic", false),
                SubTodo("2", "1", "Conduct a literature review", true)
            )
        ),
        onDismiss = onDismiss,
        onEdit = onEdit,
        onDelete = onDelete,
        onSubTodoCheckedChange = TODO(),
        isPreview = true
    )
}

/**
 * Sample with no description, so the dialog goes straight from the title's double rule to the
 * subtask section.
 */
@Composable
fun PreviewWithTodoNoDescription() {
    val onDismiss = remember { {} }
    val onEdit = remember { {} }
    val onDelete = remember { {} }
    ViewTodoDialog(
        todoWithSubTodos = ToDoWithSubTodos(
            todo = ToDo(
                todoId = "1",
                userId = "1",
                label = "Research 101",
                name = "Prepare Research Proposal",
                emoji = "✍️",
                labelType = LabelType.CLASS,
                deadlineDate = LocalDateTime.now(),
                isArchived = false
            ),
            subTodos = listOf(
                SubTodo("1", "1", "Select and narrow down a topic", false),
                SubTodo("2", "1", "Conduct a literature review", true)
            )
        ),
        onDismiss = onDismiss,
        onEdit = onEdit,
        onDelete = onDelete,
        onSubTodoCheckedChange = TODO(),
        isPreview = true
    )
}

/**
 * Sample with a description but an empty subtask list, so the subtask section is left out
 * entirely.
 */
@Composable
fun PreviewNoSubTodoWithDescription() {
    val onDismiss = remember { {} }
    val onEdit = remember { {} }
    val onDelete = remember { {} }
    ViewTodoDialog(
        todoWithSubTodos = ToDoWithSubTodos(
            todo = ToDo(
                todoId = "1",
                userId = "1",
                label = "Research 101",
                name = "Prepare Research Proposal",
                emoji = "✍️",
                labelType = LabelType.CLASS,
                deadlineDate = LocalDateTime.now(),
                description = "Prepare a well-researched paper on a chosen topic...",
                isArchived = false
            ),
            subTodos = emptyList()
        ),
        onDismiss = onDismiss,
        onEdit = onEdit,
        onDelete = onDelete,
        onSubTodoCheckedChange = TODO(),
        isPreview = true
    )
}

/**
 * Sample with the same data as PreviewWithTodoNoDescription: no description and two subtasks.
 */
@Composable
fun PreviewNoDescription() {
    val onDismiss = remember { {} }
    val onEdit = remember { {} }
    val onDelete = remember { {} }
    ViewTodoDialog(
        todoWithSubTodos = ToDoWithSubTodos(
            todo = ToDo(
                todoId = "1",
                userId = "1",
                label = "Research 101",
                name = "Prepare Research Proposal",
                emoji = "✍️",
                labelType = LabelType.CLASS,
                deadlineDate = LocalDateTime.now(),
                isArchived = false
            ),
            subTodos = listOf(
                SubTodo("1", "1", "Select and narrow down a topic", false),
                SubTodo("2", "1", "Conduct a literature review", true)
            )
        ),
        onDismiss = onDismiss,
        onEdit = onEdit,
        onDelete = onDelete,
        onSubTodoCheckedChange = TODO(),
        isPreview = true
    )
}

/**
 * Sample with neither a description nor subtasks, showing only the header, the title and the
 * buttons.
 */
@Preview
@Composable
fun PreviewNoSubTodo() {
    val onDismiss = remember { {} }
    val onEdit = remember { {} }
    val onDelete = remember { {} }
    ViewTodoDialog(
        todoWithSubTodos = ToDoWithSubTodos(
            todo = ToDo(
                todoId = "1",
                userId = "1",
                label = "Research 101",
                name = "Prepare Research Proposal",
                emoji = "✍️",
                labelType = LabelType.CLASS,
                deadlineDate = LocalDateTime.now(),
                isArchived = false
            ),
            subTodos = emptyList()
        ),
        onDismiss = onDismiss,
        onEdit = onEdit,
        onDelete = onDelete,
        onSubTodoCheckedChange = TODO(),
        isPreview = true
    )
}
