/*
 * Room access to a course's saved links, watched as a Flow and edited one row at a time.
 */
package com.renvebex.folderly.backend.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.renvebex.folderly.backend.models.Link
import kotlinx.coroutines.flow.Flow

@Dao
interface LinkDao {
    @Query("SELECT * FROM links WHERE courseId = :courseId")
    fun getLinksByCourseId(courseId: String): Flow<List<Link>>

    @Insert
    suspend fun insert(link: Link)

    @Update
    suspend fun update(link: Link)

    @Delete
    suspend fun delete(link: Link)

    @Query("DELETE FROM links")
    suspend fun deleteAll()
}
