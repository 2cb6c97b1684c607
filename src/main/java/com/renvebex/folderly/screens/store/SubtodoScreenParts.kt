/*
 * Layout pieces for the sub-to-do store page: a box with a dashed rounded outline, three fixed
 * headings, and the purchase entry point. purchaseFeature is the only part that touches the store,
 * passing a listed feature and the host activity to FeatureViewModel.buyProduct.
 */
package com.renvebex.folderly.screens.store

import android.app.Activity
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.renvebex.folderly.backend.models.Feature
import com.renvebex.folderly.viewmodel.FeatureViewModel
import unnamed.AppTypography

@Composable
fun DashedBorderBox(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    Box(
        modifier = modifier
            .drawBehind {
                // Drawn behind the content and before the padding applies, so the outline follows
                // the box's outer edge and the 12 by 6 dp padding keeps the content clear of it.
                // Dashes and gaps are each 10 px long, the stroke is 1.25 dp wide and the corners
                // are 10 dp.
                drawRoundRect(
                    color = Color.Black,
                    style = Stroke(
                        width = 1.25.dp.toPx(),
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(10f, 10f), 0f)
                    ),
                    cornerRadius = CornerRadius(10.dp.toPx())
                )
            }
            .padding(horizontal = 12.dp, vertical = 6.dp),
        contentAlignment = Alignment.Center
    ) {
        content()
    }
}

@Composable
fun WhatAreSubTodosHeading() {
    Text(text = "What are subto-dos?", style = AppTypography.h1)
}

@Composable
fun WhatsIncludedHeading() {
    Text(text = "What's included", style = AppTypography.h1)
}

@Composable
fun TryItOutHeading() {
    Text(text = "Try it out", style = AppTypography.h1)
}

/**
 * A null feature means the store has not listed it, so there is nothing to buy yet.
 */
fun purchaseFeature(feature: Feature?, model: FeatureViewModel, activity: Activity, context: Context) {
    if (feature == null) {
        Toast.makeText(context, "The store is not available right now", Toast.LENGTH_SHORT).show()
    } else {
        // The activity is passed through unchanged with the feature, so the purchase flow can be
        // shown over it.
        model.buyProduct(feature, activity)
    }
}
