package com.renvebex.folderly.widgets.id

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The card's birthday text, e.g. "Mar 4, 2004".
 */
fun Date.toFormattedString(): String = SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(this)
