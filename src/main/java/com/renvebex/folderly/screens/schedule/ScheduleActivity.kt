/*
 * Renders a weekly class-schedule screen built with Jetpack Compose. SchedulePage loads schedules
 * from ScheduleViewModel and keeps the current class in state, using timed delays so the banner
 * switches when a class starts or ends. It then lays out one column per day. Wide windows show all
 * seven days at once. Narrow windows split the week across a two-page HorizontalPager that shares
 * one vertical ScrollState. ScheduleForDays, ScheduleHeaders, DayColumn and ScheduleTile size each
 * tile by its duration, and ResizableText shrinks time labels until they fit their width.
 */
package com.renvebex.folderly.screens.schedule

import android.util.Log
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
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.window.core.layout.WindowSizeClass
import androidx.window.core.layout.WindowWidthSizeClass
import com.renvebex.folderly.AppPreferences
import com.renvebex.folderly.R
import com.renvebex.folderly.backend.models.ScheduleWithCourse
import com.renvebex.folderly.components.EllipseShape
import com.renvebex.folderly.components.EmptyStates
import com.renvebex.folderly.components.Ipod
import com.renvebex.folderly.components.Version
import com.renvebex.folderly.debounceClickable
import com.renvebex.folderly.ui.theme.Colors
import com.renvebex.folderly.ui.theme.Spaces
import com.renvebex.folderly.viewmodel.ScheduleViewModel
import java.time.Duration
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.delay
import unnamed.AppTypography

