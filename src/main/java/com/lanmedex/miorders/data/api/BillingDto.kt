/*
 * Gson fills these fields from the snake_case keys named in @SerializedName. Every field is
 * nullable, so an absent key leaves null; the order list joins firstName and lastName and shows
 * Guest when both are blank.
 */
package com.lanmedex.miorders.data.api

import com.google.gson.annotations.SerializedName

data class BillingDto(
    @SerializedName("first_name") val firstName: String?,
    @SerializedName("last_name") val lastName: String?,
    @SerializedName("company") val company: String?,
    @SerializedName("address_1") val address1: String?,
    @SerializedName("address_2") val address2: String?,
    @SerializedName("city") val city: String?,
    @SerializedName("state") val state: String?,
    @SerializedName("postcode") val postcode: String?,
    @SerializedName("country") val country: String?,
    @SerializedName("email") val email: String?,
    @SerializedName("phone") val phone: String?
)
