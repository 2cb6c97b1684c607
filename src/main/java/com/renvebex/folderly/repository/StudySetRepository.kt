package com.renvebex.folderly.repository

import com.renvebex.folderly.backend.dao.StudySetDao
import com.renvebex.folderly.backend.models.FlashCard
import com.renvebex.folderly.backend.models.StudySet
import kotlinx.coroutines.flow.Flow

class StudySetRepository(private val studySetDao: StudySetDao) {
    fun getStudySetsByCourseId(courseId: String): Flow<List<StudySet>> =
        studySetDao.getStudySetsByCourseId(courseId)

    suspend fun getStudySetById(studySetId: String): StudySet? = studySetDao.getStudySetById(studySetId)

    suspend fun insertStudySet(studySet: StudySet) = studySetDao.insertStudySet(studySet)

    suspend fun updateStudySet(studySet: StudySet) = studySetDao.updateStudySet(studySet)

    suspend fun deleteStudySet(studySet: StudySet) = studySetDao.deleteStudySet(studySet)

    fun getFlashCardsByStudySetId(studySetId: String): Flow<List<FlashCard>> =
        studySetDao.getFlashCardsByStudySetId(studySetId)

    suspend fun insertFlashCards(flashCards: List<FlashCard>) = studySetDao.insertFlashCards(flashCards)

    suspend fun updateFlashCard(flashCard: FlashCard) = studySetDao.updateFlashCard(flashCard)

    suspend fun deleteFlashCards(flashCards: List<FlashCard>) = studySetDao.deleteFlashCards(flashCards)
}