@Composable
fun SchedulePage(
    navController: NavController,
    userId: String,
    model: ScheduleViewModel = hiltViewModel(),
    windowSizeClass: WindowSizeClass = currentWindowAdaptiveInfo().windowSizeClass
) {
    // Preference that determines the week start day (Sunday or Monday)
    val context = LocalContext.current
    val preferences = remember { AppPreferences(context) }
    // Read once per composition; the result decides the order of every day list below and which
    // days land on each pager page.
    val isWeekStartSunday = preferences.isWeekStartSunday()

    // Days list based on the user's preference
    val daysOfWeek = if (isWeekStartSunday) {
        listOf("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat")
    } else {
        listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")
    }

    // Days shown on the first page depending on week start
    val firstPageDays = if (isWeekStartSunday) {
        // Five columns on the first phone page; the remaining two days move to the second page.
        listOf("Sun", "Mon", "Tue", "Wed", "Thu")
    } else {
        listOf("Mon", "Tue", "Wed", "Thu", "Fri")
    }

    val secondPageDays = if (isWeekStartSunday) {
        // "Test" is a key into scheduleMapWithTest, which is built further down; it is not a
        // weekday name.
        listOf("Fri", "Sat", "Test") // Last 2 days and Test day
    } else {
        listOf("Sat", "Sun", "Test") // Last 2 days and Test day
    }


    // schedulesByDay maps a three-letter day name such as "Mon" to that day's entries, and missing
    // days are read as empty lists below; isLoading picks the loading branch of the when.
    val schedulesByDay by model.schedules.collectAsState()
    val isLoading by model.isLoading.collectAsState()
    var currentSchedule by remember { mutableStateOf<ScheduleWithCourse?>(null) }
    // Both MEDIUM and EXPANDED width classes count as wide, so only COMPACT windows get the pager.
    val isTablet =
        windowSizeClass.windowWidthSizeClass == WindowWidthSizeClass.MEDIUM || windowSizeClass.windowWidthSizeClass == WindowWidthSizeClass.EXPANDED

    // Fetch schedules whenever the user id changes
    LaunchedEffect(userId) {
        Log.d("SchedulePage", "User id: $userId")
        // The view model fills schedules and isLoading itself; this call only starts the load.
        model.getSchedulesByUserId(userId)
    }

    // currentSchedule is one of the keys, so each assignment that changes it cancels this
    // coroutine and starts it again on the next recomposition. Each run therefore handles one
    // transition: it waits either for the current class to end or for the next one to start.
    LaunchedEffect(userId, schedulesByDay, currentSchedule) {
        // Nothing to track until schedules arrive; the effect runs again when schedulesByDay
        // changes.
        if (schedulesByDay.isEmpty()) return@LaunchedEffect
        // If this value differs from the previous one, the new key restarts the effect and the
        // rest of this run is cancelled.
        currentSchedule = model.getCurrentSchedule()
        Log.d("SchedulePage", "Current Schedule: $currentSchedule")
        if (currentSchedule == null) {
            val nextSchedule = model.getNextSchedule()
            Log.d("SchedulePage", "Next schedule: $nextSchedule")
            nextSchedule?.let {
                val now = LocalTime.now(ZoneId.systemDefault())
                // Example: at 10:15 with a start time of 11:00, the wait is 2,700,000 ms. A start
                // earlier than now gives a negative value, and kotlinx delay returns at once for
                // non-positive values.
                val delayDuration = Duration.between(now, it.timeStart).toMillis()
                Log.d("SchedulePage", "Time until next schedule: $delayDuration milliseconds")
                delay(delayDuration) // wait until it starts
                currentSchedule = it
            }
        } else {
            val now = LocalTime.now(ZoneId.systemDefault())
            // Example: at 13:40 with an end time of 14:30, the wait is 3,000,000 ms before the
            // banner clears.
            val delayDuration = Duration.between(now, currentSchedule!!.timeEnd).toMillis()
            Log.d("SchedulePage", "Time until end of current schedule: $delayDuration milliseconds")
            delay(delayDuration) // wait until end of current class

            // Clearing the key here restarts the effect, so the lookup below may be cancelled
            // before it completes.
            currentSchedule = null
            val nextSchedule = model.getNextSchedule()
            Log.d("SchedulePage", "Next schedule: $nextSchedule")
            nextSchedule?.let {
                val now = LocalTime.now(ZoneId.systemDefault())
                val delayDuration = Duration.between(now, it.timeStart).toMillis()
                Log.d("SchedulePage", "Time until next schedule: $delayDuration milliseconds")
                delay(delayDuration)
                currentSchedule = it
            }
        }
    }

    // Pager state to manage switching between pages
    val pagerState = rememberPagerState(
        initialPage = 0,
        pageCount = { 2 }
    )

    // Scroll state shared by the schedule pages
    val scrollState = rememberScrollState()

    Scaffold(
        containerColor = Color.White
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(Spaces.padding)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    Text(
                        "Class Schedule",
                        style = AppTypography.dp1
                    )
                    // The pattern gives text like "Monday, March 4", using the default locale and
                    // zone.
                    Text(
                        LocalDate.now().format(DateTimeFormatter.ofPattern("EEEE, MMMM d")),
                        style = AppTypography.h1
                    )
                }

                Icon(painter = painterResource(R.drawable.plus), contentDescription = "Add",
                    modifier = Modifier
                        .size(24.dp)
                        .debounceClickable { navController.navigate("ScheduleCreation") })
            }
            Spacer(modifier = Modifier.height(Spaces.spaceHeight))

            Box(modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                //Show current schedule
                Ipod(
                    name = currentSchedule?.courseName ?: "No Class",
                    instructor = currentSchedule?.instructor ?: "Free Time",
                    room = currentSchedule?.roomLocation ?: " ",
                    startTime = currentSchedule?.timeStart,
                    endTime = currentSchedule?.timeEnd,
                    borderColor = if (currentSchedule != null) Color(currentSchedule!!.selectedColor) else Colors.gray,
                    imagePath = currentSchedule?.profileImagePath ?: ""
                )
            }

            Spacer(modifier = Modifier.height(Spaces.spaceHeight))

            // Loading takes priority over emptiness, so the spinner shows even if an earlier load
            // left schedules in the map.
            when {
                isLoading -> {
                    // Show a loading indicator while fetching data
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator()
                    }
                }

                schedulesByDay.isEmpty() -> {
                    // Show empty state if no schedules
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        EmptyStates(version = Version.SCHED, onCreateClick = {
                            navController.navigate("ScheduleCreation")
                        }
                        )
                    }
                }

                else -> {
                    if (isTablet) {
                        ScheduleForDays(daysOfWeek, schedulesByDay, navController, false, scrollState)
                    } else {
                        // Flatten schedules to get earliest start and latest end
                        val classEntries = listOf("Sat", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri")
                            .flatMap { day -> schedulesByDay[day] ?: emptyList() }
                            .filterNot { it.scheduleId.startsWith("gap") }

                        // A null start counts as LocalTime.MAX and a null end as LocalTime.MIN, so
                        // missing times never decide the minimum or maximum.
                        val startTime = classEntries.minOfOrNull { it.timeStart ?: LocalTime.MAX }
                        val endTime = classEntries.maxOfOrNull { it.timeEnd ?: LocalTime.MIN }

                        // A copy, so adding the "Test" key does not touch the map collected from
                        // the view model.
                        val scheduleMapWithTest = schedulesByDay.toMutableMap()

                        // Example: classes 08:00–09:30 and 13:00–14:30 give one synthetic entry
                        // spanning 08:00–14:30. Its tile is 390 min × 1.75 = 682.5 dp tall. With
                        // no classes, or a start not before the end, "Test" gets an empty list
                        // instead.
                        if (startTime != null && endTime != null && startTime < endTime) {
                            scheduleMapWithTest["Test"] = listOf(
                                ScheduleWithCourse(
                                    "test-schedule-1",
                                    "DummyCourseId",
                                    setOf("Test"),
                                    true,
                                    startTime,
                                    endTime,
                                    "",
                                    "Dr. Test",
                                    "Room T-100",
                                    0,
                                    "/path/to/header.png",
                                    "/path/to/profile.png"
                                )
                            )
                        } else {
                            scheduleMapWithTest["Test"] = emptyList()
                        }


                        HorizontalPager(
                            state = pagerState
                        ) { page ->
                            if (page == 0) {
                                // The first page reads the unmodified map; only the second page
                                // needs the "Test" key.
                                ScheduleForDays(firstPageDays, schedulesByDay, navController, false, scrollState)
                            } else {
                                ScheduleForDays(secondPageDays, scheduleMapWithTest, navController, true, scrollState)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one header row plus a scrollable row of day columns. With secondPage true, a trailing
 * weight-2 spacer makes three day columns (weight 3) take up the same share as five on the first
 * page (3 + 2 = 5), so tiles keep the same width on both pages. The Box stacks the scrolling
 * column over the 100 dp header area, starting 40 dp down.
 */
@Composable
fun ScheduleForDays(
    daysOfWeek: List<String>,
    schedulesByDay: Map<String, List<ScheduleWithCourse>>,
    navController: NavController,
    secondPage: Boolean,
    scrollState: androidx.compose.foundation.ScrollState
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Day headers fixed at top (not scrollable)
        Column(
            modifier = Modifier.fillMaxWidth().height(100.dp),
        ) {
            // Headers receive the same secondPage flag so their weights and 5 dp spacers line up
            // with the columns beneath.
            ScheduleHeaders(daysOfWeek, secondPage)
        }

        // Scrollable schedule columns below the fixed headers
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = 40.dp) // Adjust depending on header height
                .verticalScroll(scrollState)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Each day gets weight 1 followed by a 5 dp spacer, matching ScheduleHeaders
                // spacer for spacer.
                daysOfWeek.forEach { day ->
                    val daySchedules = schedulesByDay[day] ?: emptyList()
                    DayColumn(
                        day = day,
                        schedules = daySchedules,
                        modifier = Modifier.weight(1f),
                        navController = navController
                    )
                    Spacer(modifier = Modifier.width(5.dp))
                }
                if (secondPage) {
                    // Fills the width that the two missing weekday columns would use.
                    Spacer(modifier = Modifier.weight(2f))
                }
            }
        }
    }
}

@Composable
fun ScheduleHeaders(daysOfWeek: List<String>, secondPage: Boolean) {
    // DayOfWeek.name is upper case, for example "WEDNESDAY" becomes "WED". The comparison below
    // ignores case, so it matches "Wed" in the day lists.
    val todayAbbreviation =
        java.time.LocalDate.now().dayOfWeek.name.take(3).replaceFirstChar { it.uppercase() }

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        daysOfWeek.forEach { day ->
            val isToday = day.equals(todayAbbreviation, ignoreCase = true)
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.Center
            ) {
                // The "Test" header is drawn in white.
                val textStyleToUse =
                    if (day == "Test") AppTypography.h1.copy(color = Color.White) else AppTypography.h1
                Text(
                    text = day.uppercase(),
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            color = if (isToday) Colors.activeButton else Color.Transparent,
                            shape = EllipseShape()
                        )
                        .border(
                            width = if (isToday) 1.25.dp else 0.dp,
                            color = if (isToday) Color.Black else Color.Transparent,
                            shape = EllipseShape()
                        )
                        .padding(vertical = 2.5.dp),
                    textAlign = TextAlign.Center,
                    style = textStyleToUse
                )
            }
            Spacer(modifier = Modifier.width(5.dp))
        }
        if (secondPage) {
            // Mirrors the trailing spacer in ScheduleForDays so headers stay above their columns.
            Spacer(modifier = Modifier.weight(2f))
        }
    }
}

