package com.lanmedex.miorders.data.api

/**
 * Item con sus addons
 */
data class OrderItemWithAddons(
    val item: LineItemDto,
    val addons: List<Addon>
)
