/*
 * Builds a color choice row made of fixed preset swatches plus one custom swatch, whose color is
 * kept in composition state. ColorPickerPremium holds that custom color and forwards each pick to
 * its caller. RandomColor draws the custom swatch: when the colorpicker feature flag is on, it
 * opens ColorBottomSheet, and otherwise it navigates to the store route. The sheet keeps one
 * working color in step across a hex text input, a read-only hex display, an HSV wheel and a
 * brightness slider, all sharing one picker controller, and returns that color only on confirm.
 * parseHexColor turns 6- or 8-digit hex text into a Color for the text input and the read-only
 * display.
 */
package com.renvebex.folderly.premium.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.renvebex.folderly.AppPreferences
import com.renvebex.folderly.components.ButtonVersion
import com.renvebex.folderly.components.FolderlyButtons
import com.renvebex.folderly.ui.theme.Colors
import com.dokar.sheets.m3.BottomSheet
import com.dokar.sheets.rememberBottomSheetState
import com.github.skydoves.colorpicker.compose.BrightnessSlider
import com.github.skydoves.colorpicker.compose.HsvColorPicker
import com.github.skydoves.colorpicker.compose.rememberColorPickerController
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.AppTypography
import unnamed.CourseColorRadioButton

/**
 * Shows the presets and the custom swatch, and reports a choice only through onColorSelected; the
 * caller owns selectedColor and must pass the new value back in for the selection marks to move.
 */
@Composable
fun ColorPickerPremium(
    selectedColor: Color,
    navController: NavController,
    onColorSelected: (Color) -> Unit
) {
    // The order here is the left-to-right order of the preset buttons, and the list also decides
    // whether a color counts as a preset or a custom one.
    val defaultColors = listOf(
        Colors.gray,
        Colors.pink,
        Colors.blue,
        Colors.violet,
        Colors.green,
        Colors.yellow,
        Colors.orange
    )

    // When the current selection is a preset, the custom swatch has no color of its own yet and
    // starts as black; for example, a selectedColor equal to Colors.blue gives Black here, while
    // any other color is shown in the custom swatch.
    val initialRandomColor = if (defaultColors.contains(selectedColor)) Color.Black else selectedColor
    var randomColor by remember { mutableStateOf(initialRandomColor) }

    val context = LocalContext.current
    // Reads the feature flag on each recomposition; it decides whether the custom swatch opens the
    // sheet or goes to the store.
    val isPremium = AppPreferences(context).isFeatureEnabled("feature_colorpicker")

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            text = "Color",
            style = AppTypography.b1,
            modifier = Modifier.padding(bottom = 5.dp)
        )

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // Each preset is marked selected by plain Color equality with selectedColor.
            for (color in defaultColors) {
                CourseColorRadioButton(
                    color = color,
                    selected = selectedColor == color
                ) { onColorSelected(color) }
            }
            // The custom swatch counts as selected only when selectedColor equals the stored
            // custom color, so choosing a preset clears its mark without clearing its color.
            RandomColor(
                randomColor = randomColor,
                selected = selectedColor == randomColor,
                isPremium = isPremium,
                onColorSelected = { newColor ->
                    if (!defaultColors.contains(newColor)) {
                        // Only a non-preset color is stored in the custom slot, so a sheet pick
                        // that matches a preset selects that preset and leaves the earlier custom
                        // color in place.
                        randomColor = newColor
                    }
                    onColorSelected(newColor)
                },
                onNavigateToStore = {
                    navController.navigate("store_screen")
                }
            )
        }
    }
}

/**
 * Draws the custom swatch as a colored circle with a radio button and a plus icon, and hosts the
 * bottom sheet while expanded is true.
 */
