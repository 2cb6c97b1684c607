/*
 * Builds a Compose navigation graph: a NavHost that maps each route string to a screen, plus
 * helper functions that produce fade and slide animations for entering, leaving and returning to
 * screens. Folderly creates the NavController and three Hilt view models once, above the graph,
 * and hands the same instances to the destinations that need them. The signed-in user's id is
 * derived from the identification view model's state and passed into screens. Several routes carry
 * path or query arguments, which are read from the back-stack entry, partly through Screen
 * helpers. Deep links map external URIs onto a few of the routes.
 */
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
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.navigation.navDeepLink

import com.renvebex.folderly.backend.models.ToDo
import com.renvebex.folderly.components.WelcomeMessage
import com.renvebex.folderly.screens.DeciderScreen
import com.renvebex.folderly.screens.course.CourseCreation
import com.renvebex.folderly.screens.course.CourseDetailScreen
import com.renvebex.folderly.screens.course.CoursesPage
import com.renvebex.folderly.screens.coursedetails.EditCourse
import com.renvebex.folderly.screens.home.HomePage
import com.renvebex.folderly.screens.identification.EditIDColorPickerScreen
import com.renvebex.folderly.screens.identification.EditIdentification
import com.renvebex.folderly.screens.identification.IdentificationOnboardingScreen
import com.renvebex.folderly.screens.identification.IdentificationDetailsScreen
import com.renvebex.folderly.screens.onboarding.CourseOnBoarding
import com.renvebex.folderly.screens.onboarding.IDOnBoarding
import com.renvebex.folderly.screens.onboarding.LandingPage
import com.renvebex.folderly.screens.onboarding.OnboardingScreen
import com.renvebex.folderly.screens.onboarding.ScheduleOnBoarding
import com.renvebex.folderly.screens.onboarding.SignInScreen
import com.renvebex.folderly.screens.onboarding.SignUpScreen
import com.renvebex.folderly.screens.onboarding.ToDoOnBoarding
import com.renvebex.folderly.screens.onboarding.TutorialScreen
import com.renvebex.folderly.screens.schedule.EditSchedule
import com.renvebex.folderly.screens.schedule.ScheduleCreation
import com.renvebex.folderly.screens.schedule.SchedulePage
import com.renvebex.folderly.screens.settings.Settings
import com.renvebex.folderly.screens.store.StoreLetter
import com.renvebex.folderly.screens.store.StoreScreen
import com.renvebex.folderly.screens.store.SubtodoScreen
import com.renvebex.folderly.screens.tabs.studyset.FlashCardsActivity
import com.renvebex.folderly.screens.todo.EditToDo
import com.renvebex.folderly.screens.todo.ToDoCreation
import com.renvebex.folderly.viewmodel.IdentificationViewModel
import com.renvebex.folderly.viewmodel.ImagePickerViewModel
import com.renvebex.folderly.viewmodel.ToDoViewModel
import unnamed.FaqSheet
import unnamed.MainContent

// Default transition functions (50ms enter, 1000ms exit)
fun defaultEnterTransition(): EnterTransition = fadeIn(animationSpec = tween(50))
/**
 * Enter and exit run at the same time, so an incoming screen is fully shown almost at once while
 * the outgoing one keeps fading for a full second on top of it.
 */
fun defaultExitTransition(): ExitTransition = fadeOut(animationSpec = tween(1000))

// Transition for vertical slide animations (only for specific screens)
fun verticalSlideEnterTransition(): EnterTransition =
    slideInVertically(
        animationSpec = tween(500),
        initialOffsetY = { fullHeight -> fullHeight },
    )

/**
 * The enter above starts one full height below and rises into place. This exit moves the screen
 * down by its full height, so a screen opened with the pair rises in and later drops back out the
 * bottom.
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
 * This is the forward pair. The new screen comes in from the right edge (offset +fullWidth) while
 * this exit pushes the old one off to the left (offset -fullWidth). On a 1080-pixel-wide screen,
 * the new one starts at x=1080 and the old one ends at x=-1080, both over 500 ms.
 */
fun horizontalSlideExitTransition(): ExitTransition =
    slideOutHorizontally(
        animationSpec = tween(500),
        targetOffsetX = { fullWidth -> -fullWidth },
    )

/**
 * This mirrors the forward pair for back navigation: the revealed screen returns from the left and
 * the exit below sends the popped screen off to the right, so the motion reverses when going back.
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
 * The screen enters from above (offset -fullHeight), while the matching exit below still leaves
 * downward.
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

/**
 * Each destination lambda below captures navController, the three view models and userId from this
 * scope rather than creating its own.
 */
