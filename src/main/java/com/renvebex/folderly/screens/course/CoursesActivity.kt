/*
 * Shows the courses screen. It loads the active and archived course lists from CourseViewModel,
 * lets the user switch between the two lists and filter them by name, and offers a selection mode
 * for archiving, unarchiving or deleting several courses at once. CoursesPage holds all of the
 * screen's state and hands the selection state to each CourseComponentGrid tile. The dropdown
 * value "Select" turns selection mode on: it shows the bottom action bar, hides the create button
 * and asks the host to hide its navbar. LoadingState, EmptyState and SearchBar are stateless
 * pieces that CoursesPage picks from, based on the loading flag and the list contents.
 */
package com.renvebex.folderly.screens.course

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.window.core.layout.WindowSizeClass
import androidx.window.core.layout.WindowWidthSizeClass
import com.renvebex.folderly.R
import com.renvebex.folderly.components.DeleteConfirmationDialog
import com.renvebex.folderly.components.DropdownMenuComponent
import com.renvebex.folderly.components.DropdownVersion
import com.renvebex.folderly.components.EmptyStates
import com.renvebex.folderly.components.TopText
import com.renvebex.folderly.components.Version
import com.renvebex.folderly.ui.theme.Colors
import com.renvebex.folderly.ui.theme.Shapes
import com.renvebex.folderly.ui.theme.Spaces
import com.renvebex.folderly.viewmodel.CourseViewModel
import unnamed.AppTypography

/**
 * isLoading and showDialog use remember, so they reset after a configuration change. The dropdown
 * value, the selected ids, the archive flag and the search text use rememberSaveable and survive
 * it. After recreation the page starts loading again with the user's selection still in place.
 */
