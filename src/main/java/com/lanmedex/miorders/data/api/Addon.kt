/*
 * Plain add-on model with a nullable id, and money amounts kept as text.
 */
package com.lanmedex.miorders.data.api

data class Addon(
    val addonId: Long?,
    val name: String,
    val price: String?,
    val quantity: Int,
    val total: String?
)
