package com.lanmedex.miorders.data.api

/**
 * Addon group with category hierarchy information
 */
data class MiposGroup(
    val categoryId: Long?,
    val categoryLabel: String?,
    val parentCategoryId: Long?,
    val parentCategoryLabel: String?,
    val depth: Int,
    val addons: List<Addon>
)
