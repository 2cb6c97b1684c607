package com.renvebex.folderly.navigations

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.navigation.navDeepLink

import com.renvebex.folderly.viewmodel.IdentificationViewModel
import com.renvebex.folderly.viewmodel.ImagePickerViewModel
import com.renvebex.folderly.viewmodel.ToDoViewModel

// Default transition functions (50ms enter, 1000ms exit)
fun defaultEnterTransition(): EnterTransition = fadeIn(animationSpec = tween(50))
/**
 * The exit fade lasts 20 times longer than the enter fade (1000ms against 50ms). An outgoing
 * screen therefore stays composed for a full second after the incoming one is fully visible.
 */
fun defaultExitTransition(): ExitTransition = fadeOut(animationSpec = tween(1000))

// Transition for vertical slide animations (only for specific screens)
fun verticalSlideEnterTransition(): EnterTransition =
    slideInVertically(
        animationSpec = tween(500),
        initialOffsetY = { fullHeight -> fullHeight },
    )

/**
 * Slides the screen down and off, matching the entry from the bottom. Screens use it for both exit
 * and pop exit.
 */
fun verticalSlideExitTransition(): ExitTransition =
    slideOutVertically(
        animationSpec = tween(500),
        targetOffsetY = { fullHeight -> fullHeight },
    )

// Transitions for horizontal slide animations
fun horizontalSlideTransition(): EnterTransition =
    slideInHorizontally(
        animationSpec = tween(500),
        initialOffsetX = { fullWidth -> fullWidth },
    )

/**
 * Forward horizontal pair with horizontalSlideTransition: the new screen starts one width to the
 * right, and the old one ends one width to the left. On a 1080px wide screen the new one starts at
 * +1080 and the old one ends at -1080.
 */
fun horizontalSlideExitTransition(): ExitTransition =
    slideOutHorizontally(
        animationSpec = tween(500),
        targetOffsetX = { fullWidth -> -fullWidth },
    )

/**
 * The pop pair mirrors the forward one: the returning screen comes in from the left, and the
 * popped screen leaves to the right.
 */
fun horizontalPopEnterTransition(): EnterTransition =
    slideInHorizontally(
        animationSpec = tween(500),
        initialOffsetX = { fullWidth -> -fullWidth },
    )

fun horizontalPopExitTransition(): ExitTransition =
    slideOutHorizontally(
        animationSpec = tween(500),
        targetOffsetX = { fullWidth -> fullWidth },
    )

/**
 * Enters from above, the opposite side from verticalSlideEnterTransition, which enters from below.
 */
fun verticalPopEnterTransition(): EnterTransition =
    slideInVertically(
        animationSpec = tween(500),
        initialOffsetY = { fullHeight -> -fullHeight },
    )

fun verticalPopExitTransition(): ExitTransition =
    slideOutVertically(
        animationSpec = tween(500),
        targetOffsetY = { fullHeight -> fullHeight },
    )

