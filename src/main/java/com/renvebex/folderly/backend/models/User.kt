/*
 * Room entity for the user profile; birthDate is stored as epoch milliseconds through Converters.
 */
package com.renvebex.folderly.backend.models

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

@Entity(tableName = "users")
data class User(
    @PrimaryKey
    val userId: String,
    val name: String,
    val email: String,
    val schoolYear: String,
    val schoolName: String,
    val birthDate: Date,
    val profileImagePath: String,
    val logoImagePath: String,
    val selectedColor: Int
)
