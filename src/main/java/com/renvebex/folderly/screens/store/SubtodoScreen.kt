/*
 * Renders a store page that sells the subtodo feature and lets the user try it on a sample to-do.
 * The bottom bar shows a purchase button or a disabled "Purchased" pill, depending on a stored
 * preference for the feature id. The demo keeps one sample to-do with five subtasks in remembered
 * state. The list item, a dialog and two widget previews all read that state and write back a copy
 * through their callbacks, so ticking a subtask in one place redraws it in every other. The widget
 * previews inflate XML layouts inside AndroidView and rebuild their text, progress bar and list
 * adapter from the data on each update, while InclusionsList and DashedLine draw the numbered
 * inclusion rows.
 */
package com.renvebex.folderly.screens.store

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import com.renvebex.folderly.AppPreferences
import com.renvebex.folderly.R
import com.renvebex.folderly.backend.models.LabelType
import com.renvebex.folderly.backend.models.SubTodo
import com.renvebex.folderly.backend.models.ToDo
import com.renvebex.folderly.backend.models.ToDoWithSubTodos
import com.renvebex.folderly.components.GradientPillButton
import com.renvebex.folderly.components.OutlinedText
import com.renvebex.folderly.components.TodoItem
import com.renvebex.folderly.components.TopBar
import com.renvebex.folderly.ui.theme.Colors
import com.renvebex.folderly.viewmodel.FeatureViewModel
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.time.temporal.WeekFields
import java.util.Locale
import unnamed.AppTypography
import unnamed.ViewTodoDialog

/**
 * By default the view model is scoped to the hosting activity, not to this navigation entry, so
 * other screens of the same activity share it. The context must therefore be a ComponentActivity,
 * or the cast throws. The enabled state and the price are read directly during composition, so
 * they refresh only when something triggers a recomposition, such as the flows read below.
 */