@Composable
fun DayColumn(
    day: String,
    schedules: List<ScheduleWithCourse>,
    modifier: Modifier = Modifier,
    navController: NavController
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy((-1.25).dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (schedules.isNotEmpty()) {
            schedules.forEach { sched ->
                ScheduleTile(navController, sched, day)
            }
        }
    }
}

/**
 * Draws one entry as a block whose height is proportional to its duration. Gap entries become
 * blank space. Class entries get a gradient from white to their colour, with start time, course
 * name and end time, and tap through to the edit screen except in the "Test" column.
 */
@Composable
fun ScheduleTile(navController: NavController, scheduleWithCourse: ScheduleWithCourse, day: String) {
    val durationMinutes =
        Duration.between(scheduleWithCourse.timeStart, scheduleWithCourse.timeEnd).toMinutes().toInt()
    // 1.75 dp per minute: a 90-minute class is 157.5 dp tall. Because gaps use the same scale,
    // tiles in different columns stay aligned by time.
    val height = (durationMinutes * 1.75).dp

    // Gap entries still take up their height, so later classes appear lower in the column.
    if (scheduleWithCourse.scheduleId.startsWith("gap")) {
        // Return an empty spacer for gaps
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(height) // Preserve height of the gap between schedules
        )
        return
    }

    // The gradient runs top to bottom, from white into the course colour; the "Test" column is
    // white throughout.
    val colors = if (day != "Test") {
        listOf(Color.White, Color(scheduleWithCourse.selectedColor))
    } else {
        listOf(Color.White, Color.White)
    }

    // Times format like "9:05 AM"; a null time shows as empty text.
    val formatter = DateTimeFormatter.ofPattern("h:mm a")
    val startTime = scheduleWithCourse.timeStart?.format(formatter) ?: ""
    val endTime = scheduleWithCourse.timeEnd?.format(formatter) ?: ""

    val tileModifier = Modifier
        .fillMaxWidth()
        .height(height)
        .background(
            brush = Brush.verticalGradient(colors)
        )
        .border(width = 1.25.dp, if (day == "Test") Color.White else Color.Black)
        .padding(
            horizontal = 2.5.dp,
            vertical = 5.dp
        )
        .debounceClickable(enabled = day != "Test") {
            // The edit route needs both ids, in this order.
            navController.navigate("edit_schedule_screen/${scheduleWithCourse.scheduleId}/${scheduleWithCourse.courseId}")
        }

    Box(
        modifier = tileModifier,
        contentAlignment = Alignment.TopStart
    ) {
        // Text drawn over the colour end of the gradient switches to white on dark colours
        // (luminance below 0.5) and black otherwise.
        val textColor = if (Color(scheduleWithCourse.selectedColor).luminance() < 0.5f) {
            Color.White
        } else {
            Color.Black
        }

        Column(
            modifier = Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            ResizableText(
                text = startTime.uppercase(),
                textColor = Color.Black,
                modifier = Modifier.fillMaxWidth(),
                maxLines = 1,
                day = day
            )

            // About one line per 20 dp of height, with at least one: a 157.5 dp tile allows 7
            // lines, and a 15-minute tile (26.25 dp) allows 1.
            val lineCount = (height.value / 20).toInt().coerceAtLeast(1)

            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f, fill = false),
                text = scheduleWithCourse.courseName.uppercase(),
                color = textColor,
                style = AppTypography.h1.copy(fontSize = 12.sp),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = lineCount
            )

            ResizableText(
                text = endTime.uppercase(),
                textColor = textColor,
                modifier = Modifier.fillMaxWidth(),
                maxLines = 1,
                day = day
            )
        }
    }
}

