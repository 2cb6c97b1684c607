/*
 * Holds three Int style values, with equality and copy by value.
 */
package com.renvebex.folderly.widgets.id

data class UiStyle(
    val textColor: Int,
    val barcodeRes: Int,
    val divider: Int
)
