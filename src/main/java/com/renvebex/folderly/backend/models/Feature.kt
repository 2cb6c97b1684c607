/*
 * Plain data holder, not a Room table; only productId and drawableRes lack defaults.
 */
package com.renvebex.folderly.backend.models

data class Feature(
    val productId: String,
    val name: String = "",
    val description: List<String> = emptyList(),
    val inclusions: List<String> = emptyList(),
    val price: String = "",
    val drawableRes: Int
)
