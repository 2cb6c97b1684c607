package com.renvebex.folderly.repository

import com.renvebex.folderly.backend.dao.FileDao
import com.renvebex.folderly.backend.models.File
import kotlinx.coroutines.flow.Flow

class FileRepository(private val fileDao: FileDao) {
    fun getFilesByCourseId(courseId: String): Flow<List<File>> = fileDao.getFilesByCourseId(courseId)

    suspend fun insert(file: File) = fileDao.insert(file)

    suspend fun delete(file: File) = fileDao.delete(file)
}
