package com.renvebex.folderly.screens.todo

import android.util.Log
import androidx.compose.animation.animateContentSize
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.renvebex.folderly.AppPreferences
import com.renvebex.folderly.R
import com.renvebex.folderly.backend.models.Category
import com.renvebex.folderly.backend.models.LabelType
import com.renvebex.folderly.backend.models.SubTodo
import com.renvebex.folderly.backend.models.ToDo
import com.renvebex.folderly.components.ButtonVersion
import com.renvebex.folderly.components.CourseDropdownSelector
import com.renvebex.folderly.components.CustomSwitch
import com.renvebex.folderly.components.DropdownTextFieldBox
import com.renvebex.folderly.components.EmojiEmptyState
import com.renvebex.folderly.components.FolderlyButtons
import com.renvebex.folderly.components.IconSelector
import com.renvebex.folderly.components.MyTextField
import com.renvebex.folderly.components.RadioButtonType
import com.renvebex.folderly.components.TopBar
import com.renvebex.folderly.components.datepicker.DatePickerField
import com.renvebex.folderly.components.timePicker.TimePickerField
import com.renvebex.folderly.functions.validateEditToDo
import com.renvebex.folderly.premium.components.Plus
import com.renvebex.folderly.premium.components.SubTodoList
import com.renvebex.folderly.ui.components.LabelPicker
import com.renvebex.folderly.ui.theme.Colors
import com.renvebex.folderly.ui.theme.Spaces
import com.renvebex.folderly.ui.theme.TextHelper2
import com.renvebex.folderly.viewmodel.CourseViewModel
import com.renvebex.folderly.viewmodel.ToDoViewModel
import com.dokar.sheets.m3.BottomSheet
import com.dokar.sheets.rememberBottomSheetState
import java.util.Calendar
import java.util.UUID
import kotlinx.coroutines.launch
import unnamed.AppTypography

