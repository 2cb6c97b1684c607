/*
 * Room entity for one flash card: a term with an optional definition and image path, owned by a
 * study set.
 */
package com.renvebex.folderly.backend.models

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(
    tableName = "flash_cards",
    foreignKeys = [
        ForeignKey(
            entity = StudySet::class,
            parentColumns = ["studySetId"],
            childColumns = ["studySetId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index("studySetId")]
)
/**
 * A new card gets a random UUID unless an id is passed; the index and cascading foreign key match
 * flash_cards in Migrations.
 */
data class FlashCard(
    @PrimaryKey
    val flashCardId: String = UUID.randomUUID().toString(),
    val studySetId: String, // FK
    val term: String,
    val definition: String?,
    val imagePath: String?
)
