package com.lanmedex.miorders.data.api

import com.google.gson.annotations.SerializedName

/**
 * MiPOS addon group structure with categories
 */
data class MiposGroupDto(
    @SerializedName("category_id") val categoryId: Long?,
    @SerializedName("category_label") val categoryLabel: String?,
    @SerializedName("parent_category_id") val parentCategoryId: Long?,
    @SerializedName("parent_category_label") val parentCategoryLabel: String?,
    @SerializedName("depth") val depth: Int,
    @SerializedName("addons") val addons: List<MiposAddonDto>?
)
