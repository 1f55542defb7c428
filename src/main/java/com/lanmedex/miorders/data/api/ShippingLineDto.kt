/*
 * Holds one shipping method on an order; total stays text and is not parsed here.
 */
package com.lanmedex.miorders.data.api

import com.google.gson.annotations.SerializedName

data class ShippingLineDto(
    @SerializedName("method_id") val methodId: String?,
    @SerializedName("method_title") val methodTitle: String?,
    @SerializedName("total") val total: String?
)
