/*
 * Tests ImagePickerScreen with a fake ActivityResultRegistry provided through
 * LocalActivityResultRegistryOwner, so the gallery and cropper launches are answered in-process.
 * The fake records the options the screen hands to the cropper. One test checks those options and
 * that the cropped PNG ends up decoded as the selected image. The other checks that a failed crop
 * leaves no image.
 */
package com.renvebex.folderly.components

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.unit.dp
import androidx.core.app.ActivityOptionsCompat
import androidx.test.core.app.ApplicationProvider
import com.canhub.cropper.CropImage
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.renvebex.folderly.viewmodel.ImagePickerViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImagePickerScreenTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    // The compose rule's host activity is not in the app manifest; Robolectric is told of it first.
    @get:Rule(order = 0) val hostActivity = object : ExternalResource() {
        override fun before() {
            shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
        }
    }
    @get:Rule(order = 1) val rule = createComposeRule()
    private val picked = Uri.parse("content://media/picked/1")
    /**
     * Set when the cropper is launched; if it stays null, the cropper never ran and the !! reads
     * below fail.
     */
    private var cropInput: CropImageContractOptions? = null

    // Stands in for the gallery and the cropper: the gallery hands back `picked`, the cropper
    // `cropped` (null = the crop failed).
    private fun open(viewModel: ImagePickerViewModel, cropped: Uri?) {
        val registry = object : ActivityResultRegistry() {
            // Answers through dispatchResult instead of starting an activity; contracts other than
            // these two get no result.
            override fun <I, O> onLaunch(
                requestCode: Int,
                contract: ActivityResultContract<I, O>,
                input: I,
                options: ActivityOptionsCompat?
            ) {
                when (contract) {
                    is ActivityResultContracts.GetContent -> dispatchResult(requestCode, picked)
                    is CropImageContract -> {
                        cropInput = input as CropImageContractOptions
                        val error = if (cropped == null) Exception("crop failed") else null
                        // The picked uri goes back as the original and the cropped one as the
                        // result, with an error only when cropped is null.
                        dispatchResult(requestCode, CropImage.ActivityResult(picked, cropped, error, FloatArray(8), null, 0, null, 1))
                    }
                }
            }
        }
        val owner = object : ActivityResultRegistryOwner {
            override val activityResultRegistry = registry
        }
        rule.setContent {
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides owner) {
                // These sizes set the crop aspect ratio checked in the first test.
                ImagePickerScreen(viewModel, 160.dp, 90.5.dp)
            }
        }
        // Runs once composition is idle, so the screen's launchers are registered before picking
        // starts.
        rule.runOnIdle { viewModel.pickAndCropImage() }
        rule.waitForIdle()
    }

    @Test
    fun pickedImageIsCroppedAndBecomesTheSelectedImage() {
        val png = ByteArrayOutputStream()
        Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png)
        val cropped = Uri.parse("content://cropper/cropped.png")
        // The shadow content resolver serves the PNG bytes for the cropped uri, so the view model
        // can decode them.
        shadowOf(context.contentResolver).registerInputStream(cropped, ByteArrayInputStream(png.toByteArray()))
        val viewModel = ImagePickerViewModel(context)

        open(viewModel, cropped)

        val options = cropInput!!
        assertEquals(picked, options.uri)
        // The dp sizes 160 and 90.5 given at open() come out as 160 to 90, with the fraction
        // dropped.
        assertEquals(160 to 90, options.cropImageOptions.aspectRatioX to options.cropImageOptions.aspectRatioY)
        assertEquals(true, options.cropImageOptions.fixAspectRatio)
        assertEquals(50, options.cropImageOptions.outputCompressQuality)
        assertEquals(Bitmap.CompressFormat.JPEG, options.cropImageOptions.outputCompressFormat)
        val image = viewModel.selectedImage.value!!
        // 32 by 18 matches the encoded bitmap, so the image came from the cropped stream.
        assertEquals(32 to 18, image.width to image.height)
    }

    @Test
    fun failedCropLeavesNoSelectedImage() {
        val viewModel = ImagePickerViewModel(context)

        open(viewModel, null)

        assertEquals(picked, cropInput!!.uri)
        // The crop result carried an error, so no image is selected.
        assertNull(viewModel.selectedImage.value)
    }
}