/**
 * Single-line text that hides itself until it fits its width. Each layout that overflows
 * horizontally cuts the font size by 10% and lays out again: 12 sp, then 10.8 sp, then 9.72 sp,
 * and so on. Drawing begins only after a layout fits. The style is remembered without a key, so a
 * later change to initialFontSize has no effect once composed.
 */
@Composable
fun ResizableText(
    text: String,
    textColor: Color,
    modifier: Modifier = Modifier,
    maxLines: Int = 1,
    initialFontSize: TextUnit = 12.sp,
    day: String
) {
    val defaultTextStyle = AppTypography.b1.copy(fontSize = initialFontSize)
    // Changing this state triggers the re-layout that feeds onTextLayout again, which drives the
    // shrink loop.
    var textStyle by remember { mutableStateOf(defaultTextStyle) }
    var readyToDraw by remember { mutableStateOf(false) }

    // In the "Test" column the text is always white, whatever textColor is passed.
    val color = if (day == "Test") {
        Color.White
    } else {
        textColor
    }

    Text(
        text = text,
        color = color,
        style = textStyle,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Clip,
        softWrap = false,
        maxLines = maxLines,
        modifier = modifier.drawWithContent {
            // Suppresses the oversized intermediate layouts so only the final fitting size is ever
            // drawn.
            if (readyToDraw) {
                drawContent()
            }
        },
        onTextLayout = { textLayoutResult: TextLayoutResult ->
            if (textLayoutResult.didOverflowWidth) {
                // Shrink the font size and retry
                textStyle = textStyle.copy(fontSize = textStyle.fontSize * 0.9)
            } else {
                // Once set this stays true, so a later overflow shrinks the text while it is still
                // visible.
                readyToDraw = true
            }
        }
    )
}
