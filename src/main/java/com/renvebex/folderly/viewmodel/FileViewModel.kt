/*
 * Gives course screens their file rows and lets them add or remove files through FileRepository.
 * Reads are the repository's Flow, and writes run in viewModelScope, so a write still in progress
 * is cancelled with the view model.
 */
package com.renvebex.folderly.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvebex.folderly.backend.models.File
import com.renvebex.folderly.repository.FileRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

@HiltViewModel
class FileViewModel @Inject constructor(
    private val repository: FileRepository
) : ViewModel() {

    fun getFilesByCourseId(courseId: String): Flow<List<File>> = repository.getFilesByCourseId(courseId)

    fun insertFile(file: File) {
        viewModelScope.launch { repository.insert(file) }
    }

    // Removes the row and the copy saved in the app's files folder.
    fun deleteFile(file: File) {
        // IO is needed because java.io.File.delete blocks on disk. The row goes first, so a failed
        // file delete leaves only an orphaned copy, never a row without a file.
        viewModelScope.launch(Dispatchers.IO) {
            repository.delete(file)
            java.io.File(file.filePath).delete()
        }
    }
}