@Composable
fun SubtodoScreen(
    navController: NavController,
    model: FeatureViewModel = hiltViewModel(LocalContext.current as ComponentActivity)
) {

    val context = LocalContext.current
    val activity = context as Activity
    // A new AppPreferences is built on every recomposition and isFeatureEnabled is read again each
    // time, so a change stored under this id takes effect at the next recomposition.
    val appPreferences = AppPreferences(context)

    val subtodoFeatureId = "feature_subtodo"
    // Reading these recomposes the page when Play sends the price or completes a purchase.
    model.features.collectAsState().value
    model.purchaseSuccess.collectAsState().value
    // The result may be null, as the safe calls on it show. In that case the price reads "Loading"
    // and the inclusions list is left out.
    val subtodoFeature = model.getFeatureById(subtodoFeatureId)

    val isFeatureEnabled = appPreferences.isFeatureEnabled(subtodoFeatureId)
    val price = subtodoFeature?.price ?: "Loading"

    // The sample lives in one remembered state holder and is only ever replaced whole through
    // copy(), never mutated, so every reader recomposes with the new value. Both timestamps are
    // taken once, when the state is first remembered, so the deadline stays one day after the
    // screen first composed.
    val dummyToDoWithSubTodos = remember {
        mutableStateOf(
            ToDoWithSubTodos(
                todo = ToDo(
                    todoId = "dummy1",
                    userId = "user1",
                    name = "Prepare Research Proposal",
                    label = "Research 101",
                    emoji = "\uD83D\uDCDD",
                    labelType = LabelType.PERSONAL,
                    deadlineDate = LocalDateTime.now().plusDays(1),
                    dateCreated = LocalDateTime.now(),
                    description = "Prepare a well-researched paper on a chosen topic.  The goal is to develop a structured, insightful, and evidence-backed paper that effectively communicates your findings and conclusions.",
                    isArchived = false
                ),
                subTodos = listOf(
                    SubTodo(
                        subTodoId = "sub1",
                        todoId = "dummy1",
                        description = "Select and narrow down a topic",
                        isChecked = false
                    ),
                    SubTodo(
                        subTodoId = "sub2",
                        todoId = "dummy1",
                        description = "Conduct a literature review",
                        isChecked = false
                    ),
                    SubTodo(
                        subTodoId = "sub3",
                        todoId = "dummy1",
                        description = "Create paper outline",
                        isChecked = false
                    ),
                    SubTodo(
                        subTodoId = "sub4",
                        todoId = "dummy1",
                        description = "Write the first draft",
                        isChecked = false
                    ),
                    SubTodo(
                        subTodoId = "sub5",
                        todoId = "dummy1",
                        description = "Revise and finalize the paper",
                        isChecked = false
                    )
                ),
            )
        )
    }

    // Controls the ViewTodoDialog drawn after the Scaffold. Tapping the sample item sets it, and
    // every one of the dialog's callbacks clears it.
    var showDialog by remember { mutableStateOf(false) }

    Scaffold(
        topBar = { TopBar(navController = navController, title = "", hasBackButton = true) },
        bottomBar = {
            Box(modifier = Modifier.padding(16.dp), contentAlignment = Alignment.TopStart) {

                // The paid state takes priority: once the preference marks the feature enabled,
                // the button gets a grey gradient, is disabled and has a no-op click.
                if (isFeatureEnabled) {
                    GradientPillButton(
                        text = "Purchased",
                        gradientColors = listOf(
                            Color.White,
                            Color(0xFFD9D9D9)
                        ),
                        enabled = false,
                        onClick = {},
                        modifier = Modifier.fillMaxWidth(),
                        padding = PaddingValues(horizontal = 30.dp, vertical = 10.dp),
                        shape = RoundedCornerShape(10.dp)
                    )
                } else {

                    // In the unpaid state the button shows the price text, or "Loading" until the
                    // price is known. The click passes the possibly-null feature, together with
                    // the view model, activity and context, to purchaseFeature.
                    GradientPillButton(
                        text = price,
                        gradientColors = listOf(Color.White, Color(0xFFB6FF89)),
                        onClick = { purchaseFeature(subtodoFeature, model, activity, context) },
                        modifier = Modifier.fillMaxWidth(),
                        padding = PaddingValues(horizontal = 30.dp, vertical = 10.dp),
                        shape = RoundedCornerShape(10.dp)
                    )

                }


            }

        },
        containerColor = Color.White,
        ) { innerPadding ->


        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(innerPadding),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {


            OutlinedText(
                text = "Subto-dos Bundle",
                style = AppTypography.fs1,
                textColor = Color.Black,
                outlineColor = Colors.yellow,
                strokeWidth = 1.dp
            )

            Column(
                Modifier
                    .fillMaxSize()
                    .padding(top = 20.dp)
                    .padding(horizontal = 20.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start
            ) {

                Column(
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    DashedBorderBox(
                        modifier = Modifier.padding(top = 2.dp)
                    ) {
                        WhatAreSubTodosHeading()
                    }
                    Text(
                        text = "Break down tasks into smaller, manageable steps, ensuring better organization and progress tracking, with the Subto-do feature! This feature also includes an exclusive widget, allowing you to view and manage your subto-dos right from your home screen.",
                        style = AppTypography.b1
                    )
                }

                Column (
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Row (
                        modifier = Modifier
                            .fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        DashedBorderBox {
                            WhatsIncludedHeading()
                        }
                    }

                    // Without a matching feature, the "What's included" heading still shows but
                    // has no rows under it.
                    subtodoFeature?.let { feature ->
                        InclusionsList(inclusions = feature.inclusions)
                    }
                }

                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.Start),
                    contentAlignment = Alignment.TopStart
                ) {
                    DashedBorderBox {
                        TryItOutHeading()
                    }
                }


                Column(
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {

                    // progress and total are counted live from the sample. With all five
                    // unchecked, the item starts at 0 of 5.
                    TodoItem(
                        emoji = dummyToDoWithSubTodos.value.todo.emoji,
                        course = dummyToDoWithSubTodos.value.todo.label,
                        time = dummyToDoWithSubTodos.value.todo.deadlineDate,
                        checked = dummyToDoWithSubTodos.value.todo.isArchived,
                        onCheckedChange = { archived ->
                            dummyToDoWithSubTodos.value = dummyToDoWithSubTodos.value.copy(
                                todo = dummyToDoWithSubTodos.value.todo.copy(isArchived = archived)
                            )
                        },
                        onEdit = {},
                        onDelete = {},
                        title = dummyToDoWithSubTodos.value.todo.name,
                        progress = dummyToDoWithSubTodos.value.subTodos.count { it.isChecked },
                        total = dummyToDoWithSubTodos.value.subTodos.size,
                        isMissed = false,
                        onGoing = false,
                        customModifier = Modifier.clickable { showDialog = true }
                    )

                    Text(
                        text = "Tap on the to-do to reveal it\u2019s subto-dos",
                        textAlign = TextAlign.Center,
                        style = AppTypography.b1
                    )

                    XmlTodoStatWidget(
                        todoWithSub = dummyToDoWithSubTodos.value,
                        onSubTodoClicked = { subTodo, isChecked ->
                            dummyToDoWithSubTodos.value = dummyToDoWithSubTodos.value.copy(
                                subTodos = dummyToDoWithSubTodos.value.subTodos.map {
                                    if (it.subTodoId == subTodo.subTodoId) it.copy(isChecked = isChecked) else it
                                }
                            )
                        }
                    )

                    Text(
                        text = "Interact with the medium-sized widget",
                        textAlign = TextAlign.Center,
                        style = AppTypography.b1
                    )

                    // The merge is the same as for the smaller preview. Both widgets write to the
                    // same state, so ticking a row in one also ticks it in the other.
                    XmlTodoStatBigWidget(
                        todoWithSub = dummyToDoWithSubTodos.value,
                        onSubTodoClicked = { subTodo, isChecked ->
                            dummyToDoWithSubTodos.value = dummyToDoWithSubTodos.value.copy(
                                subTodos = dummyToDoWithSubTodos.value.subTodos.map {
                                    if (it.subTodoId == subTodo.subTodoId) it.copy(isChecked = isChecked) else it
                                }
                            )
                        }
                    )

                    Text(
                        text = "Interact with the large-sized widget",
                        textAlign = TextAlign.Center,
                        style = AppTypography.b1
                    )

                }

            }

        }


    }

    // The dialog is drawn outside and after the Scaffold, and it edits the same sample. Its edit
    // and delete actions only close it and leave the sample unchanged.
    if (showDialog) {
        ViewTodoDialog(
            todoWithSubTodos = dummyToDoWithSubTodos.value,
            onDismiss = { showDialog = false },
            onEdit = { showDialog = false },
            onDelete = { showDialog = false },
            onSubTodoCheckedChange = { subTodo, isChecked ->
                dummyToDoWithSubTodos.value = dummyToDoWithSubTodos.value.copy(
                    subTodos = dummyToDoWithSubTodos.value.subTodos.map {
                        if (it.subTodoId == subTodo.subTodoId) it.copy(isChecked = isChecked) else it
                    }
                )
            }
        )
    }

}

