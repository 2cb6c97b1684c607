package com.renvebex.folderly.backend.models

import java.time.LocalDateTime
import java.util.UUID

/**
 * dateCreated is taken in the system default zone and stores no offset.
 */
data class File(
    val fileId: String = UUID.randomUUID().toString(),
    val courseId: String,
    val filePath: String,
    val dateCreated: LocalDateTime = LocalDateTime.now()
)
