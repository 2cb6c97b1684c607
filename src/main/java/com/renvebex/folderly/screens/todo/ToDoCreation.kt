package com.renvebex.folderly.screens.todo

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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.toSize
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.renvebex.folderly.AppPreferences
import com.renvebex.folderly.R
import com.renvebex.folderly.backend.models.Category
import com.renvebex.folderly.backend.models.LabelType
import com.renvebex.folderly.backend.models.SubTodo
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
import com.renvebex.folderly.functions.validateAddToDo
import com.renvebex.folderly.premium.components.Plus
import com.renvebex.folderly.premium.components.SubTodoList
import com.renvebex.folderly.ui.components.LabelPicker
import com.renvebex.folderly.ui.theme.Colors
import com.renvebex.folderly.ui.theme.Spaces
import com.renvebex.folderly.viewmodel.CourseViewModel
import com.renvebex.folderly.viewmodel.ToDoViewModel
import com.dokar.sheets.m3.BottomSheet
import com.dokar.sheets.rememberBottomSheetState
import kotlinx.coroutines.launch
import unnamed.AppTypography
import java.util.Calendar
import java.time.LocalTime

@Composable
fun ToDoCreation(
    navController: NavController,
    userid: String,
    modifier: Modifier = Modifier,
    viewModel: ToDoViewModel = hiltViewModel(),
    courseViewModel: CourseViewModel = hiltViewModel(),
    courseId: String = ""
) {
    // Track if the screen is opened from a course page
    val isFromCourse = courseId.isNotEmpty()

    // Track the selected type for the label, initialized to CLASS if coming from Course page
    var selectedType by remember { mutableStateOf(if (isFromCourse) LabelType.CLASS else LabelType.PERSONAL) }
    // Values held with rememberSaveable survive configuration changes and process recreation.
    // Those held with plain remember (selectedType, selectedCategory, subTodos, isSubTodosVisible)
    // start over from their initial values.
    var selectedCourseName by rememberSaveable { mutableStateOf("") }
    // When opened from a course, the id is known from the start, and the matching name is filled
    // in by the courseId effect below. Otherwise it stays null until a course is picked from the
    // dropdown.
    var selectedCourseId by rememberSaveable { mutableStateOf(if (isFromCourse) courseId else null) }
    var name by rememberSaveable { mutableStateOf("") }
    var personalLabel by rememberSaveable { mutableStateOf("")  }
    var selectedDate by rememberSaveable {  mutableStateOf<Calendar?>(null) }
    var selectedTime by rememberSaveable {  mutableStateOf<LocalTime?>(null) }
    var hasDeadline by rememberSaveable {mutableStateOf(false)}
    var selectedEmoji by rememberSaveable { mutableStateOf<String>("") }
    var isEmojiSelectorVisible by rememberSaveable { mutableStateOf(false) }
    var isDialogVisible by rememberSaveable { mutableStateOf(false) }
    val context = LocalContext.current
    // Decides whether the sub-to-do section is usable: it gates the add button and is passed to
    // SubTodoList. When it is false, the Plus badge is shown next to the heading.
    val isSubTodoAllowed = AppPreferences(context).isFeatureEnabled("feature_subtodo")

    // Keyed on Unit, so it runs once when the screen enters composition. A later change to userid
    // does not reload the courses.
    LaunchedEffect(Unit) {
        viewModel.getCategories()
        courseViewModel.getActiveCourses(userid)
    }
    // Read as a plain value, so this composable recomposes on each new category list.
    val categoryList  = viewModel.categories.collectAsState().value
    val categories = categoryList.map { it.name }
    // Fallback emoji. Both create paths use it when the user has not picked one.
    val defaultTodoEmoji = AppPreferences(context).getDefaultEmojiIcon()

    // Collect courses as State
    val courses by courseViewModel.activeCourses.collectAsState(initial = emptyList())

    // Create a Map of course IDs to names once courses are loaded
    val courseMap = remember(courses) {
        // associate keeps the last pair for a repeated courseId. The map is rebuilt only when the
        // courses list instance changes.
        courses.associate { it.courseId to it.courseName}

    }

    // Reset date and time when hasDeadline is false
    LaunchedEffect(hasDeadline) {
        // This also runs on first composition. hasDeadline is saved, so a restored true skips the
        // clearing and keeps the restored date and time. Switching off and on again starts from
        // empty pickers.
        if (!hasDeadline) {
            selectedDate = null
            selectedTime = null
        }
    }

    // Keyed on courses as well as courseId because courses starts as an empty list until the flow
    // emits. The first run therefore finds nothing, and the run after loading finds the name. An
    // id missing from the active courses leaves the name as an empty string.
    LaunchedEffect(courseId, courses) {
        if (courseId.isNotEmpty()) {
            selectedCourseName = courseMap[courseId] ?: "" // Convert ID to Name
        }
    }



    val coroutineScope = rememberCoroutineScope()
    val bottomSheetState = rememberBottomSheetState()
    // Set only by the LabelPicker sheet. Its categoryId goes to both create paths, and the object
    // itself goes to validateAddToDo.
    var selectedCategory by remember { mutableStateOf<Category?>(null) }
    // Snapshot list, so adding or removing items recomposes SubTodoList and re-runs
    // validateAddToDo.
    val subTodos = remember { mutableStateListOf<SubTodo>() }
    var isSubTodosVisible by remember {mutableStateOf(false)}

    var notes by rememberSaveable { mutableStateOf("") }

    Scaffold(
        topBar = {
            TopBar(navController,
                title = "New To-do",
                hasBackButton = true)
        },
        containerColor = Color.White
    ) { paddingValues ->

        Box(
            modifier = modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(Spaces.padding)
        ) {

            // The 60dp bottom padding keeps the last fields from being hidden under the Create
            // button, which is aligned to the bottom of the same Box.
            Column(
                modifier = Modifier
                    .padding(bottom = 60.dp)
                    .verticalScroll(rememberScrollState())){

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center
                ) {
                    // Tapping toggles isEmojiSelectorVisible. Picking an emoji in IconSelector
                    // also sets it back to false.
                    Box(
                        modifier = Modifier
                            .size(100.dp)
                            .background(Color.Transparent, shape = RoundedCornerShape(10.dp))
                            .border(1.25.dp, Color.Black, shape = RoundedCornerShape(10.dp))
                            .clickable { isEmojiSelectorVisible = !isEmojiSelectorVisible },
                        contentAlignment = Alignment.Center
                    ){
                        // An empty string means nothing was picked yet. The emoji actually saved
                        // is then defaultTodoEmoji.
                        if (selectedEmoji == ""){
                            EmojiEmptyState()
                        }
                        else{
                            Text(
                                text = selectedEmoji,
                                fontSize = 40.sp
                            )
                        }
                    }
                }
                Spacer(modifier = Modifier.height(Spaces.spaceHeight))

                // Textfield for ToDo Name
                MyTextField(
                    value = name,
                    onValueChange = { name = it },
                    placeholder = "Enter to-do",
                    label = "To-do"
                )

                Spacer(modifier = Modifier.height(Spaces.spaceHeight))

                // Show label selection only if NOT from a course page
                if (!isFromCourse) {
                    // The heading reads "Course" only when the dropdown below is actually shown.
                    // With CLASS selected but no courses, it stays "Label".
                    val courseLabel = if (selectedType == LabelType.CLASS && courses.isNotEmpty()) {
                        "Course"
                    } else {
                        "Label"
                    }

                    Text(
                        text = courseLabel,
                        modifier = Modifier.padding(bottom = 5.dp),
                        style = AppTypography.b1
                    )

                    // Label Radio Buttons (Only if NOT from Course page)
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Only switches the type. personalLabel and the selected course keep their
                        // earlier values.
                        RadioButtonType(
                            modifier = Modifier.weight(1f),
                            text = "Custom",
                            selected = selectedType == LabelType.PERSONAL,
                            onClick = { selectedType = LabelType.PERSONAL }
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        // Until the courses flow emits, courses is empty, so tapping here before
                        // loading finishes also opens the no-courses dialog.
                        RadioButtonType(
                            modifier = Modifier.weight(1f),
                            text = "Course",
                            selected = selectedType == LabelType.CLASS,
                            onClick = {
                                selectedType = LabelType.CLASS
                                // Without active courses, tell the user instead of showing an empty selector
                                if (courses.isEmpty()) {
                                    isDialogVisible = true
                                }
                            }
                        )
                    }

                    Spacer(modifier = Modifier.height(Spaces.spaceHeight))

                    // Course Selection (Only if Course Type is Selected and courses exist)
                    if (selectedType == LabelType.CLASS && courses.isNotEmpty()) {
                        // Options are course names, so the selection callback has to map a name
                        // back to an id.
                        val courseNames = courses.map { it.courseName } // Display Names

                        // find returns the first course with that name, so two courses with the
                        // same name both resolve to the first one's id. A name with no match sets
                        // the id to null.
                        CourseDropdownSelector(
                            selectedCourse = selectedCourseName,
                            onCourseSelected = { name: String ->
                                selectedCourseName = name // Update name
                                selectedCourseId = courses.find { it.courseName == name }?.courseId // Convert Name -> ID
                            },
                            options = courseNames
                        )
                    }

                    else {
                        // Custom Label Selection
                        val icon = if (bottomSheetState.visible) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown
                        // The custom label field opens the category bottom sheet. It is shown for
                        // PERSONAL, and also for CLASS when there are no courses. onExpandedChange
                        // ignores the requested value and always expands. The arrow icon follows
                        // bottomSheetState.visible.
                        var textFieldSize by remember { mutableStateOf(Size.Zero) }
                        DropdownTextFieldBox(
                            displayText = personalLabel,
                            placeholderText = "Select a custom label",
                            expanded = bottomSheetState.visible,
                            onExpandedChange = { coroutineScope.launch { bottomSheetState.expand() } },
                            icon = icon,
                            onTextFieldSizeCalculated = { size -> textFieldSize = size }
                        )
                    }
                }

                // Matches the label section above, so no spacing is left behind when that section
                // is hidden for a course page.
                if (!isFromCourse) {
                    Spacer(modifier = Modifier.height(Spaces.spaceHeight))

                }
                // The header row toggles the sub-to-do list open and closed. The add button below
                // appears only while the list is open.
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(text = "Subto-dos", style = AppTypography.h1)
                        Spacer(modifier = Modifier.width(5.dp))
                        // The Plus badge marks the feature as unavailable. The list itself still
                        // opens and receives isSubTodoAllowed and an upgrade callback.
                        if (!isSubTodoAllowed) {
                            Plus()
                        }
                    }

                    // Chevron forward means collapsed and chevron down means expanded. Tapping
                    // flips isSubTodosVisible. Hiding the list does not clear subTodos.
                    Icon(
                        painter = painterResource(
                            if (!isSubTodosVisible) R.drawable.chevron_forward
                            else R.drawable.chevron_down
                        ),
                        contentDescription = "Toggle Sub Todo",
                        modifier = Modifier
                            .size(18.dp)
                            .clickable { isSubTodosVisible = !isSubTodosVisible }
                    )
                }

                // animateContentSize smooths the height change when the list appears or
                // disappears.
                Column(modifier = Modifier
                    .fillMaxWidth()
                    .animateContentSize()
                ){
                    if (isSubTodosVisible) {
                        // SubTodoList edits the same subTodos list through these callbacks.
                        // onSubTodoAdd inserts at the given index. onRemove removes the first
                        // element equal to the one passed. onUpgradeClick navigates to the
                        // "feature_subtodo" route.
                        SubTodoList(
                            subTodos = subTodos,
                            onSubTodoAdd = { index, newSubTodo ->
                                subTodos.add(index, newSubTodo)
                            },
                            onRemove = { subTodo ->
                                subTodos.remove(subTodo)
                            },
                            isSubTodoEnabled = isSubTodoAllowed,
                            onUpgradeClick = { navController.navigate("feature_subtodo") }
                        )
                    }
                }
                // Shown only while the list is expanded, so new rows are always added where the
                // user can see them.
                if (isSubTodosVisible){
                    Row(
                        modifier = Modifier
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top
                    ) {
                        FolderlyButtons(
                            text = "",
                            onClick = {
                                if (isSubTodoAllowed) {
                                    // Adds a blank row kept in the form; it is saved with the
                                    // to-do. Tapping does nothing unless the sub-to-do feature is
                                    // enabled.
                                    subTodos.add(SubTodo(todoId = "", description = ""))
                                }
                            },
                            version = ButtonVersion.V5
                        )
                    }
                }

                Spacer(modifier = Modifier.height(Spaces.spaceHeight))

                // Multi-line field. A non-blank value routes Create through createPremiumTodo.
                MyTextField(
                    value = notes,
                    onValueChange = {notes = it},
                    placeholder = "Add description",
                    label = "Description",
                    singleLine = false
                )

                Spacer(modifier = Modifier.height(Spaces.spaceHeight))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "Set Deadline",
                        style = AppTypography.h1
                    )
                    // Turning this off triggers the hasDeadline effect above, which sets the date
                    // and time back to null.
                    CustomSwitch(
                        checked = hasDeadline,
                        onCheckedChange = { hasDeadline = it }
                    )
                }
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .animateContentSize()
                ){
                    // The pickers show only while hasDeadline is true. Values held from an earlier
                    // session come back with them unless the switch was turned off in between.
                    if (hasDeadline){
                        Row(
                            modifier = Modifier
                                .fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Top
                        ) {
                            // Both pickers share the row equally through weight(1f), with an 8dp
                            // gap between them.
                            DatePickerField(
                                modifier = Modifier.weight(1f),
                                label = "Select Date", // Default placeholder text
                                date = selectedDate,
                                onDateChanged = { selectedDate = it }
                            )

                            Spacer(modifier = Modifier.width(8.dp))

                            // Time Picker
                            TimePickerField(
                                modifier = Modifier.weight(1f),
                                time = selectedTime,
                                onTimeChanged = { selectedTime = it },
                                label = "Select Time",
                                isError = false
                            )
                        }
                        Spacer(modifier = Modifier.height(Spaces.spaceHeight))

                    }
                }
            }

            // Drawn after the scrolling Column inside the same Box, so it stays pinned at the
            // bottom while the content scrolls.
            Box(modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
            ){
                // Enabled only while validateAddToDo accepts the current fields. Both the course
                // name and the course id are sent to createToDo; a description or sub-to-dos go
                // through createPremiumTodo, which stores them.
                FolderlyButtons(text = "Create",
                    onClick = {
                        if (notes.isBlank() && subTodos.isEmpty()) viewModel.createToDo(
                            userid, name, selectedType, personalLabel, selectedCourseName, selectedCourseId,
                            hasDeadline, selectedDate, selectedTime, selectedEmoji.ifEmpty { defaultTodoEmoji },
                            selectedCategory?.categoryId
                        ) else viewModel.createPremiumTodo(
                            userId = userid,
                            selectedType = selectedType,
                            name = name,
                            personalLabel = personalLabel,
                            selectedCourseName = selectedCourseName,
                            selectedCourseId = selectedCourseId,
                            hasDeadline = hasDeadline,
                            selectedDate = selectedDate,
                            selectedTime = selectedTime,
                            selectedEmoji = selectedEmoji.ifEmpty { defaultTodoEmoji },
                            categoryId = selectedCategory?.categoryId,
                            description = notes,
                            remindDaily = false,
                            reminderTime = null,
                            subTodos = subTodos.toList()
                        )
                        navController.popBackStack()
                    },
                    version = ButtonVersion.F1,
                    enabled =
                    validateAddToDo(
                        name,
                        selectedType,
                        personalLabel,
                        selectedCourseName,
                        hasDeadline,
                        selectedDate,
                        selectedTime,
                        selectedCategory,
                        selectedCourseId,
                        subTodos
                    )
                )
            }


        }
    }

    // Opened by the Course radio button when there are no active courses. Only OK resets the type
    // to PERSONAL. onDismissRequest just hides the dialog and leaves the type as CLASS.
    if (isDialogVisible){
        AlertDialog(
            onDismissRequest = {isDialogVisible = false},
            confirmButton = {
                FolderlyButtons(
                    onClick = {
                        isDialogVisible = false
                        selectedType = LabelType.PERSONAL
                    },
                    enabled = true,
                    version = ButtonVersion.F4,
                    text = "OK",
                    modifier = Modifier.fillMaxWidth()
                )
            },
            text = { Text(text = "You have no active courses") },
            containerColor = Color.White,
            shape = RoundedCornerShape(15.dp)

        )
    }

    // Passing the current emoji lets the selector show it. A pick stores the emoji and closes the
    // selector, and dismissing only closes it.
    if (isEmojiSelectorVisible) {
        IconSelector(
            onEmojiSelected = { emoji ->
                selectedEmoji = emoji
                isEmojiSelectorVisible = false
            },
            onDismiss = { isEmojiSelectorVisible = false },
            selectedEmoji = selectedEmoji
        )
    }
    // skipPeeked opens the sheet fully in one step. It is hosted at the root of the composable, so
    // it draws over the Scaffold. Expanding it is triggered from the label field and collapsing it
    // from a confirmed pick.
    BottomSheet(
        state = bottomSheetState,
        skipPeeked = true,
        backgroundColor = Colors.yellow,
        showAboveKeyboard = true,
        content = {
            LabelPicker(
                selectedCategory = selectedCategory,
                onConfirm = {
                    if (it == null) {
                        // Confirming with no category clears only selectedCategory. personalLabel
                        // keeps its last text, and the sheet stays open.
                        selectedCategory = null
                    } else {
                        // A confirmed category supplies both the id sent on create and the label
                        // text shown in the field. After that the sheet collapses.
                        selectedCategory = it
                        // it is non-null in this branch, so selectedCategory was just set and the
                        // !! cannot fail here.
                        personalLabel = selectedCategory?.name!!
                        coroutineScope.launch { bottomSheetState.collapse() }
                    }
                }
            )
        })
}