@Composable
fun EditToDo(
    navController: NavController,
    todo: ToDo,
    userid: String,
    modifier: Modifier = Modifier,
    viewModel: ToDoViewModel = hiltViewModel(),
    courseViewModel: CourseViewModel = hiltViewModel(),
    isEditedFromCourse: Boolean = false,
) {
    Log.d("isEditedFromCourse", isEditedFromCourse.toString())
    // Each field starts from the to-do being edited, and rememberSaveable keeps the edits across
    // configuration changes; a null description becomes an empty notes string.
    var name by rememberSaveable { mutableStateOf(todo.name) }
    var selectedEmoji by rememberSaveable { mutableStateOf(todo.emoji) }
    var notes by rememberSaveable { mutableStateOf(todo.description ?: "") }
    var selectedType by rememberSaveable { mutableStateOf(todo.labelType) }
    // Course name and id are only seeded for CLASS to-dos and the personal label only for PERSONAL
    // ones, so the unused kind starts empty or null.
    var selectedCourseName by rememberSaveable {
        mutableStateOf(if (todo.labelType == LabelType.CLASS) todo.label else "")
    }
    var selectedCourseId by rememberSaveable {
        mutableStateOf(if (todo.labelType == LabelType.CLASS) todo.courseId else null)
    }
    var personalLabel by rememberSaveable {
        mutableStateOf(if (todo.labelType == LabelType.PERSONAL) todo.label else "")
    }
    var hasDeadline by rememberSaveable { mutableStateOf(todo.hasDeadline) }
    var selectedDate by remember {
        // Calendar months are zero-based, so a deadline in March (monthValue 3) is set as month 2.
        // Only year, month and day are set; the time part comes from selectedTime.
        mutableStateOf(todo.deadlineDate?.let {
            Calendar.getInstance().apply {
                set(it.year, it.monthValue - 1, it.dayOfMonth)
            }
        })
    }
    // The deadline time is kept apart from the date, and both are passed separately to validation
    // and saving.
    var selectedTime by remember { mutableStateOf(todo.deadlineDate?.toLocalTime() ) }
    var isSubTodosVisible by remember { mutableStateOf(false) }
    var isDialogVisible by rememberSaveable { mutableStateOf(false) }
    var isEmojiSelectorVisible by rememberSaveable { mutableStateOf(false) }
    val context = LocalContext.current
    val appPrefs = AppPreferences(context)
    val isSubTodoEnabled = appPrefs.isFeatureEnabled("feature_subtodo")


    // Keyed on Unit, so categories and active courses are requested once, when this screen first
    // enters composition.
    LaunchedEffect(Unit) {
        viewModel.getCategories()
        courseViewModel.getActiveCourses(userid)
    }

    LaunchedEffect(todo.todoId) {
        viewModel.loadSubTodos(todo.todoId)
    }
    val subTodos = viewModel.subTodos.collectAsState()
    val subTodosList = remember { mutableStateListOf<SubTodo>() }

    LaunchedEffect(subTodos.value) {
        subTodosList.clear()
        subTodosList.addAll(subTodos.value)
        if (subTodos.value.isNotEmpty()) {
            isSubTodosVisible = true
        }
    }

    val activeCourses = courseViewModel.activeCourses.collectAsState(emptyList())
    // associate keeps the last entry for a repeated key. If two active courses share the name
    // "Math", only the second one's id can be chosen.
    val courseNameToIdMap = activeCourses.value.associate { it.courseName to it.courseId }
    val courseNames = courseNameToIdMap.keys.toList()

    // Also runs on first composition. Turning the deadline off clears the date and time, so
    // turning it back on shows empty pickers instead of the old values.
    LaunchedEffect(hasDeadline) {
        if (!hasDeadline) {
            selectedDate = null
            selectedTime = null
        }
    }

    // Passed as the label field's size callback; the reported size is ignored.
    val labelSizeChange: (Size) -> Unit = {}


// bottom sheet
    val coroutineScope = rememberCoroutineScope()
    // Starts as null and is filled by the category lookup below or by the label picker.
    var categorySelected by remember { mutableStateOf<Category?>(null) }
    val bottomSheetState = rememberBottomSheetState()

// Default to-do emoji
    val defaultTodoEmoji = AppPreferences(context).getDefaultEmojiIcon()


    // Looks up the to-do's stored category when it has one. A to-do with a null categoryId leaves
    // categorySelected as null.
    LaunchedEffect(todo.categoryId) {
        todo.categoryId?.let { categorySelected = viewModel.getCategoryById(it) }
    }

    Scaffold(
        topBar = {
            TopBar(
                navController = navController,
                title = "Edit To-do",
                hasBackButton = true,

                )
        },
        containerColor = Color.White
    ) { innerPadding ->
        Box(
            Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(Spaces.padding),
        ) {
            Column(
                Modifier
                    .padding(bottom = 60.dp)
                    .verticalScroll(rememberScrollState())
            ) {
                // Emoji & Name & Label
                Row(
                    horizontalArrangement = Arrangement.Center,
                    modifier = Modifier
                        .fillMaxWidth()
                ) {
                    // Tapping the emoji box toggles the icon selector dialog composed near the end
                    // of this function.
                    Box(
                        contentAlignment = Alignment.Center,

                        modifier = Modifier
                            .size(100.dp)
                            .background(Color.Transparent, RoundedCornerShape(10.dp))
                            .border(1.25.dp, Color.Black, RoundedCornerShape(10.dp))
                            .clickable { isEmojiSelectorVisible = !isEmojiSelectorVisible }
                    ) {
                        // An empty emoji shows the placeholder instead of blank text.
                        if (selectedEmoji.isEmpty()) {
                            EmojiEmptyState()
                        } else {
                            Text(
                                text = selectedEmoji,
                                fontSize = 40.sp
                            )

                        }
                    }
                }
                Spacer(Modifier.height(Spaces.spaceHeight))
                MyTextField(
                    value = name,
                    onValueChange = { name = it },
                    placeholder = "Enter to-do",
                    label = "To-do"
                )
                Spacer(Modifier.height(Spaces.spaceHeight))

                // When editing from a course, the label and course controls are not shown, and the
                // to-do's original type, label and course stay as they were seeded.
                if(!isEditedFromCourse){

                    // The heading reads "Course" only when the type is CLASS and at least one
                    // active course exists. Otherwise it reads "Label", matching the field shown
                    // below.
                    val labelType =
                        if (selectedType == LabelType.CLASS && activeCourses.value.isNotEmpty()) "Course" else "Label"
                    Text(text = labelType, style = AppTypography.b1, modifier = Modifier.padding(bottom = 5.dp))
                    Row(
                        horizontalArrangement = Arrangement.SpaceBetween,
                        modifier = Modifier
                            .fillMaxWidth()
                    ) {
                        RadioButtonType(
                            modifier = Modifier.weight(1f),
                            text = "Custom",
                            selected = selectedType == LabelType.PERSONAL,
                            onClick = { selectedType = LabelType.PERSONAL })
                        Spacer(Modifier.width(8.dp))
                        RadioButtonType(
                            modifier = Modifier.weight(1f),
                            text = "Course",
                            selected = selectedType == LabelType.CLASS,
                            onClick = {
                                if (courseNames.isEmpty() && selectedType != LabelType.CLASS) {
                                    isDialogVisible = true
                                } else {
                                    selectedType = LabelType.CLASS
                                }
                            })
                    }
                    Spacer(Modifier.height(Spaces.spaceHeight))


                    // The dropdown needs at least one course name. A CLASS to-do with no active
                    // courses falls through to the personal label field instead.
                    if (selectedType == LabelType.CLASS && courseNames.isNotEmpty()) {
                        CourseDropdownSelector(
                            selectedCourse = selectedCourseName,
                            onCourseSelected = { selectedCourseName = it
                                selectedCourseId = courseNameToIdMap[it]
                            },
                            options = courseNames,
                        )
                        Spacer(Modifier.height(Spaces.spaceHeight))

                    } else {
                        // The arrow follows the bottom sheet's visibility, pointing up while the
                        // sheet is open.
                        val icon =
                            if (bottomSheetState.visible) {
                                Icons.Filled.KeyboardArrowUp //it requires androidx.compose.material.icons.filled.KeyboardArrowUp
                            } else {
                                Icons.Filled.KeyboardArrowDown   //it requires  androidx.compose.material.icons.filled.KeyboardArrowDown
                            }

                        DropdownTextFieldBox(
                            displayText = personalLabel,
                            placeholderText = "Select a to-do label",
                            expanded = bottomSheetState.visible,
                            onExpandedChange = {
                                coroutineScope.launch {
                                    if (bottomSheetState.visible) {
                                        bottomSheetState.collapse()
                                    } else {
                                        bottomSheetState.expand()
                                    }
                                }
                            },
                            icon = icon,
                            onTextFieldSizeCalculated = labelSizeChange
                        )
                        Spacer(Modifier.height(Spaces.spaceHeight))
                    }

                }

                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
                    Row() {
                        Text(text = "Subto-dos", style = AppTypography.h1)
                        Spacer(Modifier.width(5.dp))
                        if (!isSubTodoEnabled) {
                            Plus()
                        }
                    }
                    Icon(
                        painter = painterResource(id = if (isSubTodosVisible) R.drawable.chevron_down else R.drawable.chevron_forward),
                        contentDescription = "Toggle Sub Todo",
                        modifier = Modifier
                            .size(18.dp)
                            .clickable {
                                if(subTodosList.isEmpty()){
                                    subTodosList.add(SubTodo(subTodoId = UUID.randomUUID().toString(), todoId = todo.todoId, description = ""))
                                }
                                isSubTodosVisible = !isSubTodosVisible
                            }
                    )
                }


                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .animateContentSize()
                ) {

                    if (isSubTodosVisible) {
                        // The list gets the local mutable list, so moves and removals change the
                        // edited state directly.
                        SubTodoList(
                            subTodos = subTodosList,
                            onMove = { from, to ->
                                subTodosList.apply {
                                    // Swaps the two positions instead of shifting the rows between
                                    // them. Moving from 0 to 2 in [A, B, C] gives [C, B, A].
                                    val temp = this[from]
                                    this[from] = this[to]
                                    this[to] = temp
                                }
                            },
                            onRemove = { subtodo ->
                                subTodosList.remove(subtodo)
                            },
                            isSubTodoEnabled = isSubTodoEnabled,
                            onUpgradeClick = { navController.navigateToOverlayScreen("feature_subtodo") }
                        )
                    }
                }

                // The add button appears only while the section is open.
                if(isSubTodosVisible) {
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                      FolderlyButtons(
                          text = "",
                          onClick = {
                              if (isSubTodoEnabled) {

                                  subTodosList.add(SubTodo(subTodoId = UUID.randomUUID().toString(), todoId = todo.todoId, description = ""))
                              } else {
                                  subTodosList.clear()
                                  navController.navigateToOverlayScreen("feature_subtodo")
                              }
                          },
                          version = ButtonVersion.V5
                      )
                    }
                }

                Spacer(Modifier.height(Spaces.spaceHeight))

                // Notes start from the description. An empty string here stands for a to-do
                // without a description.
                MyTextField(value = notes, onValueChange = { notes = it }, placeholder = "Add Notes", label = "Notes", singleLine = false)
                Spacer(Modifier.height(Spaces.spaceHeight))

                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    Text(text = "Set Deadline", style = AppTypography.h1)
                    // Switching off triggers the effect keyed on hasDeadline, which clears the
                    // date and time.
                    CustomSwitch(checked = hasDeadline, onCheckedChange = { hasDeadline = it })
                }

                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .animateContentSize()
                ) {
                    // The pickers are only composed while a deadline is set. animateContentSize on
                    // the parent column animates their appearance.
                    if (hasDeadline) {
                        Row(horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
                            DatePickerField(
                                modifier = Modifier.weight(1f),
                                date = selectedDate,
                                onDateChanged = { selectedDate = it },
                                label = "Select Date"
                            )
                            Spacer(Modifier.width(8.dp))
                            // The trailing false is passed positionally to TimePickerField.
                            TimePickerField(
                                modifier = Modifier.weight(1f),
                                time = selectedTime,
                                onTimeChanged = { selectedTime = it },
                                label = "Select Time",
                                false
                            )
                        }
                        Spacer(Modifier.height(Spaces.spaceHeight))
                    }
                }
            }

            // Aligned to the bottom of the outer Box. The scrolling column keeps 60dp of bottom
            // padding so its last fields are not hidden behind this button.
            Box(modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth()) {

                FolderlyButtons(
                    text = "Save",
                    enabled = validateEditToDo(
                        name = name,
                        selectedEmoji = selectedEmoji,
                        selectedType = selectedType,
                        personalLabel = personalLabel,
                        selectedCourse = selectedCourseName,
                        hasDeadline = hasDeadline,
                        selectedDate = selectedDate,
                        selectedTime = selectedTime,
                        selectedCategory = categorySelected,
                        selectedCourseId = selectedCourseId,
                        newDescription = notes,
                        false,
                        null,
                        originalTodo = todo,
                        originalSubTodos = subTodos.value,
                        newSubTodos = subTodosList

                    ),
                    onClick = {
                        saveClick(
                            toDoViewModel = viewModel,
                            todo = todo,
                            subTodosList = subTodosList,
                            context = context,
                            navController = navController,
                            name = name,
                            selectedType = selectedType,
                            personalLabel = personalLabel,
                            selectedCourseName = selectedCourseName,
                            selectedCourseId = selectedCourseId,
                            hasDeadline = hasDeadline,
                            selectedDate = selectedDate,
                            selectedTime = selectedTime,
                            selectedEmoji = selectedEmoji,
                            defaultTodoEmoji = defaultTodoEmoji,
                            categorySelected = categorySelected,
                            notes = notes
                        )
                    },
                    version = ButtonVersion.F1
                )
            }

        }
    }

    // Shown when Course is pressed while no active courses exist.
    if (isDialogVisible) {
        AlertDialog(
            onDismissRequest = { isDialogVisible = false },
            confirmButton = {
                FolderlyButtons(
                    text = "OK",
                    enabled = true,
                    onClick = {
                        isDialogVisible = false
                        if (selectedType == LabelType.CLASS) {
                            selectedType = LabelType.CLASS
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    version = ButtonVersion.F4
                )
            },
            text = {
                Column {
                    Text(text = "You don't have any courses added.")
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(text = "Please add a course before selecting this option.", style = AppTypography.b2, color = TextHelper2, maxLines = 2)

                }

            },
            shape = RoundedCornerShape(10.dp),
            containerColor = Color.White
        )
    }

    // Picking an emoji stores it and closes the selector, and dismissing it closes the selector
    // without changing the emoji.
    if (isEmojiSelectorVisible) {
        IconSelector(
            selectedEmoji = selectedEmoji,
            onEmojiSelected = { emoji ->
                selectedEmoji = emoji
                isEmojiSelectorVisible = false
            },
            onDismiss = { isEmojiSelectorVisible = false }
        )
    }

    // The label bottom sheet is composed only when labels can be edited here and the type is
    // PERSONAL, so the expand and collapse calls above only show a sheet in that case.
    if (!isEditedFromCourse) {

        if (selectedType == LabelType.PERSONAL) {
            BottomSheet(
                state = bottomSheetState,
                backgroundColor = Colors.yellow,
                skipPeeked = true,
                showAboveKeyboard = true
            ) {
                // The picker starts from the current category. On confirm, labelPicked receives
                // the scope and sheet state, and its callback stores the chosen category and
                // copies its name into the personal label. A null category leaves the label text
                // unchanged.
                LabelPicker(
                    selectedCategory = categorySelected,
                    onConfirm = {
                        labelPicked(selected = it, coroutineScope = coroutineScope, bottomSheetState = bottomSheetState, onLabelPicked = { category ->
                            categorySelected = category
                            categorySelected?.let { personalLabel = it.name }
                        })
                    },
                    toDoViewModel = viewModel
                )
            }

        }
    }

}