@Composable
fun CoursesPage(
    navController: NavController,
    userid: String,
    viewModel: CourseViewModel = hiltViewModel(),
    onNavbarHiddenChange: (Boolean) -> Unit,
    windowSizeClass: WindowSizeClass = currentWindowAdaptiveInfo().windowSizeClass
) {
    //LoadingState
    val isLoading = remember { mutableStateOf(true) }
    //Dropdown selection
    val selectedText = rememberSaveable { mutableStateOf("") }
    //Course selection
    val selectedCourseIds = rememberSaveable { mutableStateOf(setOf<String>()) }
    //Alert Dialog box
    val showDialog = remember { mutableStateOf(false) }

    // Keyed on Unit, so it runs once each time the page enters composition. The two fetches run
    // one after the other, and isLoading goes false only after both calls return. The spinner
    // therefore covers however long those calls take.
    LaunchedEffect(Unit) {
        viewModel.getActiveCourses(userid)
        viewModel.getArchivedCourses(userid)
        isLoading.value = false
    }

    // Re-keyed on the dropdown value, so each change tells the host to hide its navbar in "Select"
    // mode and show it again for any other value, including "".
    LaunchedEffect(selectedText.value) {
        onNavbarHiddenChange(selectedText.value == "Select")
    }

    // collectAsState recomposes the page on each emission from either flow, even when the list not
    // on screen changes.
    val activeCourses by viewModel.activeCourses.collectAsState()
    val archivedCourses by viewModel.archivedCourses.collectAsState()

    //Choose list to show
    val isArchiveShown = rememberSaveable { mutableStateOf(false) }
    // The loading and empty checks below use this unfiltered list. The grid shows only the
    // search-filtered subset.
    val list = if (isArchiveShown.value) archivedCourses else activeCourses

    // Smooth page entrance animation
    val animatedScale = remember { mutableStateOf(1f) }
    val cardScale = remember { Animatable(animatedScale.value) }
    // Snaps the scale to 0, then tweens it to 1 over 250 ms after a 100 ms delay. When the tween
    // ends, animatedScale takes the final value, which is 1.
    LaunchedEffect(Unit) {
        cardScale.snapTo(0f)
        cardScale.animateTo(
            targetValue = 1f,
            animationSpec = tween(durationMillis = 250, delayMillis = 100, easing = FastOutSlowInEasing)
        )
        animatedScale.value = cardScale.value
    }
    // Resets animatedScale to 1 when the page leaves composition.
    DisposableEffect(Unit) { onDispose { animatedScale.value = 1f } }

    val searchText = rememberSaveable { mutableStateOf("") }
    // This is a case-insensitive substring match, so "bio" matches "Biology 101". Empty search
    // text matches every course, because contains("") is always true.
    val filteredCourses = list.filter { course ->
        course.courseName.contains(searchText.value, ignoreCase = true)
    }
    val showBottomBar = remember { mutableStateOf(false) }
    val bottomBarHeight by animateDpAsState(targetValue = if (selectedText.value == "Select") 60.dp else 0.dp)

    // Medium and expanded width classes get the adaptive tablet grid. Compact width keeps the
    // fixed two-column phone grid.
    val tabletLayout = windowSizeClass.windowWidthSizeClass == WindowWidthSizeClass.MEDIUM ||
            windowSizeClass.windowWidthSizeClass == WindowWidthSizeClass.EXPANDED

    Scaffold(
        bottomBar = {
            AnimatedContent(targetState = selectedText.value == "Select") {
                // The action row is only emitted in "Select" mode. Otherwise the bottom bar is
                // empty.
                if (selectedText.value == "Select") {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 5.dp)
                            .padding(Spaces.padding),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // This button does not delete anything itself. It opens the confirmation
                        // dialog, and the deletion happens in the dialog's onConfirm. It is
                        // disabled while nothing is selected.
                        IconButton(
                            onClick = {
                                showDialog.value = true
                            },
                            modifier = Modifier
                                .clip(Shapes.RoundCornerShape3)
                                .shadow(elevation = 5.dp, shape = Shapes.RoundCornerShape3)
                                .background(Color.White)
                                .border(width = 2.3.dp, color = Colors.lightRed, shape = Shapes.RoundCornerShape3)
                                .size(36.dp),
                            enabled = selectedCourseIds.value.isNotEmpty()
                        ) {
                            Icon(
                                painter = painterResource(R.drawable.deletecourse),
                                contentDescription = null,
                                tint = Colors.robinEggBlue,
                                modifier = Modifier.size(16.dp)
                            )
                        }
                        IconButton(
                            onClick = {
                                if (selectedCourseIds.value.isNotEmpty()) {
                                    // The same button archives in the active view and unarchives
                                    // in the archive view. Clearing selectedText and the selection
                                    // then leaves selection mode.
                                    if (!isArchiveShown.value) {
                                        viewModel.archiveCourses(selectedCourseIds.value)
                                    } else {
                                        viewModel.unarchiveCourses(selectedCourseIds.value)
                                    }
                                    selectedText.value = ""
                                    selectedCourseIds.value = emptySet()
                                }
                            },
                            modifier = Modifier
                                .clip(Shapes.RoundCornerShape3)
                                .shadow(elevation = 5.dp, shape = Shapes.RoundCornerShape3)
                                .background(Colors.cinnabar)
                                .size(36.dp),
                            enabled = selectedCourseIds.value.isNotEmpty()
                        ) {
                            // The icon follows the same rule as the click handler: it shows
                            // unarchive in the archive view and archive in the active view.
                            val icon = if (isArchiveShown.value) painterResource(R.drawable.linearunarchive) else painterResource(R.drawable.archive)
                            Icon(
                                painter = icon,
                                contentDescription = null,
                                tint = Color.White,
                                modifier = Modifier.size(20.dp)
                            )
                        }
                    }
                }
            }
        },
        floatingActionButton = {
            AnimatedVisibility(
                visible = selectedText.value != "Select" && list.isNotEmpty(),
                enter = scaleIn(),
                exit = scaleOut()
            ) {
                // The padding lifts the create button 100 dp above its Scaffold slot. The button
                // is only visible outside selection mode and when the current list has courses.
                // When the list is empty, EmptyState offers creation instead.
                Box(
                    modifier = Modifier.padding(bottom = 100.dp, end = Spaces.padding)
                ){
                    // Goes to the "CourseCreation" route. EmptyState uses the same route.
                    ElevatedButton(
                        onClick = { navController.navigate("CourseCreation") },
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.Transparent,
                            contentColor = Color.Transparent,
                            disabledContainerColor = Color.Transparent,
                            disabledContentColor = Color.Transparent
                        ),
                        border = BorderStroke(width = .8.dp, color = Color.Black),
                        shape = Shapes.RoundCornerShape,
                        elevation = ButtonDefaults.elevatedButtonElevation(defaultElevation = 5.dp),
                        modifier = Modifier.size(width = 140.dp, height = 37.dp)
                    ) {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.Center
                        ){
                            Text("Create new", style = AppTypography.display2)
                            Text("course", style = AppTypography.display2)
                        }
                    }
                }
            }
        },
        containerColor = Color.White
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .padding(Spaces.padding)
                .fillMaxSize()
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ){
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    TopText("Courses", AppTypography.dp1)
                    Spacer(Modifier.width(10.dp))
                    AnimatedVisibility(
                        visible = isArchiveShown.value,
                        enter = scaleIn(),
                        exit = scaleOut()
                    ){
                        // This back button exists only in the archive view. With nothing selected,
                        // it returns to the active list and clears the dropdown value. With any
                        // ids selected, it only sets "Select", so the user stays in the archive
                        // view in selection mode. For example, with 2 courses picked, pressing
                        // back keeps the archived list on screen.
                        IconButton(
                            onClick = {
                                if (selectedCourseIds.value.size == 0){
                                    isArchiveShown.value = false
                                    selectedText.value = ""
                                }
                                else selectedText.value = "Select"
                            },
                            modifier = Modifier
                                .clip(Shapes.RoundCornerShape3)
                                .border(width = 1.3.dp, color = Color.Black, shape = Shapes.RoundCornerShape3)
                                .size(31.dp)
                        ) {
                            Icon(
                                painter = painterResource(R.drawable.back),
                                contentDescription = null,
                                modifier = Modifier.size(10.dp)
                            )
                        }
                    }
                }
                // Stores the chosen item and maps it to a view: "Archived list" shows the archive,
                // "Active list" shows active courses, and "Select" leaves the current list
                // unchanged. Any other item falls back to the active list. This handler never
                // clears selectedCourseIds.
                DropdownMenuComponent(DropdownVersion.V2, selectedText.value) { item ->
                    selectedText.value = item
                    if (item == "Archived list") {
                        isArchiveShown.value = true
                    } else if (item == "Active list") {
                        isArchiveShown.value = false
                    } else if (item != "Select") {
                        isArchiveShown.value = false
                    }
                }
            }
            Spacer(Modifier.height(Spaces.spaceHeight))
            // The search text lives in this page. SearchBar only reports edits, and
            // filteredCourses is recomputed on the next composition.
            SearchBar(searchText.value) { newValue ->
                searchText.value = newValue
            }
            Spacer(Modifier.height(Spaces.spaceHeight))

            // Loading takes priority over everything else. The empty check then tests the
            // unfiltered list, so a search with no matches shows an empty grid rather than
            // EmptyState.
            if (isLoading.value) {
                LoadingState()
            } else {
                if (list.isEmpty()) EmptyState(navController, isArchiveShown.value)
                else {
                    // Adaptive(160.dp) fits as many columns as allow at least 160 dp each. At 700
                    // dp of width with 8 dp spacing, (700 + 8) / (160 + 8) ≈ 4.2, which gives 4
                    // columns.
                    val gridCells = if (tabletLayout) GridCells.Adaptive(160.dp) else GridCells.Fixed(2)
                    LazyVerticalGrid(
                        columns = gridCells,
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Each tile gets the shared state holders rather than their values. This
                        // lets a tile read and change the selection mode and the selected id set
                        // directly.
                        items(items = filteredCourses) { course ->
                            CourseComponentGrid(course, navController, selectedText, selectedCourseIds)
                        }
                    }
                }

            }
        }
    }

    //Dialog
    if (showDialog.value) {
        // This only composes while showDialog is true, so the dialog always receives true for
        // showDialog. On confirm, it deletes the selected ids, closes itself and leaves selection
        // mode by clearing both the dropdown value and the selection. Dismissing keeps the
        // selection. The header and body switch to plural wording when more than one id is
        // selected.
        DeleteConfirmationDialog(
            showDialog = showDialog.value,
            onDismiss = { showDialog.value = false },
            onConfirm = {
                viewModel.deleteCourses(selectedCourseIds.value)
                showDialog.value = false
                selectedText.value = ""
                selectedCourseIds.value = emptySet()
            },
            headerText = if (selectedCourseIds.value.size > 1) "Delete courses?" else "Delete course?",
            bodyText = if (selectedCourseIds.value.size > 1) {
                "Are you sure you want to delete all selected courses? The courses selected, including the files stored inside, cannot be restored after deleting. If you synced your course details to your schedule, they will also be deleted."
            } else {
                "Are you sure you want to delete this course? The course selected, including the files stored inside, cannot be restored after deleting. If you synced your course details to your schedule, it will also be deleted."
            },
            icon = painterResource(R.drawable.deletecourse)
        )
    }
}