@Preview(showBackground = true)
@Composable
fun SubtodoScreenPreview() {
    SubtodoScreen(navController = rememberNavController())
}

@Composable
fun XmlTodoStatWidget(
    todoWithSub: ToDoWithSubTodos,
    modifier: Modifier = Modifier,
    onSubTodoClicked: (SubTodo, Boolean) -> Unit
) {
    val context = LocalContext.current
    // A null deadline gives an empty string. Otherwise the text is the abbreviated month, day,
    // four-digit year and 12-hour time with an AM/PM marker, and month and marker names follow the
    // device locale.
    val formattedDeadline = todoWithSub.todo.deadlineDate?.let {
        DateTimeFormatter.ofPattern("MMM d, yyyy h:mm a", Locale.getDefault()).format(it)
    } ?: ""

    // The layout is inflated with a null parent, so its root layout params are not applied and the
    // Compose modifier sets the size instead.
    AndroidView(
        factory = { ctx -> LayoutInflater.from(ctx).inflate(R.layout.widget_todo_stat, null) },
        modifier = modifier
            .fillMaxWidth()
            .height(235.dp)
            .border(1.25.dp, Color.Black, RoundedCornerShape(10.dp)),
        update = { view ->
            view.findViewById<TextView>(R.id.todo_title)?.text = todoWithSub.todo.name
            view.findViewById<TextView>(R.id.label_text)?.text = todoWithSub.todo.label
            view.findViewById<TextView>(R.id.deadline_text)?.text = formattedDeadline
            view.findViewById<TextView>(R.id.description_text)?.text =
                todoWithSub.todo.description ?: "Add description to todo"

            val completed = todoWithSub.subTodos.count { it.isChecked }
            val total = todoWithSub.subTodos.size
            view.findViewById<TextView>(R.id.progressText)?.text = "$completed/$total"

            val progressBar = view.findViewById<ProgressBar>(R.id.customProgressBar)
            val progressContainer = view.findViewById<View>(R.id.progressContainer)
            if (total > 0) {
                // This is the integer percent of checked rows, truncated. For example, 2 of 5
                // gives 0.4 × 100 = 40, and 1 of 3 gives 33.33, shown as 33. The branch runs only
                // when total is above zero, so it never divides by zero, and coerceIn keeps the
                // bar within 0..100.
                val percent = ((completed.toFloat() / total) * 100).toInt().coerceIn(0, 100)
                progressBar?.max = 100
                progressBar?.progress = percent
                progressContainer?.visibility = View.VISIBLE
            } else {
                // With no subtasks the bar is reset and its container is removed from layout,
                // while the text still reads 0/0.
                progressBar?.max = 100
                progressBar?.progress = 0
                progressContainer?.visibility = View.GONE
            }

            val listView = view.findViewById<ListView>(R.id.todo_stat_list_view)!!
            val adapter = object : ArrayAdapter<SubTodo>(context, R.layout.widget_todo_stat_row, todoWithSub.subTodos) {
                // The adapter is rebuilt on every update from the current list. getView reuses a
                // recycled row when the ListView offers one; otherwise it inflates a fresh row
                // using the parent's layout params without attaching it. A tap does not toggle the
                // checkbox itself. It reports the opposite of the stored state upward, and the box
                // changes only when new data returns through update and a new adapter.
                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                    val rowView = convertView
                        ?: LayoutInflater.from(context).inflate(R.layout.widget_todo_stat_row, parent, false)
                    // If getItem returns null, the row is returned as it was, with no new text,
                    // check state or listener.
                    val subTodo = getItem(position) ?: return rowView
                    rowView.findViewById<TextView>(R.id.subtodo_text)?.text = subTodo.description
                    rowView.findViewById<CheckBox>(R.id.subtodo_checkbox)?.isChecked = subTodo.isChecked
                    // The listener covers the whole row and replaces any earlier one on a recycled
                    // row, so a tap always reports the subtask currently bound to it.
                    rowView.setOnClickListener { onSubTodoClicked(subTodo, !subTodo.isChecked) }
                    return rowView
                }
            }
            listView.adapter = adapter
            // Give the list its full content height so every row is shown
            listView.post {
                // This block runs after the current layout pass, when listView.width is known.
                // Each row is built fresh with a null convertView and measured at exactly the
                // list's width with unbounded height, so wrapped text counts toward its height.
                var totalHeight = 0
                for (i in 0 until adapter.count) {
                    val item = adapter.getView(i, null, listView)
                    item.measure(
                        View.MeasureSpec.makeMeasureSpec(listView.width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    )
                    totalHeight += item.measuredHeight
                }
                val params = listView.layoutParams
                // The height is the sum of row heights plus one divider between each pair of rows.
                // For example, five 48 px rows with a 2 px divider give 240 + 2 × 4 = 248 px. Each
                // update posts another pass, so the height follows the current rows.
                params.height = totalHeight + listView.dividerHeight * (adapter.count - 1)
                listView.layoutParams = params
                listView.requestLayout()
            }

            view.findViewById<View>(R.id.next_button)?.visibility = View.GONE
            view.findViewById<View>(R.id.prev_button)?.visibility = View.GONE
        }
    )
}

