/*
 * The two pages that build the user's ID card during onboarding, sharing one
 * IdentificationViewModel. Page 1 writes colour and grid index into the view model as they change,
 * but copies the profile photo and logo in only when Next is tapped. Page 2 keeps its text fields
 * and birthday in saveable local state. It then calls createUser with those values plus whatever
 * page 1 left in the view model, so both pages must receive the same view model instance. When
 * userState turns Success after a create started here, the whole back stack is cleared, the main
 * tabs open, and the welcome screen is pushed over them.
 */
package com.renvebex.folderly.screens.identification

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.renvebex.folderly.components.ButtonVersion
import com.renvebex.folderly.components.FolderlyButtons
import com.renvebex.folderly.components.IdentificationCard
import com.renvebex.folderly.components.MyTextField
import com.renvebex.folderly.components.PhotoGrid
import com.renvebex.folderly.components.TopBar
import com.renvebex.folderly.components.datepicker.DatePickerField
import com.renvebex.folderly.functions.validateIdCreationPage2
import com.renvebex.folderly.premium.components.ColorPickerPremium
import com.renvebex.folderly.ui.theme.Spaces
import com.renvebex.folderly.viewmodel.IdentificationViewModel
import com.renvebex.folderly.viewmodel.ImagePickerViewModel
import java.util.Calendar
import java.util.Date
import java.util.UUID
import unnamed.AppTypography

/**
 * ID card page 1: colour, logo and photo. The choices are kept in viewModel for page 2, which
 * creates the user.
 */
@Composable
fun IdentificationOnboardingScreen(
    navController: NavController,
    viewModel: IdentificationViewModel,
    imagePickerViewModel: ImagePickerViewModel,
    onTakePhotoClick: () -> Unit
) {
    // Scoped to this page, so the logo pick is kept apart from the photo pick.
    val logoPickerViewModel: ImagePickerViewModel = hiltViewModel()
    // The colour is held as an ARGB Int in the view model and wrapped in Color wherever it is
    // shown or picked.
    val selectedColor by viewModel.selectedColor.collectAsState()
    val selectedIndex by viewModel.selectedIndex.collectAsState()
    // The photo comes from the picker view model the caller passes in, the logo from the
    // page-scoped one. Both are collected, so the preview card redraws as soon as either pick
    // changes.
    val profileImage by imagePickerViewModel.selectedImage.collectAsState()
    val selectedLogo by logoPickerViewModel.selectedImage.collectAsState()

    Scaffold(
        topBar = { TopBar(navController = navController, title = "Create your ID", hasBackButton = true) },
        containerColor = Color.White
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(Spaces.padding)
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier
                    .padding(bottom = 60.dp)
                    .verticalScroll(rememberScrollState())
            ) {
                // A live preview of the card. Name, school and year are blank and the birthday is
                // the current date, since only page 2 collects them. userLogoImage is null and the
                // freshly picked logo is passed as selectedLogo instead.
                IdentificationCard(
                    modifier = Modifier.fillMaxWidth(),
                    userColor = Color(selectedColor),
                    userProfileImage = profileImage,
                    userLogoImage = null,
                    selectedLogo = selectedLogo,
                    name = "",
                    school = "",
                    yearLevel = "",
                    birthday = Date(),
                    imagePickerViewModel = imagePickerViewModel,
                    showSchoolYear = true,
                )
                Spacer(modifier = Modifier.height(Spaces.spaceHeight))
                // Each pick is stored in the view model at once as an ARGB Int, and the collected
                // value above feeds it back into the preview.
                ColorPickerPremium(Color(selectedColor), navController = navController) { color ->
                    viewModel.setSelectedColor(color.toArgb())
                }
                Spacer(modifier = Modifier.height(Spaces.spaceHeight))
                // The grid index goes to the view model on every selection. The logo the grid
                // picks stays in logoPickerViewModel until Next copies it.
                PhotoGrid(
                    selectedIndex = selectedIndex,
                    onItemSelected = { index -> viewModel.setSelectedIndex(index) },
                    logoPickerViewModel = logoPickerViewModel,
                )
            }
            // Both images are copied into the view model at tap time, because page 2 reads them
            // from there and cannot reach the page-scoped logo picker. Whatever the pickers hold
            // at that moment is passed unchanged, before the page moves on.
            FolderlyButtons(
                text = "Next",
                onClick = {
                    viewModel.setProfileImageBitmap(profileImage)
                    viewModel.setLogoImageBitmap(selectedLogo)
                    navController.navigate("IdCreationPage2")
                },
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth(),
                version = ButtonVersion.F1
            )
        }
    }
}