@Composable
fun Folderly(modifier: Modifier = Modifier) {
    val navController: NavHostController = rememberNavController()
    // These view models are obtained outside the NavHost, so no back-stack entry owns them. The
    // same instances are handed to several destinations, such as viewModel to both ID creation
    // pages.
    val viewModel: IdentificationViewModel = hiltViewModel()
    val imagePickerViewModel: ImagePickerViewModel = hiltViewModel()
    val todoViewModel: ToDoViewModel = hiltViewModel()
    // userState is collected once here and passed down as a plain value. Destinations that take it
    // see each new emission when Folderly recomposes.
    val userState by viewModel.userState.collectAsState()

    NavHost(navController = navController,
        startDestination = "decider",
        modifier = Modifier.fillMaxSize(),
        enterTransition = { defaultEnterTransition() },
        exitTransition = { defaultExitTransition() },
        popEnterTransition = { defaultEnterTransition() },
        popExitTransition = { defaultExitTransition() }
    ) {
        composable(
            route = "decider?tabIndex={tabIndex}",
            arguments = listOf(
                navArgument("tabIndex") {
                    type = NavType.IntType
                    defaultValue = 0
                }
            ),
            deepLinks = listOf(
                navDeepLink { uriPattern = "folderly://home/{tabIndex}" }
            )
        ) {
            Decider(navController = navController)
        }

        composable(
            route = "main_content?tabIndex={tabIndex}",
            arguments = listOf(
                navArgument("tabIndex") {
                    type = NavType.IntType
                }
            )
        ) {
            MainContent(navController = navController,
                userState = userState
            )
        }

        composable(
            route = "LandingPage"
        ) {
            LandingPage(navController)
        }

        composable(
            route = "SignInScreen"
        ) {
            SignInScreen(navController)
        }

        composable(
            route = "SignUpScreen"
        ) {
            SignUpScreen(navController)
        }

        // Only the exit is overridden; entering uses the 50ms default fade.
        composable(
            route = "OnBoarding",
            exitTransition = {
                fadeOut(tween(50))

            }
        ) {
            OnboardingScreen(navController)
        }

        composable(
            route = "IDOnBoarding",
            enterTransition = {
                fadeIn(animationSpec = tween(50))
             }, exitTransition = {
                fadeOut(
                    tween(500))

            }
        ) {
            IDOnboarding(navController)
        }

        composable(
            route = "TutorialScreen",
            enterTransition = {
                    fadeIn(animationSpec = tween(50))
            },
            exitTransition = {
                fadeOut(animationSpec = tween(50))
            }
        ) {
            TutorialScreen(navController)
        }

        composable(
            route = "ToDoOnBoarding",
            enterTransition = {
                fadeIn(animationSpec = tween(500))
            }, exitTransition = {
                fadeOut (animationSpec = tween(500))
            }
        ) {
            TodoOnboarding(navController)
        }

        composable(
            route = "CourseOnBoarding",
            enterTransition = {
                fadeIn(animationSpec = tween(50))
            }, exitTransition = {
                fadeOut (animationSpec = tween(50))
            }
        ) {
            CourseOnboarding(navController)
        }

        composable(
            route = "ScheduleOnboarding",
            enterTransition = {
                fadeIn(animationSpec = tween(50))
            }, exitTransition = {
                fadeOut (animationSpec = tween(50))
            },
            popEnterTransition = {
                fadeIn(animationSpec = tween(50))
            }, popExitTransition = {
                fadeOut (animationSpec = tween(50))
            }
        ) {
            ScheduleOnboarding(navController)
        }

        // Enters from the left both forward and on pop. Exit and pop exit fall back to the 1000ms
        // default fade.
        composable(
            route = "IdCreationPage1",
            enterTransition = {
                horizontalPopEnterTransition()
            },
            popEnterTransition = {
                horizontalPopEnterTransition()
            }
        ) {
            IdentificationOnboardingScreen(navController,
                viewModel,
                imagePickerViewModel,
                onTakePhotoClick = {})
        }

        composable(
            route = "IdCreationPage2",
            enterTransition = {
                horizontalSlideTransition()
            }, exitTransition = {
                horizontalSlideExitTransition()
            },
            popEnterTransition = {
                horizontalPopEnterTransition()
            }, popExitTransition = {
                horizontalSlideExitTransition()
            }
        ) {
            WeeklySchedule(navController, viewModel = viewModel)
        }

        // Sheet-style pattern shared by several screens. It enters from the bottom and leaves
        // downward on both exit and pop. When a screen above it is popped, it comes back with a
        // quick 50ms fade instead of sliding.
        composable(
            route = "WelcomeMessage",
            enterTransition = {
                verticalSlideEnterTransition()
            }, exitTransition = { verticalSlideExitTransition() },
            popEnterTransition = {
                defaultEnterTransition()
            }, popExitTransition = { verticalSlideExitTransition() }

        ) {
            Welcome(navController)
        }

        // The tabTarget segment must be present for the deep link to match, but this destination
        // does not read it.
        composable(
            route = "EditIdentification",
            deepLinks = listOf(navDeepLink { uriPattern = "folderly://edit_identification/{tabTarget}" }),
            enterTransition = {
                horizontalSlideTransition()
            }, exitTransition = {
                horizontalSlideExitTransition()
            },
            popEnterTransition = {
                horizontalPopEnterTransition()
            }, popExitTransition = {
                horizontalPopExitTransition()
            }
        ) {
            EditIdentification(navController, imagePickerViewModel)
        }

        // Uses the NavHost default fades in every direction.
        composable("Settings") {
            SetUpScreen(navController)
        }

        composable(
            route = "Courses"
        ) {
            CoursesScreen(
                userState = userState,
                navController = navController
            )
        }

        // Setting exitTransition and popEnterTransition to null falls back to the NavHost
        // defaults. Leaving this screen forward fades it out over 1000ms, and returning to it
        // fades it in over 50ms.
        composable(
            route = "CourseDetails/{courseId}",
            enterTransition = {
                defaultEnterTransition()
            }, exitTransition = null,
            popEnterTransition = null,
            popExitTransition = { defaultExitTransition() }
        ) {
            // If getCourseId yields null, toString() turns it into the text "null" instead of
            // failing.
            CourseDetailsScreen(
                navController = navController,
                courseId = Screen.CourseDetails.getCourseId(it.arguments).toString()
            )
        }

        // Path arguments without a navArgument declaration are read as strings.
        composable(
            route = "StudySetsCreation/{courseId}",
            enterTransition = {
                horizontalSlideTransition()
            }, exitTransition = {
                horizontalSlideExitTransition()
            },
            popEnterTransition = {
                horizontalPopEnterTransition()
            }, popExitTransition = {
                horizontalPopExitTransition()
            }
        ) {
            StudySetsCreationScreen(
                navController = navController,
                courseId = Screen.StudySetsCreation.getCourseId(it.arguments).toString()
            )
        }

        composable(
            route = "EditStudySets/{studySetId}",
            enterTransition = {
                horizontalSlideTransition()
            }, exitTransition =
                { horizontalSlideExitTransition() }
        ) {
            EditStudySetsScreen(
                navController = navController,
                studySetId = Screen.EditStudySets.getStudySetId(it.arguments)
            )
        }

        composable(
            route = "EditCourse/{courseId}",
            enterTransition = {
                horizontalSlideTransition()
            }, exitTransition =
                { horizontalSlideExitTransition() }
        ) {
            CourseEditScreen(
                navController = navController,
                courseId = Screen.EditCourse.getCourseId(it.arguments)
            )
        }

        // Only enter and pop exit slide. The null exit and pop enter fall back to the default
        // fades.
        composable(
            route = "StudySetView/{studySetId}",
            enterTransition = {
                verticalSlideEnterTransition()
            }, exitTransition = null,
            popEnterTransition = null,
            popExitTransition = { verticalSlideExitTransition() }
        ) {
            StudySetViewScreen(
                navController = navController,
                studySetId = Screen.StudySetView.getStudySetId(it.arguments)
            )
        }

        // Fades in over 100ms and out over 1000ms in both directions, slightly slower in than the
        // 50ms default.
        composable(
            route = "FlashCardsActivity/{studySetId}",
            enterTransition = {
                fadeIn(animationSpec = tween(100))
            }, exitTransition = {
                fadeOut(animationSpec = tween(1000))
            },
            popEnterTransition = {
                fadeIn(animationSpec = tween(100))
            }, popExitTransition = {
                fadeOut(animationSpec = tween(1000))
            }
        ) {
            FlashCardsActivity(
                navController = navController,
                studySetId = Screen.FlashCardsActivity.getStudySetId(it.arguments),
            )
        }

        composable(
            route = "Schedule"
        ) {
            ScheduleScreen(
                userState = userState,
                navController = navController
            )
        }

        composable(
            route = "HomePage"
        ) {
            HomePageScreen(
                navController = navController
            )
        }

        composable(
            route = "TodoCreation?courseId={courseId}",
            arguments = listOf(
                navArgument("courseId") {
                    type = NavType.StringType
                    nullable = true
                    defaultValue = ""
                }
            ),
            deepLinks = listOf(
                navDeepLink { uriPattern = "folderly://todo_creation?courseId={courseId}" }
            ),
            enterTransition = {
                verticalSlideEnterTransition()
            }, exitTransition = { verticalSlideExitTransition() },
            popEnterTransition = {
                defaultEnterTransition()
            }, popExitTransition = { verticalSlideExitTransition() }
        ) {
            val courseId = Screen.TodoCreation.getCourseId(it.arguments)
            ToDoCreation(
                navController = navController,
                courses = userState.courses,
                hasPreSelectedCourse = !courseId.isNullOrEmpty(),
                selectedCourseId = courseId
            )
        }

        composable(
            route = "CourseCreation",
            enterTransition = {
                verticalSlideEnterTransition()
            }, exitTransition = { verticalSlideExitTransition() },
            popEnterTransition = {
                defaultEnterTransition()
            }, popExitTransition = { verticalSlideExitTransition() }

        ) {
            CourseCreation(userState = userState, navController = navController)
        }

        // The route declares no courseId, so the bundle normally lacks it and the screen receives
        // an empty string.
        composable(
            route = "ScheduleCreation",
            enterTransition = {
                verticalSlideEnterTransition()
            }, exitTransition = { verticalSlideExitTransition() },
            popEnterTransition = {
                defaultEnterTransition()
            }, popExitTransition = { verticalSlideExitTransition() }
        ) {
            // Use safe argument handling - courseId might be null for direct navigation from Schedule screen
            ScheduleCreation(
                navController = navController,
                userState = userState,
                courseId = (it.arguments?.getString("courseId") ?: ""), // Default to empty string if null
                onNavigationBack = { navController.popBackStack() }
            )
        }

        // Both path segments are required, so a route carrying only a scheduleId does not match.
        composable(
            route = "edit_schedule_screen/{scheduleId}/{courseId}",
            enterTransition = {
                horizontalSlideTransition()
            }, exitTransition = {
                horizontalSlideExitTransition()
            }

        ) {
            EditSchedule(
                navController = navController,
                scheduleId = Screen.EditSchedule.getScheduleId(it.arguments),
                courseId = Screen.EditSchedule.getCourseId(it.arguments)
            )
        }

        // isEditedFromCourse defaults to false when the query is omitted.
        // edit_todo/42?isEditedFromCourse=true sets it to true.
        composable(
            route = "edit_todo/{todoId}?isEditedFromCourse={isEditedFromCourse}",
            arguments = listOf(
                navArgument("todoId") { type = NavType.StringType },
                navArgument("isEditedFromCourse") { type = NavType.BoolType; defaultValue = false }
            ),
            enterTransition = {
                verticalSlideEnterTransition()
            }, exitTransition = { verticalSlideExitTransition() },
            popEnterTransition = {
                defaultEnterTransition()
            }, popExitTransition = { verticalSlideExitTransition() }
        ) {
            EditToDoScreen(
                viewModel = todoViewModel,
                navController = navController,
                courses = userState.courses,
                todoId = Screen.EditToDo.getTodoId(it.arguments),
                isEditedFromCourse = Screen.EditToDo.getIsEditedFromCourse(it.arguments)
            )
        }

        // The tabTarget segment must be present for the deep link to match, but StoreScreen only
        // receives navController.
        composable(
            route = "store_screen",
            deepLinks = listOf(navDeepLink { uriPattern = "folderly://store_screen/{tabTarget}" }),
            enterTransition = {
                verticalSlideEnterTransition()
            }, exitTransition = { verticalSlideExitTransition() },
            popEnterTransition = {
                defaultEnterTransition()
            }, popExitTransition = { verticalSlideExitTransition() }

        ) {
            StoreScreen(navController)
        }

        composable(
            route = "StoreLetter",
            enterTransition = {
                horizontalSlideTransition()
            }, exitTransition = {
                horizontalSlideExitTransition()
            },
            popEnterTransition = {
                horizontalPopEnterTransition()
            }, popExitTransition = {
                horizontalPopExitTransition()
            }
        ) {
            StoreLetterScreen(navController, userState)
        }

        composable(
            route = "feature_colorpicker",
            enterTransition = {
                verticalSlideEnterTransition()
            }, exitTransition = { verticalSlideExitTransition() },
            popEnterTransition = {
                defaultEnterTransition()
            }, popExitTransition = { verticalSlideExitTransition() }
        ) {

            EditIDColorPickerScreen(navController, userState)
        }

        composable(
            route = "feature_subtodo",
            enterTransition = {
                verticalSlideEnterTransition()
            }, exitTransition = { verticalSlideExitTransition() },
            popEnterTransition = {
                defaultEnterTransition()
            }, popExitTransition = { verticalSlideExitTransition() }
        ) {
            SubToDoFeatureScreen(navController)
        }
        
        // Pop transitions are not overridden and fall back to the default fades.
        composable(
            route = "faq_screen",
            enterTransition = {
                verticalSlideEnterTransition()
            }, exitTransition = { verticalSlideExitTransition() }
        ) {
            FaqScreen(navController)
        }
    }
}