@Composable
fun RandomColor(
    randomColor: Color,
    selected: Boolean,
    isPremium: Boolean,
    onColorSelected: (Color) -> Unit,
    onNavigateToStore: () -> Unit
) {
    var expanded by remember { mutableStateOf(false) }
    var sheetKey by remember { mutableStateOf(0) }
    val scope = rememberCoroutineScope()

    // A thin black ring marks the selected state, drawn outside the 5 dp padding of the circle.
    val borderModifier = if (selected) {
        Modifier
            .border(1.25.dp, SolidColor(Color.Black), CircleShape)
    } else Modifier


    // Picks a readable icon color: white has luminance 1.0, which is above 0.5 and gives a black
    // plus, while black has luminance 0, which gives a white plus.
    val iconTint = if (randomColor.luminance() > 0.5f) Color.Black else Color.White

    Box(
        modifier = Modifier
            .then(borderModifier)
            .padding(5.dp)
            .size(28.dp)
            .background(randomColor, CircleShape)
            .clickable {
                // Without the feature, a tap only navigates, and the sheet never opens.
                if (!isPremium) {
                    onNavigateToStore()
                } else {
                    scope.launch {
                        // A new key gives the sheet fresh state each time it opens
                        sheetKey++
                        expanded = true
                    }
                }
            },
        contentAlignment = Alignment.TopStart
    ) {

        // The radio button handles its own taps, so it repeats the same premium check and open
        // logic as the surrounding circle; otherwise taps on it would not open the sheet.
        RadioButton(
            selected = selected,
            onClick = {
                if (!isPremium) {
                    onNavigateToStore()
                } else scope.launch {
                    sheetKey++
                    expanded = true
                }
            },
            colors = RadioButtonDefaults.colors(
                selectedColor = randomColor,
                unselectedColor = randomColor.copy(alpha = 0.6f),
            ),
            modifier = Modifier.size(28.dp)
        )
        androidx.compose.material3.Icon(
            imageVector = Icons.Filled.Add,
            contentDescription = "Random color",
            tint = iconTint,
            modifier = Modifier.align(Alignment.Center)
        )

        if (expanded) {
            // The new key resets the sheet's remembered values: the typed input, the error flag,
            // the hex text and the working color, which is seeded again from randomColor.
            key(sheetKey) {
                ColorBottomSheet(
                    initialColor = randomColor,
                    onDismiss = { expanded = false },
                    onColorChosen = {
                        onColorSelected(it)
                        expanded = false
                    }
                )
            }
        }
    }
}