@Composable
fun Folderly(modifier: Modifier = Modifier) {
    // rememberNavController keeps one controller across recompositions. The same instance goes to
    // the NavHost and to every screen, so all navigation calls act on this one back stack.
    val navController: NavHostController = rememberNavController()
    // These view models are obtained outside the NavHost, so no back-stack entry owns them. The
    // same instances are handed to several destinations, such as identificationViewModel to both ID creation
    // pages.
    val identificationViewModel: IdentificationViewModel = hiltViewModel()
    val imagePickerViewModel: ImagePickerViewModel = hiltViewModel()
    val todoViewModel: ToDoViewModel = hiltViewModel()
    // Collecting the state here makes Folderly recompose when the user changes, which recomputes
    // userId for every destination lambda below.
    val userState by identificationViewModel.userState.collectAsState()
    // userId is null for any state other than Success, such as while loading. Screens that take
    // userId.orEmpty() then receive an empty string instead.
    val userId = (userState as? IdentificationViewModel.UserUIState.Success)?.user?.userId

    // These host-level transitions apply to every destination that sets none of its own, and to
    // any direction whose own lambda is null or returns null.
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
                navDeepLink { uriPattern = "folderly://home/{tabIndex}" },
                navDeepLink { uriPattern = "myapp://decider?tabIndex={tabIndex}" }
            )
        ) {
            DeciderScreen(navController = navController)
        }

        composable(
            route = "main_content?tabIndex={tabIndex}",
            arguments = listOf(
                navArgument("tabIndex") {
                    type = NavType.IntType
                    defaultValue = 0
                }
            )
        ) {
            // The courses page fetches its lists once, for the user id it first gets, so the tabs
            // wait for the user.
            if (userId != null) {
                // The starting tab is read from the entry's arguments, and a null bundle falls
                // back to 0. For example, the route main_content?tabIndex=1 gives initialTabIndex
                // 1.
                MainContent(navController = navController,
                    userId = userId,
                    initialTabIndex = it.arguments?.getInt("tabIndex") ?: 0
                )
            }
        }

        composable(
            route = "LandingPage"
        ) {
            // This destination sets no transitions of its own, so the host fades apply in all four
            // directions.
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

        // Only the exit is overridden: leaving onboarding fades in 50 ms instead of the host's
        // 1000 ms, while entering and both pop directions keep the host defaults.
        composable(
            route = "OnBoarding",
            exitTransition = {
                fadeOut(tween(50))

            }
        ) {
            OnboardingScreen(navController)
        }

        // The screen enters with a 50 ms fade, like the host default, but leaves over 500 ms, half
        // the host's exit time.
        composable(
            route = "IDOnBoarding",
            enterTransition = {
                fadeIn(animationSpec = tween(50))
             }, exitTransition = {
                fadeOut(
                    tween(500))

            }
        ) {
            IDOnBoarding(navController = navController)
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

        // The screen fades both ways over 500 ms, so it is slower to appear than the neighbouring
        // onboarding screens, which use 50 ms.
        composable(
            route = "ToDoOnBoarding",
            enterTransition = {
                fadeIn(animationSpec = tween(500))
            }, exitTransition = {
                fadeOut (animationSpec = tween(500))
            }
        ) {
            ToDoOnBoarding(navController = navController)
        }

        composable(
            route = "CourseOnBoarding",
            enterTransition = {
                fadeIn(animationSpec = tween(50))
            }, exitTransition = {
                fadeOut (animationSpec = tween(50))
            }
        ) {
            CourseOnBoarding(navController = navController)
        }

        // All four directions are 50 ms fades, so returning to this screen by a pop is as quick as
        // reaching it forward.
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
            ScheduleOnBoarding(navController = navController)
        }

        // Only the entry animations are set, and both slide in from the left. Leaving this page,
        // forward or back, uses the host fades.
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
                identificationViewModel,
                imagePickerViewModel,
                onTakePhotoClick = {})
        }

        // This is a full push and pop slide set, so moving between the two ID creation pages reads
        // as sideways paging.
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
                horizontalPopExitTransition()
            }
        ) {
            IdentificationDetailsScreen(navController, viewModel = identificationViewModel)
        }

        // The screen rises from the bottom when opened, but when a pop uncovers it, it only fades
        // in over 50 ms. In both directions it leaves by dropping downward.
        composable(
            route = "WelcomeMessage",
            enterTransition = {
                verticalSlideEnterTransition()
            }, exitTransition = { verticalSlideExitTransition() },
            popEnterTransition = {
                defaultEnterTransition()
            }, popExitTransition = { verticalSlideExitTransition() }

        ) {
            WelcomeMessage(navController)
        }

        // Two URI patterns open this destination directly, besides the route itself. The shared
        // image picker view model is handed in as the logo picker.
        composable(
            route = "EditIdentification",
            deepLinks = listOf(
                navDeepLink { uriPattern = "folderly://edit_identification/{tabTarget}" },
                navDeepLink { uriPattern = "myapp://EditIdentification/" }
            ),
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
            EditIdentification(navController, logoPickerViewModel = imagePickerViewModel)
        }

        composable("Settings") {
            Settings(navController)
        }

        composable(
            route = "Courses"
        ) {
            // Unlike main_content, this route does not wait for the user, so before the user
            // loads, CoursesPage is given an empty id.
            CoursesPage(
                userid = userId.orEmpty(),
                navController = navController,
                onNavbarHiddenChange = {}
            )
        }

        // Passing null for exitTransition and popEnterTransition leaves those directions to the
        // host. The two explicit lambdas repeat the host defaults, so this route animates exactly
        // like one with no overrides.
        composable(
            route = "CourseDetails/{courseId}",
            enterTransition = {
                defaultEnterTransition()
            }, exitTransition = null,
            popEnterTransition = null,
            popExitTransition = { defaultExitTransition() }
        ) {
            // Each hiltViewModel call here is scoped to this back-stack entry, and the distinct
            // keys "header" and "profile" yield two separate instances, so the two pickers keep
            // their state apart. The course id is read from the entry's arguments by the Screen
            // helper and converted with toString.
            CourseDetailScreen(
                navController = navController,
                courseId = Screen.CourseDetails.getCourseId(it.arguments).toString(),
                headerPickerViewModel = hiltViewModel(key = "header"),
                profilePickerViewModel = hiltViewModel(key = "profile")
            )
        }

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

        // The screen slides in on push and out when covered, but pops use the host fades.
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
            EditCourse(
                navController = navController,
                courseId = Screen.EditCourse.getCourseId(it.arguments)
            )
        }

        // This works like CourseDetails but vertically: it opens by rising from below and closes
        // downward on pop, leaving the other two directions to the host.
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

        // The screen fades in over 100 ms and out over 1000 ms for both push and pop. This is
        // close to the host defaults but with a slightly slower appearance.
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
            // The screen gets an empty userId until the user state reaches Success.
            SchedulePage(
                userId = userId.orEmpty(),
                navController = navController
            )
        }

        composable(
            route = "HomePage"
        ) {
            HomePage(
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
                navDeepLink { uriPattern = "folderly://todo_creation?courseId={courseId}" },
                navDeepLink { uriPattern = "myapp://TodoCreation/?courseId={courseId}" }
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
                userid = userId.orEmpty(),
                courseId = courseId.orEmpty()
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
            CourseCreation(userid = userId.orEmpty(), navController = navController)
        }

        composable(
            route = "ScheduleCreation",
            enterTransition = {
                verticalSlideEnterTransition()
            }, exitTransition = { verticalSlideExitTransition() },
            popEnterTransition = {
                defaultEnterTransition()
            }, popExitTransition = { verticalSlideExitTransition() }
        ) {
            ScheduleCreation(
                navController = navController,
                userid = userId.orEmpty()
            )
        }

        // Both ids are required path segments, as in edit_schedule_screen/s1/c1. Only the forward
        // animations are overridden, so pops use the host fades.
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
            val todoId = Screen.EditToDo.getTodoId(it.arguments)
            val todo by produceState<ToDo?>(null, todoId) { value = todoViewModel.getTodoById(todoId) }
            todo?.let { loaded ->
                EditToDo(
                    viewModel = todoViewModel,
                    navController = navController,
                    userid = userId.orEmpty(),
                    todo = loaded,
                    isEditedFromCourse = Screen.EditToDo.getIsEditedFromCourse(it.arguments)
                )
            }
        }

        // Two deep link patterns open the store. Like the creation screens, it rises from below
        // when opened and drops downward when leaving.
        composable(
            route = "store_screen",
            deepLinks = listOf(
                navDeepLink { uriPattern = "folderly://store_screen/{tabTarget}" },
                navDeepLink { uriPattern = "myapp://store_screen" }
            ),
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
            // The user's name is taken only from a Success state, and any other state passes an
            // empty name.
            StoreLetter(navController, (userState as? IdentificationViewModel.UserUIState.Success)?.user?.name.orEmpty())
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

            // The whole userState is passed rather than just the user, so the picker receives
            // whichever state is current, including ones other than Success.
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
            SubtodoScreen(navController)
        }
        
        // Only the forward transitions are set, so pop navigation to or from this screen uses the
        // host fades.
        composable(
            route = "faq_screen",
            enterTransition = {
                verticalSlideEnterTransition()
            }, exitTransition = { verticalSlideExitTransition() }
        ) {
            FaqSheet(navController = navController)
        }
    }
}
