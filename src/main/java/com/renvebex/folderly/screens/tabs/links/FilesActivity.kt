/*
 * Lets a user pick any document for a course, copies its bytes into a per-course directory and
 * records the saved path, while listing the course's stored files. The launcher callback gets the
 * display name from getFileNameFromUri, reads the whole stream and hands the bytes to
 * FileDatabase.saveFileToDirectory. When that returns a path, the callback passes a File to the
 * view model. A LaunchedEffect collects the course's files from the view model into local state,
 * and the layout shows a spinner, an empty state or a list depending on that state.
 */
package com.renvebex.folderly.screens.tabs.links

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.renvebex.folderly.backend.database.FileDatabase
import com.renvebex.folderly.backend.models.File
import com.renvebex.folderly.components.ButtonVersion
import com.renvebex.folderly.components.EmptyStates
import com.renvebex.folderly.components.FolderlyButtons
import com.renvebex.folderly.components.Version
import com.renvebex.folderly.viewmodel.FileViewModel

/**
 * Reads the display name of a content URI from the first row of a query. Returns null when the
 * query gives no cursor, when the cursor has no rows, or when the OpenableColumns.DISPLAY_NAME
 * column is missing, for which getColumnIndex gives -1.
 */
fun getFileNameFromUri(context: android.content.Context, uri: Uri): String? {
    val returnCursor = context.contentResolver.query(uri, null, null, null, null)
    // use closes the cursor once the block ends, even if it throws.
    return returnCursor?.use {
        if (it.moveToFirst()) {
            val nameIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (nameIndex != -1) it.getString(nameIndex) else null
        } else null
    }
}


@Composable
fun FilesTabActivity(
    courseId: String,
    viewModel: FileViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    // remember keeps one FileDatabase for the composition rather than building a new one on every
    // recomposition.
    val databaseHelper = remember { FileDatabase(context) }
    // Starts true so the spinner shows until the first list emission arrives.
    var isLoading by remember { mutableStateOf(true) }
    var filePaths by remember { mutableStateOf<List<File>>(emptyList()) }
    // OpenDocument opens the system document picker, and the callback receives null when the user
    // cancels.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenDocument()
    ) { uri ->
        if (uri != null) {
            Log.d("FilesTabActivity", "File selected: $uri")

            // Get filename via content resolver
            val filename = getFileNameFromUri(context, uri) // utility function
            // Without a name there is nothing to save the file under, so the pick is dropped.
            if (filename == null) {
                Log.e("FilesTabActivity", "Filename is null")
                return@rememberLauncherForActivityResult
            } else {
                Log.d("FilesTabActivity", "Filename extracted: $filename")
            }

            // For courseId "42" this gives "course_42/files/", a relative path passed to
            // saveFileToDirectory.
            val directoryToSave = "course_$courseId/files/"
            Log.d("FilesTabActivity", "Directory to save: $directoryToSave")

            try {
                val inputStream = context.contentResolver.openInputStream(uri)
                // readBytes loads the entire file into memory, and use closes the stream
                // afterwards. If openInputStream returns null, fileData stays null.
                val fileData: ByteArray? = inputStream?.use { it.readBytes() }

                if (fileData != null) {
                    Log.d("FilesTabActivity", "File data read successfully, size: ${fileData.size}")

                    val savedPath = databaseHelper.saveFileToDirectory(
                        directoryPath = directoryToSave,
                        newFilename = filename,
                        fileData = fileData
                    )

                    // A null path from saveFileToDirectory counts as a failed save, and nothing is
                    // recorded.
                    if (savedPath != null) {
                        Log.d("FilesTabActivity", "File saved successfully at: $savedPath")
                        viewModel.insertFile(
                            File(
                                courseId = courseId,
                                filePath = savedPath
                            )
                        )
                        Log.d("FilesTabActivity", "File path inserted into ViewModel: $savedPath")
                    } else {
                        Log.e("FilesTabActivity", "Failed to save file to directory")
                    }
                } else {
                    Log.e("FilesTabActivity", "Failed to read file data")
                }
            } catch (e: Exception) {
                // Any exception from opening, reading or saving is only logged, so a failed pick
                // leaves the list unchanged.
                Log.e("FilesTabActivity", "Error reading file data", e)
            }
        } else {
            Log.e("FilesTabActivity", "No URI selected")
        }
    }

    // Keyed on courseId, so a new id cancels the old collection and starts one for the new course.
    // Each emission replaces the whole list.
    LaunchedEffect(courseId) {
        viewModel.getFilesByCourseId(courseId).collect {
            filePaths = it
            isLoading = false
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(bottom = 20.dp)
    ) {

        if (isLoading) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        } else if (filePaths.isEmpty()) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                EmptyStates(
                    Version.FILES,
                     onCreateClick = { launcher.launch(arrayOf("*/*")) }
                )
            }
        } else {
            Spacer(modifier = Modifier.height(20.dp))
            // Add Button
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                FolderlyButtons("File", onClick = { launcher.launch(arrayOf("*/*")) }, modifier = Modifier, version = ButtonVersion.V3)
            }
            Spacer(modifier = Modifier.height(20.dp))
            LazyColumn(
                modifier = Modifier.fillMaxSize()
            ) {
                // Each key is the filePath, or the hash of fileId when filePath is null, or 0 when
                // both are null.
                items(
                    items = filePaths,
                    key = { file -> file.filePath ?: (file.fileId?.hashCode() ?: 0) }
                ) { file ->
                    val index = filePaths.indexOf(file)

                    FilesTabItem(
                        filePaths = filePaths,
                        context = context,
                        files = filePaths,
                        fileViewModel = viewModel,
                        index = index
                    )
                }
            }
        }
    }
}
