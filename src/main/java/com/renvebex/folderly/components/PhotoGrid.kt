/*
 * Shows a row of logo slots for the ID card: one custom slot that opens the image picker, then one
 * slot per bundled drawable. The selected index lives with the caller, while the chosen bitmap
 * lives in logoPickerViewModel. Choosing a bundled logo writes its bitmap into the same view-model
 * state that a cropped upload uses.
 */
package com.renvebex.folderly.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import com.renvebex.folderly.R
import com.renvebex.folderly.ui.theme.Colors
import com.renvebex.folderly.viewmodel.ImagePickerViewModel
import unnamed.AppTypography

// Index 0 is the user's own logo; index i >= 1 is defaultLogos[i - 1].
private val defaultLogos = listOf(R.drawable.logo_1)

/**
 * The logo choices of the ID card. Tapping the custom slot picks and crops an image; tapping a
 * bundled logo puts it in logoPickerViewModel, so it is saved like a picked one.
 */
@Composable
fun PhotoGrid(selectedIndex: Int, onItemSelected: (Int) -> Unit, logoPickerViewModel: ImagePickerViewModel) {
    val context = LocalContext.current
    val pickedLogo by logoPickerViewModel.selectedImage.collectAsState()
    // The picker gets a 100 × 100 dp size and isPNG = true, unlike the 90 × 110 dp photo picker in
    // IdentificationCard.
    ImagePickerScreen(logoPickerViewModel, 100.dp, 100.dp, isPNG = true)

    Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
        Text(text = "Logo", style = AppTypography.b1)
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // The index is reported before the picker opens, so the custom slot is highlighted
            // even if the user cancels the pick.
            LogoSlot(selected = selectedIndex == 0, onClick = {
                onItemSelected(0)
                logoPickerViewModel.pickAndCropImage()
            }) {
                val custom = pickedLogo
                // The stored bitmap is previewed only while slot 0 is selected; otherwise the
                // camera icon is shown.
                if (selectedIndex == 0 && custom != null) {
                    Image(bitmap = custom, contentDescription = "Custom logo")
                } else {
                    Image(painter = painterResource(R.drawable.camera_icon), contentDescription = "Custom logo")
                }
            }
            defaultLogos.forEachIndexed { i, logo ->
                LogoSlot(selected = selectedIndex == i + 1, onClick = {
                    onItemSelected(i + 1)
                    logoPickerViewModel.setSelectedImage(
                        ContextCompat.getDrawable(context, logo)!!.toBitmap().asImageBitmap()
                    )
                }) {
                    Image(painter = painterResource(logo), contentDescription = "Logo ${i + 1}")
                }
            }
        }
    }
}

@Composable
private fun LogoSlot(selected: Boolean, onClick: () -> Unit, content: @Composable () -> Unit) {
    Box(
        modifier = Modifier
            .size(56.dp)
            .background(if (selected) Colors.activeButton else Color.White, RoundedCornerShape(10.dp))
            .border(if (selected) 2.dp else 1.25.dp, Color.Black, RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
            .padding(8.dp),
        contentAlignment = Alignment.Center
    ) {
        content()
    }
}
