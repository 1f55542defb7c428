/*
 * Gson maps one order line item from JSON into this type. Price and total stay strings, and
 * meta_data and mipos_groups are null when absent.
 */
package com.lanmedex.miorders.data.api

import com.google.gson.annotations.SerializedName

data class LineItemDto(
    @SerializedName("id") val id: Long,
    @SerializedName("name") val name: String?,
    @SerializedName("product_id") val productId: Long,
    @SerializedName("quantity") val quantity: Int,
    @SerializedName("price") val price: String?,
    @SerializedName("total") val total: String?,
    @SerializedName("meta_data") val metaData: List<MetaDataDto>? = null,
    @SerializedName("mipos_groups") val miposGroups: List<MiposGroupDto>? = null
)
