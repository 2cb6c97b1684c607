/*
 * Renders a student ID card from plain values: a photo, a logo, the name, school, formatted birth
 * date and optional school year, and a barcode strip on a coloured background. Both public
 * functions feed the private IdCardContent. IdentificationCardMain only displays.
 * IdentificationCard shows images waiting in the picker state and makes the photo open the picker.
 * Text and barcode switch between black and white based on the background's luminance.
 */
package com.renvebex.folderly.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.renvebex.folderly.R
import com.renvebex.folderly.debounceClickable
import com.renvebex.folderly.ui.theme.Colors
import com.renvebex.folderly.viewmodel.ImagePickerViewModel
import unnamed.AppTypography
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The student ID card as shown on the home screen and in the welcome folder. A missing photo
 * shows the camera placeholder, a missing logo the bundled one.
 */
@Composable
fun IdentificationCardMain(
    modifier: Modifier = Modifier,
    cardBackgroundColor: Color,
    profileImage: ImageBitmap?,
    logoImage: ImageBitmap?,
    studentName: String,
    schoolName: String,
    birthDate: Date,
    schoolYear: String
) {
    // Passing null for onPhotoClick keeps the photo on this card from being clickable.
    IdCardContent(modifier, cardBackgroundColor, profileImage, logoImage, studentName, schoolName, birthDate, schoolYear, null)
}

/**
 * The card of the edit screen. Newly picked images (imagePickerViewModel's photo, selectedLogo)
 * are shown over the stored ones; tapping the photo picks and crops a new one.
 */
@Composable
fun IdentificationCard(
    modifier: Modifier = Modifier,
    userColor: Color,
    userProfileImage: ImageBitmap?,
    userLogoImage: ImageBitmap?,
    selectedLogo: ImageBitmap?,
    name: String,
    school: String,
    yearLevel: String,
    birthday: Date,
    imagePickerViewModel: ImagePickerViewModel,
    showSchoolYear: Boolean = true
) {
    // Collecting the state makes the card recompose as soon as the picker publishes a new image.
    val pickedImage by imagePickerViewModel.selectedImage.collectAsState()
    // The 90 × 110 dp passed here matches the photo frame drawn in IdCardContent.
    ImagePickerScreen(imagePickerViewModel, 90.dp, 110.dp)
    IdCardContent(
        modifier,
        userColor,
        pickedImage ?: userProfileImage,
        selectedLogo ?: userLogoImage,
        name,
        school,
        birthday,
        if (showSchoolYear) yearLevel else null
    ) { imagePickerViewModel.pickAndCropImage() }
}

@Composable
private fun IdCardContent(
    modifier: Modifier,
    color: Color,
    photo: ImageBitmap?,
    logo: ImageBitmap?,
    name: String,
    school: String,
    birthDate: Date,
    schoolYear: String?,
    onPhotoClick: (() -> Unit)?
) {
    // The stored light gray is drawn as white, like the other card views.
    val background = if (color == Colors.gray) Color.White else color
    // Luminance runs from 0 to 1. White gives 1 and black text, and pure black gives 0 and white
    // text. The same test picks the barcode image further down.
    val textColor = if (background.luminance() > 0.5f) Color.Black else Color.White
    // The photo and its placeholder share size, clip and border, so both fill the same 90 × 110 dp
    // frame. The click is added only when a handler exists.
    val photoModifier = Modifier
        .size(90.dp, 110.dp)
        .clip(RoundedCornerShape(5.dp))
        .border(1.25.dp, Color.Black, RoundedCornerShape(5.dp))
        .let { if (onPhotoClick != null) it.debounceClickable(onClick = onPhotoClick) else it }

    Column(
        modifier = modifier
            .width(320.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(background)
            .border(1.25.dp, Color.Black, RoundedCornerShape(10.dp))
            .padding(15.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            if (photo != null) {
                Image(bitmap = photo, contentDescription = "Profile", contentScale = ContentScale.Crop, modifier = photoModifier)
            } else {
                Box(modifier = photoModifier.background(Colors.gray), contentAlignment = Alignment.Center) {
                    Image(painter = painterResource(R.drawable.camera_icon), contentDescription = "Add profile")
                }
            }
            // Matching the 110 dp photo height lets the spacer push the texts to the bottom while
            // the logo stays at the top right.
            Column(modifier = Modifier.height(110.dp)) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    if (logo != null) {
                        Image(bitmap = logo, contentDescription = "Logo", modifier = Modifier.size(36.dp))
                    } else {
                        Image(painter = painterResource(R.drawable.logo_1), contentDescription = "Logo", modifier = Modifier.size(36.dp))
                    }
                }
                Spacer(Modifier.weight(1f))
                Text(text = name, color = textColor, style = AppTypography.h1, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(text = school, color = textColor, style = AppTypography.b1, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(
                    text = SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(birthDate),
                    color = textColor,
                    style = AppTypography.b3
                )
                if (schoolYear != null) {
                    Text(text = schoolYear, color = textColor, style = AppTypography.b3, maxLines = 1)
                }
            }
        }
        Image(
            painter = painterResource(if (background.luminance() > 0.5f) R.drawable.barcode else R.drawable.barcode_white),
            contentDescription = "Barcode",
            contentScale = ContentScale.FillBounds,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(103f / 18f)
        )
    }
}
