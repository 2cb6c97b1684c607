/*
 * A screen for choosing the ID card colour and saving it on the stored user. The colour lives in
 * local Compose state, seeded from the user carried in userState. The picker writes only to that
 * local state. Save copies the user with the colour as an ARGB Int, hands the copy to the view
 * model and pops the screen.
 */
package com.renvebex.folderly.screens.identification

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.renvebex.folderly.components.ButtonVersion
import com.renvebex.folderly.components.FolderlyButtons
import com.renvebex.folderly.components.TopBar
import com.renvebex.folderly.premium.components.ColorPickerPremium
import com.renvebex.folderly.ui.theme.Spaces
import com.renvebex.folderly.viewmodel.IdentificationViewModel

/**
 * Picks the ID card colour and saves it on the stored user.
 */
@Composable
fun EditIDColorPickerScreen(
    navController: NavController,
    userState: IdentificationViewModel.UserUIState,
    viewModel: IdentificationViewModel = hiltViewModel()
) {
    // Any state other than Success, such as one still loading, leaves user null. A null user
    // disables Save below.
    val user = (userState as? IdentificationViewModel.UserUIState.Success)?.user
    // Keyed on user, so a user that arrives later reseeds the colour. With no user the colour
    // starts as white. For example, a stored Int of 0xFF0000FF becomes opaque blue.
    var selectedColor by remember(user) { mutableStateOf(Color(user?.selectedColor ?: Color.White.toArgb())) }

    Scaffold(
        topBar = { TopBar(navController = navController, title = "ID card colour", hasBackButton = true) },
        containerColor = Color.White
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(Spaces.padding),
            verticalArrangement = Arrangement.SpaceBetween
        ) {
            // Only the local state changes here; nothing is stored until Save is tapped.
            ColorPickerPremium(selectedColor, navController = navController) { color ->
                selectedColor = color
            }
            // The two nulls pass no new images to updateUser. popBackStack runs in the same click
            // straight after the call, whether or not a user existed.
            FolderlyButtons(
                text = "Save",
                enabled = user != null,
                onClick = {
                    user?.let { viewModel.updateUser(it.copy(selectedColor = selectedColor.toArgb()), null, null) }
                    navController.popBackStack()
                },
                modifier = Modifier.fillMaxWidth(),
                version = ButtonVersion.F1
            )
        }
    }
}
