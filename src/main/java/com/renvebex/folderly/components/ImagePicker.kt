/*
 * Runs a two-step image flow: the system content picker returns a URI, which goes to a cropping
 * activity with a fixed aspect ratio. The cropped result is then decoded into a bitmap and stored
 * in the view model. The view model gets the pick action as a lambda, which is registered during
 * composition.
 */
package com.renvebex.folderly.components

import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.os.Build
import android.provider.MediaStore
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
import com.renvebex.folderly.viewmodel.ImagePickerViewModel

@Composable
fun ImagePickerScreen(
    viewModel: ImagePickerViewModel,
    width : Dp,
    height : Dp,
    isPNG: Boolean = false
) {
    val context = LocalContext.current
    val cropImageLauncher = rememberLauncherForActivityResult(contract = CropImageContract()) { result ->
        if (result.isSuccessful) {
            val uriContent = result.uriContent

            // Below API 28 the older MediaStore decoder is used. From 28 on, ImageDecoder is used,
            // and the copy gives a mutable ARGB_8888 bitmap because decoded bitmaps may be
            // hardware-backed and immutable.
            val bitmap = if (Build.VERSION.SDK_INT < 28) {
                MediaStore.Images.Media.getBitmap(context.contentResolver, uriContent)
            } else {
                val source = ImageDecoder.createSource(context.contentResolver, uriContent!!)
                ImageDecoder.decodeBitmap(source).copy(Bitmap.Config.ARGB_8888, true)
            }

            // Set the cropped image in the ViewModel's state
            bitmap?.let {
                viewModel.setSelectedImage(it.asImageBitmap())
            }

        } else {
            result.error
        }
    }

    val imagePickerLauncher = rememberLauncherForActivityResult(contract = ActivityResultContracts.GetContent()) { uri ->
        // A cancelled pick hands back null, and there is nothing to crop.
        if (uri == null) return@rememberLauncherForActivityResult
        val cropOptions = CropImageContractOptions(uri, CropImageOptions().apply {
            guidelines = CropImageView.Guidelines.ON
            // Quality 50 affects JPEG output; PNG compression is lossless and ignores it.
            outputCompressQuality = 50
            outputCompressFormat = if(isPNG) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
            // Dp values become the crop ratio with fractions truncated, so 120.dp by 80.dp gives
            // 120:80, which is 3:2.
            aspectRatioX = width.value.toInt(); aspectRatioY = height.value.toInt()
            fixAspectRatio = true
        })

        cropImageLauncher.launch(cropOptions)
    }

    // Runs on each composition, so the view model always holds a lambda bound to the current
    // launcher.
    viewModel.setPickAndCropImage {
        imagePickerLauncher.launch("image/*")
    }
}
