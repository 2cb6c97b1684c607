/*
 * Reads study sets and their flashcards and saves new or edited sets with their cards through
 * StudySetRepository. Creating writes the set and then its cards. Updating compares the edited
 * cards with the stored ones by id to decide what to insert, update or delete.
 */
package com.renvebex.folderly.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvebex.folderly.backend.models.FlashCard
import com.renvebex.folderly.backend.models.StudySet
import com.renvebex.folderly.repository.StudySetRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * onSaved runs on the main thread once the rows are written, so a screen leaves only after its
 * save is done.
 */
@HiltViewModel
class StudySetViewModel @Inject constructor(
    private val repository: StudySetRepository
) : ViewModel() {

    fun getStudySetsByCourseId(courseId: String): Flow<List<StudySet>> =
        repository.getStudySetsByCourseId(courseId)

    /**
     * A suspend lookup; it returns null when no set has the id.
     */
    suspend fun getStudySetById(id: String): StudySet? = repository.getStudySetById(id)

    fun getFlashCardsByStudySetId(id: String): Flow<List<FlashCard>> = repository.getFlashCardsByStudySetId(id)

    fun createStudySet(courseId: String, name: String, flashCards: List<FlashCard>, onSaved: () -> Unit) {
        viewModelScope.launch {
            // The new set's studySetId is read from this instance and stamped on every card.
            val studySet = StudySet(courseId = courseId, term = name)
            // The set is written before its cards, and onSaved waits for both.
            repository.insertStudySet(studySet)
            repository.insertFlashCards(flashCards.map { it.copy(studySetId = studySet.studySetId) })
            onSaved()
        }
    }

    // Cards are matched by id: new ones are inserted, kept ones updated, missing ones deleted.
    fun updateStudySet(studySet: StudySet, flashCards: List<FlashCard>, onSaved: () -> Unit) {
        viewModelScope.launch {
            repository.updateStudySet(studySet)
            // One snapshot of the stored cards, taken after the set itself has been updated.
            val stored = repository.getFlashCardsByStudySetId(studySet.studySetId).first()
            val storedIds = stored.map { it.flashCardId }.toSet()
            val keptIds = flashCards.map { it.flashCardId }.toSet()
            // Example: stored {a, b} and edited {b, c}. Card a is deleted, b is updated in place
            // and c is inserted with this set's id.
            repository.deleteFlashCards(stored.filter { it.flashCardId !in keptIds })
            // Kept cards are updated exactly as passed in, including their studySetId.
            flashCards.filter { it.flashCardId in storedIds }.forEach { repository.updateFlashCard(it) }
            repository.insertFlashCards(
                flashCards.filter { it.flashCardId !in storedIds }.map { it.copy(studySetId = studySet.studySetId) }
            )
            // Runs only after the deletes, updates and insert have all finished.
            onSaved()
        }
    }
}
