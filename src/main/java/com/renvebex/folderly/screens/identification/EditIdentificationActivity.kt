/*
 * Shows an edit screen for the stored identification and switches on the view model's user state:
 * a spinner while loading, the message on error, and the edit form once a user is loaded. The form
 * seeds local state from the loaded User and previews every edit live in an IdentificationCard. It
 * collects a color, a logo through the photo grid and logo picker, a profile image through the
 * card's picker, and text and date fields. A validation call compares the edits with the original
 * user to enable Save. Save hands a copied user plus the picked images to the view model and pops
 * the back stack.
 */
package com.renvebex.folderly.screens.identification

import android.content.Context
import android.util.Log
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.renvebex.folderly.backend.models.User
import com.renvebex.folderly.components.ButtonVersion
import com.renvebex.folderly.components.FolderlyButtons
import com.renvebex.folderly.components.IdentificationCard
import com.renvebex.folderly.components.MyTextField
import com.renvebex.folderly.components.PhotoGrid
import com.renvebex.folderly.components.TopBar
import com.renvebex.folderly.components.datepicker.DatePickerField
import com.renvebex.folderly.components.loadImageFromFile
import com.renvebex.folderly.functions.validateEditIdentification
import com.renvebex.folderly.premium.components.ColorPickerPremium
import com.renvebex.folderly.ui.theme.Spaces
import com.renvebex.folderly.viewmodel.IdentificationViewModel
import com.renvebex.folderly.viewmodel.ImagePickerViewModel
import java.util.Calendar
import unnamed.AppTypography

@Composable
fun EditIdentification(
    navController: NavController,
    userViewModel: IdentificationViewModel = hiltViewModel(),
    logoPickerViewModel: ImagePickerViewModel = hiltViewModel(key = "logo"),
    profilePickerViewModel: ImagePickerViewModel = hiltViewModel(key = "profile")
) {
    // Each new emission from the view model's flow recomposes this screen and re-runs the when
    // blocks below.
    val userState by userViewModel.userState.collectAsState()
    val context = LocalContext.current

    // Debugging logs
    LaunchedEffect(userState) {
        // Keying the effect on userState restarts it whenever the state value changes, so each
        // distinct state is logged once rather than on every recomposition.
        when (val state = userState) {
            is IdentificationViewModel.UserUIState.Loading -> Log.d("EditIdentification", "User state: Loading")
            is IdentificationViewModel.UserUIState.Error -> Log.d("EditIdentification", "User state: Error - ${state.message}")
            is IdentificationViewModel.UserUIState.Success -> Log.d("EditIdentification", "User state: Success - ${state.user}")
        }
    }

    // The Scaffold's paddingValues reserve the top bar's space; only the Success branch passes
    // them on, so the loading and error boxes fill the whole content area.
    Scaffold(
        topBar = {
            TopBar(
                navController = navController,
                title = "Edit ID",
                hasBackButton = true,
                showTitle = true
            )
        },
        containerColor = Color.White
    ) { paddingValues ->
        when (val state = userState) {
            is IdentificationViewModel.UserUIState.Loading -> {
                // The spinner is centered in a full-size box while the user is still loading.
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator()
                }
            }
            is IdentificationViewModel.UserUIState.Success -> {
                // The form uses state.user only as the first value of its saved fields, so a later
                // Success with a different user keeps whatever was typed. Validation and the Save
                // copy always use the newest user.
                EditUserForm(
                    user = state.user,
                    userViewModel = userViewModel,
                    navController = navController,
                    logoPickerViewModel = logoPickerViewModel,
                    profilePickerViewModel = profilePickerViewModel,
                    paddingValues = paddingValues,
                    context = context
                )
            }
            is IdentificationViewModel.UserUIState.Error -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    // The error branch shows the view model's message as plain text; this screen
                    // offers no retry.
                    Text("Error: ${state.message}")
                }
            }
            else -> { /* Do nothing */ }
        }
    }
}

/**
 * Holds the edit state for one user and rebuilds the card preview from it on every change. It
 * returns results only by calling the view model and popping the navigation stack.
 */
