package com.renvebex.folderly.repository

import com.renvebex.folderly.backend.dao.LinkDao
import com.renvebex.folderly.backend.models.Link
import kotlinx.coroutines.flow.Flow

class LinkRepository(private val linkDao: LinkDao) {
    fun getLinksByCourseId(courseId: String): Flow<List<Link>> = linkDao.getLinksByCourseId(courseId)

    suspend fun insert(link: Link) = linkDao.insert(link)

    suspend fun update(link: Link) = linkDao.update(link)

    suspend fun delete(link: Link) = linkDao.delete(link)
}
