/*
 * Holds one order as read from JSON through Gson, with each property bound by its SerializedName
 * to a snake_case key; amounts and dates stay plain strings, so any parsing of them is left to the
 * code that reads this record.
 */
package com.lanmedex.miorders.data.api

import com.google.gson.annotations.SerializedName

/**
 * Only id and status have non-null types; the null defaults on the later fields let Kotlin code
 * build an order without them.
 */
data class OrderDto(
    @SerializedName("id") val id: Long,
    @SerializedName("number") val number: String?,
    @SerializedName("status") val status: String,
    @SerializedName("date_created") val dateCreated: String?,
    @SerializedName("date_created_gmt") val dateCreatedGmt: String?,
    @SerializedName("date_paid") val datePaid: String? = null, // Fecha de pago
    @SerializedName("date_paid_gmt") val datePaidGmt: String? = null,
    @SerializedName("total") val total: String?,
    @SerializedName("total_tax") val totalTax: String? = null,
    @SerializedName("total_shipping") val totalShipping: String? = null,
    @SerializedName("billing") val billing: BillingDto?,
    @SerializedName("shipping") val shipping: ShippingDto?,
    @SerializedName("shipping_lines") val shippingLines: List<ShippingLineDto>? = null,
    @SerializedName("line_items") val lineItems: List<LineItemDto>? = null,
    @SerializedName("customer_note") val customerNote: String? = null
)