@Composable
fun EditUserForm(
    user: User,
    userViewModel: IdentificationViewModel,
    navController: NavController,
    logoPickerViewModel: ImagePickerViewModel,
    profilePickerViewModel: ImagePickerViewModel,
    paddingValues: PaddingValues,
    context: Context
) {
    // State to manage form input
    var name by rememberSaveable { mutableStateOf(user.name) }
    // rememberSaveable keeps typed text across activity recreation; the user's values are read
    // only when the form first enters composition.
    var school by rememberSaveable { mutableStateOf(user.schoolName) }
    var yearLevel by rememberSaveable { mutableStateOf(user.schoolYear) }
    // The birthday stays a Date here and is turned into a Calendar only when it is handed to the
    // date picker.
    var birthday by rememberSaveable { mutableStateOf(user.birthDate) }

    // Other states

    var selectedColor by remember { mutableStateOf(Color(user.selectedColor)) }
    // These bitmaps come from the stored image paths and are shown by the card. A null path load
    // simply gives the card no stored image.
    val profileBitmap: ImageBitmap? = loadImageFromFile(user.profileImagePath)?.asImageBitmap()
    val logoBitmap: ImageBitmap? = loadImageFromFile(user.logoImagePath)?.asImageBitmap()
    // A picked logo or profile image arrives through these flows; null means nothing new has been
    // picked, and validation and updateUser receive that value as is.
    val selectedLogo by logoPickerViewModel.selectedImage.collectAsState()
    val profileImage by profilePickerViewModel.selectedImage.collectAsState()
    // The photo grid's highlighted index lives in the user view model, not in local state, so it
    // outlasts this composable.
    val selectedIndex by userViewModel.selectedIndex.collectAsState()

    // Animation value
    val scale = remember { mutableStateOf(1f) }
    // The card's scale is read from this Animatable, which starts at the plain scale value of 1f.
    val animatedScale = remember { Animatable(scale.value) }

    // Clear the picked logo image
    LaunchedEffect(Unit) {
        // The Unit key makes this run once when the form enters composition. It discards any logo
        // the picker view model already holds before the user picks one here.
        logoPickerViewModel.setSelectedImage(null)
    }

    // UI Layout
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues)
            .padding(Spaces.padding),
        contentAlignment = Alignment.TopStart
    ) {
        // Main content of the page
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // Wrapping the card in its own Box lets the scale apply to the preview only, not to
            // the form fields below it.
            Box(
                modifier = Modifier.scale(animatedScale.value),
                contentAlignment = Alignment.TopStart
            ) {
                // The card gets both the stored bitmaps and the current picks. It is also the only
                // part of this screen given the profile picker, so profile image picks come
                // through it.
                IdentificationCard(
                    modifier = Modifier.fillMaxWidth(),
                    userColor = selectedColor,
                    userProfileImage = profileBitmap,
                    userLogoImage = logoBitmap,
                    selectedLogo = selectedLogo,
                    name = name,
                    school = school,
                    yearLevel = yearLevel,
                    birthday = birthday,
                    imagePickerViewModel = profilePickerViewModel,
                    showSchoolYear = true,
                )
            }

            // Scrollable content for form fields
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier
                    .padding(bottom = 60.dp)
                    .verticalScroll(rememberScrollState())
            ) {
                // The chosen color is kept with remember, not rememberSaveable, so it survives
                // recomposition but resets to the user's color if the activity is recreated.
                ColorPickerPremium(
                    selectedColor,
                    navController = navController
                ) { color ->
                    selectedColor = color
                }

                Spacer(modifier = Modifier.height(Spaces.spaceHeight))

                // The tapped index is sent to the user view model, while a chosen logo goes into
                // logoPickerViewModel, which feeds both the card and validation.
                PhotoGrid(
                    selectedIndex = selectedIndex,
                    onItemSelected = { index -> userViewModel.setSelectedIndex(index) },
                    logoPickerViewModel = logoPickerViewModel,
                )

                Spacer(modifier = Modifier.height(Spaces.spaceHeight))

                // UI Elements to edit user details
                MyTextField(
                    value = name,
                    onValueChange = { name = it },
                    placeholder = "Enter your name",
                    label = "Name"
                )

                // Every field is separated by the same theme spacing height.
                Spacer(modifier = Modifier.height(Spaces.spaceHeight))

                Text(
                    text = "Birthday",
                    color = Color.Black,
                    style = AppTypography.b1,
                    modifier = Modifier
                        .padding(bottom = 5.dp)
                        .align(Alignment.Start)
                )

                // A new Calendar is built from birthday on each recomposition. The callback writes
                // the picked date back as a Date, which then updates the card and validation.
                DatePickerField(
                    date = Calendar.getInstance().apply { time = birthday },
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
        }

        // Fixed Save button at the bottom
        val isFormValid = validateEditIdentification(
            name = name,
            school = school,
            yearLevel = yearLevel,
            birthday = birthday,
            selectedColor = selectedColor.toArgb(),
            originalUser = user,
            selectedProfileImage = profileImage,
            selectedLogoImage = selectedLogo
        )

        // The button is pinned to the bottom of the padded Box. The form column's 60dp bottom
        // padding keeps its last field scrollable above the button.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
        ) {
            // enabled is recomputed on each recomposition from the current fields, so Save turns
            // on or off as soon as the edits change. The email is copied over unchanged.
            // Navigation back happens right after the update is handed to the view model, without
            // waiting for the view model's state to change.
            FolderlyButtons(
                text = "Save",
                enabled = isFormValid,
                onClick = {
                    // A blank name, school or year counts as unchanged, so the stored value stays.
                    val updatedUser = user.copy(
                        name = name.ifBlank { user.name },
                        email = user.email,
                        schoolYear = yearLevel.ifBlank { user.schoolYear },
                        schoolName = school.ifBlank { user.schoolName },
                        birthDate = birthday,
                        selectedColor = selectedColor.toArgb(),
                    )
                    // Update user in ViewModel
                    userViewModel.updateUser(updatedUser, profileImage, selectedLogo)
                    navController.popBackStack()
                },
                modifier = Modifier,
                version = ButtonVersion.F1
            )
        }
    }
}