/**
 * Lays out one row per inclusion string, in list order: a two-digit number, a dashed leader
 * filling the free width, then the text on the right. An empty list gives an empty column.
 */
@Composable
fun InclusionsList(
    modifier: Modifier = Modifier,
    inclusions: List<String>
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        inclusions.forEachIndexed { index, inclusion ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // padStart only pads and never trims. Index 0 gives "01", index 11 gives "12", and
                // from the hundredth item on the number has three digits.
                Text(
                    text = (index + 1).toString().padStart(2, '0'),
                    style = AppTypography.b1.copy(fontStyle = FontStyle.Italic)
                )
                Spacer(modifier = Modifier.width(8.dp))
                // weight(1f) gives the leader all the width left over after the two texts and
                // spacers, so a long inclusion text makes it shorter.
                DashedLine(
                    modifier = Modifier.weight(1f),
                    color = Color.Black,
                    dashLength = 8f,
                    gapLength = 10f
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = inclusion,
                    style = AppTypography.b1
                )
            }
        }
    }
}

/**
 * Draws one dashed line along the top edge of a 1 dp tall canvas, across its full width. The
 * interval lengths are in pixels, not dp: with the defaults the line is 8 px on and 10 px off,
 * repeating every 18 px from the left edge because the phase is 0.
 */
