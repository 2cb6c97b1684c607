/*
 * Connects a lazy list item to FilesTabItemContent, first wrapping the file list in Compose state.
 */
package com.renvebex.folderly.screens.tabs.links

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.renvebex.folderly.backend.models.File
import com.renvebex.folderly.viewmodel.FileViewModel

// One row of the Files tab; FilesTabItemContent draws it.
@Composable
fun LazyItemScope.FilesTabItem(
    filePaths: List<File>,
    context: Context,
    files: List<File>,
    fileViewModel: FileViewModel,
    index: Int
) {
    // remember is keyed on files, so a new list replaces the state and the same list keeps it
    // across recompositions. The returned content is then called with this item scope and the row
    // index.
    val filesState = remember(files) { mutableStateOf(files) }
    FilesTabItemContent(filePaths, context, filesState, fileViewModel)(this, index)
}