/**
 * ID card page 2: name, school, year and birthday, then the user is created. Once it is stored the
 * tabs replace the onboarding and the welcome message opens over them.
 */
@Composable
fun IdentificationDetailsScreen(navController: NavController, viewModel: IdentificationViewModel) {
    // rememberSaveable keeps the typed text and the chosen date across configuration changes such
    // as rotation.
    var name by rememberSaveable { mutableStateOf("") }
    var school by rememberSaveable { mutableStateOf("") }
    var yearLevel by rememberSaveable { mutableStateOf("") }
    var birthday by rememberSaveable { mutableStateOf<Date?>(null) }
    // Plain remember, so this flag resets if the page is recreated. It is set just before
    // createUser, disables the button while set, and lets the effect below tell a create started
    // here from a user that was already Success when the page opened.
    var isCreating by remember { mutableStateOf(false) }
    val userState by viewModel.userState.collectAsState()

    // Keyed on both values, so the effect reruns when the state changes after a tap, and also when
    // the tap happens while the state is already Success.
    LaunchedEffect(userState, isCreating) {
        if (isCreating && userState is IdentificationViewModel.UserUIState.Success) {
            // popUpTo the graph's own id with inclusive removes every entry, onboarding included.
            // Back from the tabs therefore cannot return to these pages.
            navController.navigate("main_content?tabIndex=0") {
                popUpTo(navController.graph.id) { inclusive = true }
            }
            // Pushed after the tabs, so closing the welcome screen lands on tab 0.
            navController.navigate("WelcomeMessage")
        }
    }

    Scaffold(
        topBar = { TopBar(navController = navController, title = "Create your ID", hasBackButton = true) },
        containerColor = Color.White
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(Spaces.padding)
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                modifier = Modifier
                    .padding(bottom = 60.dp)
                    .verticalScroll(rememberScrollState())
            ) {
                MyTextField(
                    value = name,
                    onValueChange = { name = it },
                    placeholder = "Enter your name",
                    label = "Name"
                )
                Spacer(modifier = Modifier.height(Spaces.spaceHeight))
                Text(
                    text = "Birthday",
                    color = Color.Black,
                    style = AppTypography.b1,
                    modifier = Modifier.padding(bottom = 5.dp)
                )
                // The picker field works with Calendar, so the stored Date is wrapped on the way
                // in and read back through time on the way out. A null birthday gives an empty
                // field.
                DatePickerField(
                    date = birthday?.let { Calendar.getInstance().apply { time = it } },
                    label = "Select Birthday",
                    enabled = true
                ) { selectedDate ->
                    birthday = selectedDate.time
                }
                Spacer(modifier = Modifier.height(Spaces.spaceHeight))
                MyTextField(
                    value = school,
                    onValueChange = { school = it },
                    placeholder = "Enter your school",
                    label = "School"
                )
                Spacer(modifier = Modifier.height(Spaces.spaceHeight))
                MyTextField(
                    value = yearLevel,
                    onValueChange = { yearLevel = it },
                    placeholder = "Enter your year level",
                    label = "Year level"
                )
            }
            // Enabled only while no create is running and validateIdCreationPage2 accepts all four
            // fields.
            FolderlyButtons(
                text = "Create ID",
                enabled = !isCreating && validateIdCreationPage2(name, school, yearLevel, birthday),
                onClick = {
                    isCreating = true
                    viewModel.createUser(
                        userId = UUID.randomUUID().toString(),
                        name = name,
                        schoolYear = yearLevel,
                        schoolName = school,
                        birthDate = birthday ?: Date(),
                        email = "",
                        selectedColor = viewModel.selectedColor.value,
                        profileImageBitmap = viewModel.profileImageBitmap.value,
                        logoImageBitmap = viewModel.logoImageBitmap.value,
                        selectedIndex = viewModel.selectedIndex.value
                    )
                },
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth(),
                version = ButtonVersion.F1
            )
        }
    }
}