@Composable
fun DashedLine(
    modifier: Modifier = Modifier,
    color: Color = Color.Black,
    dashLength: Float = 8f,
    gapLength: Float = 10f
) {
    Canvas(modifier = modifier.height(1.dp)) {
        drawLine(
            color = color,
            start = Offset(0f, 0f),
            end = Offset(size.width, 0f),
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(dashLength, gapLength), 0f)
        )
    }
}

/**
 * Uses the same field, progress and list logic as XmlTodoStatWidget, but with widget_todo_stat_big
 * and a height that wraps its content. The deadline label is relative to today's date, read at
 * each composition rather than on a timer.
 */
@Composable
fun XmlTodoStatBigWidget(
    todoWithSub: ToDoWithSubTodos,
    modifier: Modifier = Modifier,
    onSubTodoClicked: (SubTodo, Boolean) -> Unit
) {
    val context = LocalContext.current
    val deadline = todoWithSub.todo.deadlineDate
    val today = LocalDate.now()
    val tomorrow = today.plusDays(1)
    // Weeks start on Monday, and with a minimum of 1 day, week 1 is the week that contains 1
    // January.
    val weekFields = WeekFields.of(DayOfWeek.MONDAY, 1)
    val currentWeek = today.get(weekFields.weekOfWeekBasedYear())
    val deadlineDay = deadline?.toLocalDate()
    val deadlineTime = deadline?.toLocalTime()
    val deadlineWeek = deadlineDay?.get(weekFields.weekOfWeekBasedYear())

    // The branches are tried in order, so a deadline tomorrow reads "Tomorrow" even when it falls
    // in the current week. A same-week deadline that has already passed also gets a weekday name:
    // on a Wednesday, a Monday 9:00 deadline reads "Mon 9:00 AM" in an English locale. Everything
    // else falls through to month, day and time.
    val formattedDeadline = when {
        // deadlineTime is non-null whenever deadlineDay is, so in these branches the safe call
        // never puts the text "null" into the label.
        deadlineDay != null && deadlineDay.isEqual(today) ->
            "Today ${deadlineTime?.format(DateTimeFormatter.ofPattern("h:mm a", Locale.getDefault()))}"
        deadlineDay != null && deadlineDay.isEqual(tomorrow) ->
            "Tomorrow ${deadlineTime?.format(DateTimeFormatter.ofPattern("h:mm a", Locale.getDefault()))}"
        // Besides matching the week number, this also requires the same calendar year and
        // week-based year, so a late-December deadline counted as week 1 is not this week. A
        // deadline in the current Monday-start week that falls across New Year therefore drops to
        // the month-day format.
        deadlineDay != null && today.year == deadlineDay.year && deadlineWeek != null && currentWeek == deadlineWeek &&
            today.get(weekFields.weekBasedYear()) == deadlineDay.get(weekFields.weekBasedYear()) ->
            "${deadlineDay.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.getDefault())} ${
                deadlineTime?.format(DateTimeFormatter.ofPattern("h:mm a", Locale.getDefault()))
            }"
        // This branch covers deadlines outside the current week. The text has no year, so a
        // deadline a year away looks the same as one later this month.
        deadline != null -> deadline.format(DateTimeFormatter.ofPattern("MMM d h:mm a", Locale.getDefault()))
        else -> ""
    }

    // wrapContentHeight lets the card grow to the list height set by the posted measurement below,
    // unlike the fixed 235 dp of the smaller preview.
    AndroidView(
        factory = { ctx -> LayoutInflater.from(ctx).inflate(R.layout.widget_todo_stat_big, null) },
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .border(1.25.dp, Color.Black, RoundedCornerShape(10.dp)),
        update = { view ->
            view.findViewById<TextView>(R.id.todo_title)?.text = todoWithSub.todo.name
            view.findViewById<TextView>(R.id.label_text)?.text = todoWithSub.todo.label
            view.findViewById<TextView>(R.id.deadline_text)?.text = formattedDeadline
            view.findViewById<TextView>(R.id.description_text)?.text =
                todoWithSub.todo.description ?: "Add description to todo"

            val completed = todoWithSub.subTodos.count { it.isChecked }
            val total = todoWithSub.subTodos.size
            view.findViewById<TextView>(R.id.progressText)?.text = "$completed/$total"

            val progressBar = view.findViewById<ProgressBar>(R.id.customProgressBar)
            val progressContainer = view.findViewById<View>(R.id.progressContainer)
            if (total > 0) {
                // This is the same truncating percentage as in the smaller widget; for example, 3
                // of 4 checked gives 75.
                val percent = ((completed.toFloat() / total) * 100).toInt().coerceIn(0, 100)
                progressBar?.max = 100
                progressBar?.progress = percent
                progressContainer?.visibility = View.VISIBLE
            } else {
                progressBar?.max = 100
                progressBar?.progress = 0
                progressContainer?.visibility = View.GONE
            }

            val listView = view.findViewById<ListView>(R.id.todo_stat_list_view)!!
            val adapter = object : ArrayAdapter<SubTodo>(context, R.layout.widget_todo_stat_row, todoWithSub.subTodos) {
                // Follows the same row contract as the smaller widget: reuse a recycled row or
                // inflate one, bind the text and check state, and report the flipped state on a
                // tap without changing the box directly.
                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                    val rowView = convertView
                        ?: LayoutInflater.from(context).inflate(R.layout.widget_todo_stat_row, parent, false)
                    val subTodo = getItem(position) ?: return rowView
                    rowView.findViewById<TextView>(R.id.subtodo_text)?.text = subTodo.description
                    rowView.findViewById<CheckBox>(R.id.subtodo_checkbox)?.isChecked = subTodo.isChecked
                    rowView.setOnClickListener { onSubTodoClicked(subTodo, !subTodo.isChecked) }
                    return rowView
                }
            }
            listView.adapter = adapter
            // Give the list its full content height so every row is shown
            listView.post {
                // This is the same posted pass as in the smaller widget. Here the resulting list
                // height also decides how tall the whole card becomes.
                var totalHeight = 0
                for (i in 0 until adapter.count) {
                    val item = adapter.getView(i, null, listView)
                    item.measure(
                        View.MeasureSpec.makeMeasureSpec(listView.width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    )
                    totalHeight += item.measuredHeight
                }
                val params = listView.layoutParams
                params.height = totalHeight + listView.dividerHeight * (adapter.count - 1)
                listView.layoutParams = params
                listView.requestLayout()
            }

            view.findViewById<View>(R.id.next_button)?.visibility = View.GONE
            view.findViewById<View>(R.id.prev_button)?.visibility = View.GONE
        }
    )
}
