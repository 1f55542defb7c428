/*
 * Gson maps one add-on from JSON. Unlike Addon, its numbers arrive as nullable Doubles, so
 * building an Addon needs conversion.
 */
package com.lanmedex.miorders.data.api

import com.google.gson.annotations.SerializedName

data class MiposAddonDto(
    @SerializedName("addon_id") val addonId: Long?,
    @SerializedName("name") val name: String?,
    @SerializedName("price") val price: Double?,
    @SerializedName("quantity") val quantity: Double?,
    @SerializedName("total") val total: Double?
)
