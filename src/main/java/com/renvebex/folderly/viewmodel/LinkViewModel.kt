/*
 * Lists a course's links and saves new or edited ones through LinkRepository. Writes are launched
 * in viewModelScope and are not awaited by the caller.
 */
package com.renvebex.folderly.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvebex.folderly.backend.models.Link
import com.renvebex.folderly.repository.LinkRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

@HiltViewModel
class LinkViewModel @Inject constructor(
    private val repository: LinkRepository
) : ViewModel() {

    fun getLinksByCourseId(courseId: String): Flow<List<Link>> = repository.getLinksByCourseId(courseId)

    fun addLink(courseId: String, title: String, url: String) {
        // Only courseId, title and url are given; the Link's other fields take their defaults.
        viewModelScope.launch { repository.insert(Link(courseId = courseId, title = title, url = url)) }
    }

    fun updateLink(link: Link, title: String, url: String) {
        // copy keeps the link's id and courseId, so the update targets the same stored row.
        viewModelScope.launch { repository.update(link.copy(title = title, url = url)) }
    }
}
