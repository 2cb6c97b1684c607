/*
 * Entry screens that all lead into the onboarding flow. Each start screen only supplies its own
 * title, text, button label and target route to one shared layout of logo, title, text and a
 * bottom button. The first-run screen goes straight to the to-do page, while the landing, sign-in
 * and sign-up screens go to the OnBoarding route. The tutorial screen reuses the to-do onboarding
 * page.
 */
package com.renvebex.folderly.screens.onboarding

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.renvebex.folderly.R
import com.renvebex.folderly.ui.theme.Colors
import com.renvebex.folderly.ui.theme.Spaces
import unnamed.AppTypography

/**
 * First screen of a fresh install; the onboarding pages follow.
 */
@Composable
fun OnboardingScreen(navController: NavController) {
    // Goes straight to the to-do page, not to the OnBoarding route that the other start pages use.
    StartPage(
        title = "Welcome to Folderly",
        text = "Your courses, to-dos and class schedule in one folder.",
        buttonText = "Get started"
    ) { navController.navigate("ToDoOnBoarding") }
}

/**
 * The to-do, course and schedule onboarding pages again; the schedule page's control comes back
 * to the screen that opened the tutorial.
 */
@Composable
fun TutorialScreen(navController: NavController) {
    // Only the first page is shown directly; the later pages are reached through the pages' own
    // buttons. The TutorialScreen entry they find on the back stack is what turns the schedule
    // page's button into Done.
    ToDoOnBoarding(navController = navController)
}

// No account service exists: these lead into the onboarding.

@Composable
fun LandingPage(navController: NavController) {
    // Leads to the OnBoarding route rather than straight to the to-do page.
    StartPage(
        title = "Folderly",
        text = "Your courses, to-dos and class schedule in one folder.",
        buttonText = "Get started"
    ) { navController.navigate("OnBoarding") }
}

@Composable
fun SignInScreen(navController: NavController) {
    // Sign in and sign up show the same text and route; neither asks for any credentials.
    StartPage(
        title = "Sign in",
        text = "Folderly keeps everything on this device, so no account is needed.",
        buttonText = "Continue"
    ) { navController.navigate("OnBoarding") }
}

@Composable
fun SignUpScreen(navController: NavController) {
    StartPage(
        title = "Sign up",
        text = "Folderly keeps everything on this device, so no account is needed.",
        buttonText = "Continue"
    ) { navController.navigate("OnBoarding") }
}

@Composable
private fun StartPage(title: String, text: String, buttonText: String, onClick: () -> Unit) {
    // SpaceBetween spreads the three children, spacer, content block and button, to the top, the
    // middle and the bottom. The top spacer keeps the content off the top edge.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .padding(16.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(Spaces.spaceHeight))
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The logo is decorative, so it has no content description for accessibility services.
            Image(painter = painterResource(id = R.drawable.finallogo), contentDescription = null)
            Spacer(modifier = Modifier.height(Spaces.spaceHeight))
            Text(text = title, style = AppTypography.dp31)
            Spacer(modifier = Modifier.height(Spaces.spaceHeight))
            Text(
                text = text,
                modifier = Modifier.widthIn(max = 400.dp),
                color = Colors.textGray,
                textAlign = TextAlign.Center,
                style = AppTypography.h1
            )
        }
        OnBoardingButton(buttonText, onClick)
    }
}
