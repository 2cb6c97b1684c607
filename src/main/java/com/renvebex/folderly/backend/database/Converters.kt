/*
 * Room type converters in pairs, each mapping a field type to a column value and back, with null
 * passed straight through both ways.
 */
package com.renvebex.folderly.backend.database

import androidx.room.TypeConverter
import java.time.LocalDateTime
import java.time.LocalTime
import java.util.Date

/**
 * Dates and times are stored as ISO text, Date as epoch milliseconds and a set of day names as one
 * comma-separated string.
 */
class Converters {
    @TypeConverter
    fun fromLocalDateTime(value: LocalDateTime?): String? = value?.toString()

    /**
     * LocalDateTime.parse throws on text that is not ISO-8601.
     */
    @TypeConverter
    fun toLocalDateTime(value: String?): LocalDateTime? = value?.let { LocalDateTime.parse(it) }

    @TypeConverter
    fun fromLocalTime(value: LocalTime?): String? = value?.toString()

    @TypeConverter
    fun toLocalTime(value: String?): LocalTime? = value?.let { LocalTime.parse(it) }

    @TypeConverter
    fun fromDate(value: Date?): Long? = value?.time

    @TypeConverter
    fun toDate(value: Long?): Date? = value?.let { Date(it) }

    @TypeConverter
    fun fromStringSet(value: Set<String>?): String? = value?.joinToString(",")

    /**
     * An empty set is written as an empty string, and splitting that would give one blank element,
     * so it is mapped back to emptySet; "Mon,Wed" becomes {Mon, Wed}.
     */
    @TypeConverter
    fun toStringSet(value: String?): Set<String>? =
        value?.let { if (it.isEmpty()) emptySet() else it.split(",").toSet() }
}