/**
 * Edits a working color and reports it through onColorChosen only when the confirm button is
 * pressed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ColorBottomSheet(
    initialColor: Color,
    modifier: Modifier = Modifier,
    onDismiss: () -> Unit,
    onColorChosen: (Color) -> Unit
) {

    // Black is what ColorPickerPremium passes when no custom color is stored, so the picker starts
    // from white in that case.
    val safeInitialColor = if (initialColor == Color.Black) Color.White else initialColor
    val controller = rememberColorPickerController()
    var currentColor by remember { mutableStateOf(safeInitialColor) }
    var colorInputTextColor by remember { mutableStateOf(Color.Black) }
    // Recomputed on each recomposition, so the read-only field's text switches between black and
    // white as the working color crosses luminance 0.5.
    val hexColorReadTextColor = if (currentColor.luminance() > 0.5f) Color.Black else Color.White
    // Starting text for the read-only display; the text input and the wheel both replace it with
    // the digits of the color they set.
    var hexString by remember { mutableStateOf("000000") }
    var userInput by remember { mutableStateOf("") }
    var isUserTyping by remember { mutableStateOf(false) }
    var isError by remember { mutableStateOf(false) }

    // Moves the picker controller to the seed color once; fromUser = false marks the change as
    // programmatic.
    LaunchedEffect(safeInitialColor) {
        controller.selectByColor(safeInitialColor, fromUser = false)
    }

    val scope = rememberCoroutineScope()
    val sheetState = rememberBottomSheetState()

    // Runs once when the sheet enters composition, opening it straight to full height because
    // skipPeeked is set.
    LaunchedEffect(Unit) {
        sheetState.expand()
    }
    BottomSheet(
        state = sheetState,
        modifier = modifier,
        skipPeeked = true,
        backgroundColor = Color.White,
        isDraggable = true
    ) {
        Column(
            modifier = Modifier
                .padding(horizontal = 20.dp)
                .padding(bottom = 40.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The field shows userInput upper-cased, while userInput keeps a leading '#' added on
            // each edit.
            BasicTextField(
                value = userInput.uppercase(Locale.ROOT),
                onValueChange = { newValue ->
                    userInput = if (newValue.startsWith("#")) newValue else "#$newValue"

                    parseHexColor(userInput)?.let {
                        // A valid entry moves the wheel, the working color and the read-only
                        // display together.
                        controller.selectByColor(it, fromUser = false)
                        currentColor = it
                        hexString = userInput.removePrefix("#").uppercase()
                        isError = false
                    } ?: run {
                        // An error shows only once the text reaches 7 characters, '#' included.
                        // For example, "#1A2B3" (6 characters) is treated as still being typed,
                        // but "#1A2B3G" (7 characters) fails to parse and is flagged.
                        isError = userInput.length >= 7
                    }
                },
                textStyle = LocalTextStyle.current.copy(
                    color = if (isError) Color.Red else Color.Black,
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center,
                ),
                modifier = Modifier
                    .fillMaxWidth()
                    .border(
                        width = 1.dp,
                        color = if (isError) Color.Red else Color.Gray,
                        shape = RoundedCornerShape(3.dp)
                    )
                    .background(Color.White, RoundedCornerShape(8.dp))
                    .padding(8.dp)
                    .align(Alignment.CenterHorizontally),
                decorationBox = { innerTextField ->
                    Row {
                        Box {
                            if (userInput.isBlank()) {
                                androidx.compose.material3.Text(
                                    "Your custom color",
                                    fontSize = 16.sp,
                                    color = Color.Gray,
                                    maxLines = 1
                                )
                            }
                            innerTextField()
                        }
                        Spacer(Modifier.width(1.dp))
                        // A literal '#' is drawn to the right of the input box.
                        androidx.compose.material3.Text(
                            text = "#",
                            fontSize = 16.sp,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            )

            OutlinedTextField(
                value = "#$hexString".uppercase(Locale.ROOT),
                onValueChange = { newHex ->
                    if (!isUserTyping && newHex.startsWith("#") && newHex.length in 7..9) {
                        parseHexColor(newHex)?.let {
                            controller.selectByColor(it, fromUser = false)
                            currentColor = it
                            colorInputTextColor =
                                if (currentColor.luminance() > 0.5f) Color.Black else Color.White
                            hexString = newHex.removePrefix("#").uppercase()
                            isError = false
                        } ?: run {
                            isError = hexString.length >= 7
                        }
                    }
                },
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .fillMaxWidth(),
                readOnly = true,
                textStyle = LocalTextStyle.current.copy(
                    color = hexColorReadTextColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                ),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedContainerColor = currentColor, unfocusedContainerColor = currentColor,
                    unfocusedBorderColor = Color.Black,
                ),
                supportingText = {
                    if (isError) {
                        androidx.compose.material3.Text(
                            text = "Please enter a valid color",
                            color = Color.Red,
                            fontSize = 14.sp
                        )
                    }
                },
                isError = isError,
                singleLine = true
            )

            // The wheel callback keeps the working color and the hex display in step with the
            // wheel, and drops any '#' from the library's hex code before storing it.
            HsvColorPicker(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(250.dp)
                    .padding(bottom = 15.dp),
                controller = controller,
                onColorChanged = { colorEnvelope ->
                    currentColor = colorEnvelope.color
                    hexString = colorEnvelope.hexCode.removePrefix("#").uppercase()
                    colorInputTextColor = if (currentColor.luminance() > 0.5f) Color.Black else Color.White
                },
                initialColor = currentColor
            )

            // Uses the same controller as the wheel, so it adjusts the brightness of the wheel's
            // current selection.
            BrightnessSlider(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(30.dp)
                    .border(1.25.dp, Color.Black, RoundedCornerShape(15)),
                controller = controller
            )
            FolderlyButtons(
                "Confirm color",
                true,
                version = ButtonVersion.F1,
                onClick = {
                    scope.launch {
                        // collapse suspends inside the launched coroutine, so the sheet is hidden
                        // before onColorChosen runs and RandomColor sets expanded to false, which
                        // removes the sheet.
                        sheetState.collapse()
                        onColorChosen(currentColor)
                    }
                },
                modifier = Modifier
            )
        }
    }
}

// Accepts RRGGBB or AARRGGBB, with an optional leading '#'
private fun parseHexColor(hex: String): Color? {
    val cleanHex = hex.trim().removePrefix("#")
    return try {
        // Six digits get an opaque alpha prefix: "1A2B3C" becomes "FF1A2B3C", which parses to
        // 0xFF1A2B3C; eight digits are taken as alpha first, and any other length returns null.
        val color = when (cleanHex.length) {
            6 -> "FF$cleanHex".toLong(16)
            8 -> cleanHex.toLong(16)
            else -> return null
        }
        // toInt keeps the low 32 bits, so 0xFF1A2B3C becomes a negative Int with the same ARGB
        // bits, and Color(Int) reads it as alpha FF, red 1A, green 2B, blue 3C.
        Color(color.toInt())
    } catch (e: NumberFormatException) {
        // Reached when a character is not a hex digit, for example "GG0000".
        null
    }
}

// Waits briefly, then bumps the sheet key and expands the sheet again.
private suspend fun advanceSheetKey(sheetKey: MutableState<Int>, expanded: MutableState<Boolean>) {
    // The 150 ms wait happens before any state changes.
    delay(150L)
    // The key is incremented before expanded is set, so the sheet opens under the new key with
    // fresh state; both writes go straight into the caller's MutableState objects.
    sheetKey.value = sheetKey.value + 1
    expanded.value = true
}
