/*
 * Room access to study sets and their flash cards, each list watched as a Flow keyed by its parent
 * id.
 */
package com.renvebex.folderly.backend.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.renvebex.folderly.backend.models.FlashCard
import com.renvebex.folderly.backend.models.StudySet
import kotlinx.coroutines.flow.Flow

/**
 * Also holds the flash-card queries; deleting a study set cascades to its cards.
 */
@Dao
interface StudySetDao {
    @Query("SELECT * FROM study_sets WHERE courseId = :courseId")
    fun getStudySetsByCourseId(courseId: String): Flow<List<StudySet>>

    @Query("SELECT * FROM study_sets WHERE studySetId = :studySetId")
    suspend fun getStudySetById(studySetId: String): StudySet?

    @Insert
    suspend fun insertStudySet(studySet: StudySet)

    @Update
    suspend fun updateStudySet(studySet: StudySet)

    /**
     * The cards go through the cascading foreign key that flash_cards declares on studySetId.
     */
    @Delete
    suspend fun deleteStudySet(studySet: StudySet)

    @Query("SELECT * FROM flash_cards WHERE studySetId = :studySetId")
    fun getFlashCardsByStudySetId(studySetId: String): Flow<List<FlashCard>>

    /**
     * Inserts the whole list in one call; a duplicate flashCardId aborts it with a constraint
     * error.
     */
    @Insert
    suspend fun insertFlashCards(flashCards: List<FlashCard>)

    @Update
    suspend fun updateFlashCard(flashCard: FlashCard)

    @Delete
    suspend fun deleteFlashCards(flashCards: List<FlashCard>)

    /**
     * Clears only study_sets; every flash card then goes through the same cascade.
     */
    @Query("DELETE FROM study_sets")
    suspend fun deleteAll()
}
