/*
 * Draws one styled, clickable button from a text label, picking its colours, padding, shape and
 * optional leading icon by the given ButtonVersion, and ignores repeat taps for one second after
 * each accepted tap. The when block settles every visual value first. Those values then build one
 * modifier chain, and the chain gets a click handler only when the button is enabled. A preview
 * renders every ButtonVersion in a column.
 */
package com.renvebex.folderly.components

import android.util.Log
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.renvebex.folderly.R
import com.renvebex.folderly.ui.theme.Colors
import com.renvebex.folderly.ui.theme.Spaces
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.AppTypography

/**
 * The svg parameter is only shown for the F versions, because every V and FC branch overwrites the
 * icon. contentsColor only matters for FC1 and FC2.
 */
@Composable
fun FolderlyButtons(
    text: String,
    enabled: Boolean = true,
    disabledBackgroundColor: Color = Colors.disabledButton,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    version: ButtonVersion = ButtonVersion.V1,
    alignment: Alignment = Alignment.Center,
    svg: Painter? = null,
    contentsColor: Color? = Colors.textBlack
) {

    // These vals are left unassigned here, so Kotlin requires every branch of the when below to
    // set each one exactly once. A new ButtonVersion constant needs its own branch, or the code
    // will not compile.
    val background: Color
    val textColor: Color
    val borderColor: Color
    val paddingValues: PaddingValues
    val shape: Shape
    // These vars hold defaults that only some branches replace. F1 is the only branch that changes
    // outerModifier and buttonModifier, while F1 and F2 are the only ones that widen iconSpacing
    // to 10.dp.
    var outerModifier: Modifier = modifier
    var buttonModifier: Modifier = Modifier
    var iconSpacing: Dp = 5.dp
    // The icon starts as the caller's svg. The V0 to V5 and FC1 to FC4 branches then force it
    // either to null or to the add drawable.
    var icon: Painter? = svg


    // The V1, V3 and V5 branches always show the add drawable. The other V and FC branches never
    // show an icon, whatever svg is passed.
    when (version) {
        ButtonVersion.V0 -> {
            background = Colors.activeButton
            textColor = Colors.textBlack
            borderColor = Color.Black
            paddingValues = PaddingValues(horizontal = 10.dp, vertical = 2.5.dp)
            shape = RoundedCornerShape(5.dp)
            icon = null
        }
        ButtonVersion.V1 -> {
            background = Colors.activeButton
            textColor = Colors.textBlack
            borderColor = Color.Black
            paddingValues = PaddingValues(horizontal = 10.dp, vertical = 2.5.dp)
            shape = RoundedCornerShape(5.dp)
            icon = painterResource(R.drawable.add)
        }
        ButtonVersion.V2 -> {
            background = Color.Transparent
            textColor = Colors.textBlack
            borderColor = Color.Black
            paddingValues = PaddingValues(horizontal = 10.dp, vertical = 2.5.dp)
            shape = RoundedCornerShape(5.dp)
            icon = null
        }
        ButtonVersion.V3 -> {
            background = Color.Black
            textColor = Color.White
            borderColor = Color.Black
            paddingValues = PaddingValues(horizontal = 10.dp, vertical = 2.dp)
            shape = RoundedCornerShape(5.dp)
            icon = painterResource(R.drawable.add)
        }
        ButtonVersion.V4 -> {
            background = Color.Transparent
            textColor = Colors.textBlack
            borderColor = Color.Black
            paddingValues = PaddingValues(horizontal = 10.dp, vertical = 5.dp)
            shape = RoundedCornerShape(5.dp)
            icon = null
        }
        ButtonVersion.V5 -> {
            background = Color.Black
            textColor = Color.White
            borderColor = Color.Black
            paddingValues = PaddingValues(horizontal = 18.dp, vertical = 5.dp)
            shape = RoundedCornerShape(50.dp)
            icon = painterResource(R.drawable.add)
        }
        // The danger colour reaches the text only when the caller passes contentsColor = null.
        // With the default Colors.textBlack, the text stays black while the border stays in the
        // danger colour. FC2 does the same with the success colour.
        ButtonVersion.FC1 -> {
            background = Color.Transparent
            textColor = contentsColor ?: Colors.dangerState
            borderColor = Colors.dangerState
            paddingValues = PaddingValues(15.dp)
            shape = RoundedCornerShape(50.dp)
            icon = null
        }
        ButtonVersion.FC2 -> {
            background = Color.Transparent
            textColor = contentsColor ?: Colors.successState
            borderColor = Colors.successState
            paddingValues = PaddingValues(15.dp)
            shape = RoundedCornerShape(50.dp)
            icon = null
        }
        ButtonVersion.FC3 -> {
            background = Color.Transparent
            textColor = Colors.textBlack
            borderColor = Color.Black
            paddingValues = PaddingValues(15.dp)
            shape = RoundedCornerShape(50.dp)
            icon = null
        }
        ButtonVersion.FC4 -> {
            background = Colors.activeButton
            textColor = Colors.textBlack
            borderColor = Color.Black
            paddingValues = PaddingValues(15.dp)
            shape = RoundedCornerShape(50.dp)
            icon = null
        }
        // F1 and F2 animate between their enabled and disabled colours through
        // animateColorAsState, so toggling enabled fades the change in. F3 switches its colours
        // instantly.
        ButtonVersion.F1 -> {
            background = animateColorAsState(targetValue = if (enabled) Colors.activeButton else disabledBackgroundColor).value
            textColor = animateColorAsState(targetValue = if (enabled) Color.Black else Colors.textGray).value
            borderColor = animateColorAsState(targetValue = if (enabled) Color.Black else Colors.courseGray).value
            paddingValues = PaddingValues(0.dp)
            shape = Spaces.shape
            // This fills the width on top of the caller's modifier, and buttonModifier fixes the
            // height at 44.dp. Both are applied before the background, so the drawn shape takes
            // that full size.
            outerModifier = modifier.fillMaxWidth()
            buttonModifier = Modifier.height(44.dp)
            iconSpacing = 10.dp
        }
        ButtonVersion.F2 -> {
            background = animateColorAsState(targetValue = if (enabled) Colors.activeButton else disabledBackgroundColor).value
            textColor = animateColorAsState(targetValue = if (enabled) Color.Black else Colors.textGray).value
            borderColor = animateColorAsState(targetValue = if (enabled) Color.Black else Colors.courseGray).value
            iconSpacing = 10.dp
            paddingValues = PaddingValues(Spaces.padding)
            shape = Spaces.shape
        }
        ButtonVersion.F3 -> {
            background = if (enabled) Color.Black else disabledBackgroundColor
            textColor = if (enabled) Color.White else Colors.textGray
            borderColor = if (enabled) Color.Black else Colors.disabledButton
            paddingValues = PaddingValues(Spaces.padding)
            shape = Spaces.shape
        }
        ButtonVersion.F4 -> {
            background = Color.Transparent
            textColor = Colors.textBlack
            borderColor = Color.Black
            paddingValues = PaddingValues(Spaces.padding)
            shape = Spaces.shape
        }
        ButtonVersion.F5 -> {
            background = Color.Transparent
            textColor = Colors.dangerState
            borderColor = Colors.dangerState
            paddingValues = PaddingValues(Spaces.padding)
            shape = Spaces.shape
        }
    }

    // Spam Protection
    var buttonExecuted by remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()

    // The order matters here. The background and border are drawn at the outer size, and the
    // padding is applied after them, so the text and icon sit inset inside the border.
    val baseButtonModifier = outerModifier
        .then(buttonModifier)
        .background(background, shape = shape)
        .border(1.25.dp, borderColor, shape = shape)
        .padding(paddingValues)

    // Spam Protection
    val finalModifier = if (enabled) {
        // The interaction source is remembered inside the enabled branch. Setting indication to
        // null means a tap shows no ripple or other press feedback.
        val interactionSource = remember { MutableInteractionSource() }
        baseButtonModifier
            .clickable(indication = null, interactionSource = interactionSource) {
                // buttonExecuted survives recomposition, so it blocks repeat taps. A tap at 0 ms
                // runs onClick, a tap at 400 ms is ignored, and a tap at 1100 ms runs again.
                if (!buttonExecuted) {
                    buttonExecuted = true
                    onClick()
                    // The reset runs in the composition's coroutine scope. If the button leaves
                    // the composition before the second passes, the coroutine is cancelled along
                    // with that state.
                    coroutineScope.launch {
                        delay(1000)
                        buttonExecuted = false
                    }
                }
            }
    } else {
        // A disabled button gets no click handler, so taps do nothing. It still shows its disabled
        // colours.
        baseButtonModifier
    }

    // contentAlignment positions the row inside the box. This only shows when the box is wider
    // than its content, such as with F1's fillMaxWidth or a sized modifier from the caller.
    Box(
        modifier = finalModifier,
        contentAlignment = alignment
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon is tinted with textColor, so it follows the enabled and disabled colour
            // changes of F1 to F3.
            if(icon != null){
                Icon(
                    painter = icon,
                    contentDescription = null,
                    tint = textColor
                )
                // V5 places the icon directly against the text with no gap. All other icon-bearing
                // versions use iconSpacing, which is 5.dp by default and 10.dp for F1 and F2.
                if(version != ButtonVersion.V5){
                    Spacer(Modifier.size(iconSpacing))
                }
            }
            // The label always uses the AppTypography.h1 style, whatever the version.
            Text(
                text = text,
                color = textColor,
                style = AppTypography.h1
            )
        }
    }
}

@Preview(showBackground = true, name = "All FolderlyButtons Preview")
@Composable
fun PreviewAllFolderlyButtons() {
    // The column is top-aligned and start-aligned, so narrow versions hug the left edge while F1
    // stretches across the padded width.
    Column(
        Modifier
            .padding(16.dp)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Each enum constant is rendered with its own name as the label and enabled set to true,
        // so no disabled colours appear in this preview. A tap only logs the version name under
        // the Preview tag.
        ButtonVersion.values().forEach { version ->
            FolderlyButtons(
                text = version.name,
                enabled = true,
                onClick = {
                    Log.d("Preview", "${version.name} Button Clicked")
                },
                version = version
            )
            // This leaves a 12.dp gap below each button.
            Spacer(Modifier.height(12.dp))
        }
    }
}
