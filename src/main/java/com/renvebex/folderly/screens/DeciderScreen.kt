package com.renvebex.folderly.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.renvebex.folderly.R
import com.renvebex.folderly.viewmodel.IdentificationViewModel

@Composable
fun DeciderScreen(navController: NavController) {
    val model: IdentificationViewModel = hiltViewModel()
    val userState by model.userState.collectAsState()
    // getInt yields 0 when the key is absent, so the fallback only covers a missing entry or
    // missing arguments.
    val initialTabIndex = navController.currentBackStackEntry?.arguments?.getInt("tabIndex") ?: 0

    // UI is just the logo icon
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // Unspecified keeps the drawable's own colors instead of the content color.
        Icon(
            painter = painterResource(id = R.drawable.finallogo),
            contentDescription = null,
            tint = Color.Unspecified
        )
    }

    // Logic is in a LaunchedEffect based on the state
    LaunchedEffect(userState) {
        // The effect restarts on every userState change, so Loading just waits for Success or
        // Error to navigate.
        when (userState) {
            is IdentificationViewModel.UserUIState.Loading -> { /* Wait for the next state change */ }
            is IdentificationViewModel.UserUIState.Success -> {
                // If successful, go to the main content
                navController.navigate("main_content?tabIndex=$initialTabIndex") {
                    // Removing "decider" itself from the back stack keeps Back from returning here
                    // and navigating again.
                    popUpTo("decider") { inclusive = true }
                }
            }
            is IdentificationViewModel.UserUIState.Error -> {
                // If there's an error, go to onboarding
                navController.navigate("OnBoarding") {
                    // saveState keeps the popped entries' state for a later restore.
                    popUpTo("decider") { saveState = true; inclusive = true }
                }
            }
            // For any other state, do nothing.
            else -> { }
        }
    }
}