/**
 * Fills the space it is given and centres a spinner. CoursesPage shows it until the initial
 * fetches return.
 */
@Composable
fun LoadingState(){
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(color = Color.Black)
    }
}

/**
 * Picks the ARCHIVE or COURSE version from the view flag. Its action opens the same
 * "CourseCreation" route as the create button.
 */
@Composable
fun EmptyState(navController: NavController, isArchiveShown: Boolean){
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ){
        EmptyStates(
            version = if (isArchiveShown) Version.ARCHIVE else Version.COURSE,
        ){ navController.navigate("CourseCreation") }
    }
}

/**
 * Stateless: the shown text comes from the caller, and every edit goes back through
 * onSearchTextChanged. Nothing changes on screen until the caller updates searchText.
 */
@Composable
fun SearchBar(
    searchText: String,
    onSearchTextChanged: (String) -> Unit
){
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .border(
                width = 1.25.dp,
                color = Color.Black
            )
            .padding(10.dp)
            ,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(id = R.drawable.search),
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = Colors.textBlack
        )
        Spacer(Modifier.width(8.dp))
        // The IME shows a search key, but onSearch does nothing. Filtering already happens on
        // every keystroke through onValueChange.
        BasicTextField(
            value = searchText,
            onValueChange = onSearchTextChanged,
            modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { }),
            singleLine = true,
            decorationBox = { innerTextField ->
                if (searchText.isEmpty()) {
                    // The placeholder is drawn only while the field is empty. It disappears with
                    // the first typed character.
                    Text(
                        text = "Search a course",
                        color = Colors.textGray,
                        style = AppTypography.h1
                    )
                }
                innerTextField()
            }
        )
    }
}
