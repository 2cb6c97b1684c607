package com.renvebex.folderly.functions

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

// For example, 2025-03-05T14:30 gives "Mar 5, 02:30 PM".
fun formatDateTime(time: LocalDateTime): String =
    time.format(DateTimeFormatter.ofPattern("MMM d, hh:mm a"))
