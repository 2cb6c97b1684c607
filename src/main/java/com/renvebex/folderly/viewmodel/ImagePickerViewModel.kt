/*
 * Keeps the image chosen on the picker screen as a StateFlow and relays the screen's
 * pick-then-crop launcher. Other code can call pickAndCropImage without holding the launcher. It
 * also clears the cropper's leftover files from the cache directory.
 */
package com.renvebex.folderly.viewmodel

import android.content.Context

import androidx.compose.ui.graphics.ImageBitmap
import androidx.lifecycle.ViewModel

import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Holds the image picked and cropped through ImagePickerScreen. The screen registers its
 * pick-then-crop launcher with setPickAndCropImage; pickAndCropImage starts it.
 */
@HiltViewModel
class ImagePickerViewModel @Inject constructor(
    @ApplicationContext val context: Context,
) : ViewModel() {

    private val _selectedImage = MutableStateFlow<ImageBitmap?>(null)
    /**
     * Null means no image is chosen, both at the start and after clearSelectedImage.
     */
    val selectedImage: StateFlow<ImageBitmap?> get() = _selectedImage

    /**
     * Starts as a no-op so a call made before the screen registers its launcher does nothing.
     */
    private var pickAndCropAction: () -> Unit = {}

    fun setSelectedImage(image: ImageBitmap?) {
        _selectedImage.value = image
    }

    fun clearSelectedImage() {
        _selectedImage.value = null
    }

    fun setPickAndCropImage(action: () -> Unit) {
        // Each registration replaces the previous lambda, so the most recently composed screen's
        // launcher wins.
        pickAndCropAction = action
    }

    // Does nothing until an ImagePickerScreen for this view model has been composed.
    fun pickAndCropImage() {
        pickAndCropAction()
    }

    // The cropper writes its results as "cropped*" files in the cache directory.
    fun removeLocalImageIfExists(context: Context) {
        // listFiles returns null when the directory cannot be listed, and the safe call then skips
        // deletion. Only names starting with "cropped" are removed, so other cache files are kept.
        context.cacheDir.listFiles { file -> file.name.startsWith("cropped") }?.forEach { it.delete() }
    }
}
