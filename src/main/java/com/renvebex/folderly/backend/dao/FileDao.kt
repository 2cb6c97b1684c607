/*
 * Room access to the files table: a live per-course list, single inserts and deletes, and a wipe
 * of every course's files.
 */
package com.renvebex.folderly.backend.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.renvebex.folderly.backend.models.File
import kotlinx.coroutines.flow.Flow

@Dao
interface FileDao {
    @Query("SELECT * FROM files WHERE courseId = :courseId")
    fun getFilesByCourseId(courseId: String): Flow<List<File>>

    @Insert
    suspend fun insert(file: File)

    @Delete
    suspend fun delete(file: File)

    @Query("DELETE FROM files")
    suspend fun deleteAll()
}
