/*
 * Gson maps one line-item meta entry. Value and display_value stay raw JsonElement, so any JSON
 * type fits them.
 */
package com.lanmedex.miorders.data.api

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

data class MetaDataDto(
    @SerializedName("id") val id: Long,
    @SerializedName("key") val key: String?,
    @SerializedName("value") val value: JsonElement?,
    @SerializedName("display_key") val displayKey: String?,
    @SerializedName("display_value") val displayValue: JsonElement?
)
