package com.lanmedex.miorders.data.api

/**
 * Item con sus grupos (formato con categorías)
 */
data class OrderItemWithGroups(
    val item: LineItemDto,
    val groups: List<MiposGroup>
)
