/*
 * Row actions for a saved file, each a no-argument function object that can be handed straight to
 * a click callback: one deletes the file through FileViewModel, and the other opens a chooser for
 * viewing it.
 */
package com.renvebex.folderly.screens.tabs.links

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.renvebex.folderly.backend.models.File
import com.renvebex.folderly.viewmodel.FileViewModel

class DeleteFileAction(
    private val viewModel: FileViewModel,
    private val item: File,
) : Function0<Unit> {
    override operator fun invoke() = viewModel.deleteFile(item)
}

/**
 * Offers the saved copy to the apps that can view it. The copy lives in the app's private files
 * folder, so it is shared through the FileProvider "<package>.fileprovider".
 */
class OpenFileAction(
    private val context: Context,
    private val fileUri: Uri,
    private val item: File,
) : Function0<Unit> {
    override operator fun invoke() {
        // getUriForFile throws IllegalArgumentException when the path lies outside the provider's
        // configured folders. The read grant lets the chosen app open the content URI, and fileUri
        // only supplies the chooser title.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", java.io.File(item.filePath))
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, context.contentResolver.getType(uri))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(intent, fileUri.lastPathSegment))
    }
}
