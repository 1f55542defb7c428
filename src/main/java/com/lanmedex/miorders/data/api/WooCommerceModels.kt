/*
 * Extension functions that read WooCommerce order and line-item DTOs for display: fulfillment
 * type, payment status, contact phone and the addons attached to each item. The short and display
 * labels both depend on isPickupOrder, and the payment label depends on isPaidOrder. Addons can
 * come from three places: the `_mipos_addons` JSON meta array, API-supplied `mipos_groups`, or
 * child line items linked through `_mipos_parent_item_id` meta. buildMiposGroups falls back to
 * extractMiposAddons, and toOrderItemsWithAddons merges meta addons with linked children.
 */
package com.lanmedex.miorders.data.api

fun OrderDto.isPickupOrder(): Boolean =
    shippingLines?.firstOrNull {
        val id = it.methodId?.lowercase()
        val title = it.methodTitle?.lowercase()
        // Both values are lowercased, so the match ignores case; a title such as "Local Pick-Up"
        // matches "pick-up". A null title makes the contains checks false.
        id == "pickup_location" || title?.contains("pickup") == true || title?.contains("pick-up") == true
    } != null

fun OrderDto.fulfillmentShortLabel(): String =
    if (isPickupOrder()) "Pick-up" else "Delivery"

fun OrderDto.fulfillmentDisplayLabel(): String =
    if (isPickupOrder()) "For Pick-up" else "For Delivery"

fun OrderDto.isPaidOrder(): Boolean =
    !datePaid.isNullOrBlank() || !datePaidGmt.isNullOrBlank()

fun OrderDto.paymentStatusLabel(): String =
    if (isPaidOrder()) "Paid" else "Not Paid"

fun OrderDto.customerPhone(): String? =
    billing?.phone?.takeIf { it.isNotBlank() }
        ?: shipping?.phone?.takeIf { it.isNotBlank() }

fun LineItemDto.extractMiposAddons(): List<Addon> {
    val metaList = metaData ?: return emptyList()
    val addonsMeta = metaList.firstOrNull { it.key == "_mipos_addons" } ?: return emptyList()
    val value = addonsMeta.value
    // A missing value or a value that is not a JSON array yields no addons.
    if (value == null || !value.isJsonArray) return emptyList()
    return value.asJsonArray.mapNotNull { element ->
        if (!element.isJsonObject) return@mapNotNull null
        val json = element.asJsonObject
        // addon_id stays null unless it is a JSON number.
        val addonId = json.get("addon_id")?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asLong
        // An entry is dropped unless it has a non-blank name.
        val name = json.get("name")?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
        val price = json.get("price")?.takeIf { it.isJsonPrimitive }?.asString
            ?: json.get("price")?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asNumber?.toString()
        // Quantity defaults to 1 when it is absent or not numeric.
        val qty = json.get("quantity")?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asInt ?: 1
        val total = json.get("total")?.takeIf { it.isJsonPrimitive }?.asString
            ?: json.get("total")?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asNumber?.toString()
        Addon(addonId, name, price, qty, total)
    }
}

/**
 * Uses the API's `mipos_groups` when present. Otherwise falls back to a single
 * uncategorized group built from the raw `_mipos_addons` meta.
 */
fun LineItemDto.buildMiposGroups(): List<MiposGroup> {
    val apiGroups = miposGroups
    if (!apiGroups.isNullOrEmpty()) {
        return apiGroups.map { g ->
            MiposGroup(
                categoryId = g.categoryId,
                categoryLabel = g.categoryLabel,
                parentCategoryId = g.parentCategoryId,
                parentCategoryLabel = g.parentCategoryLabel,
                depth = g.depth,
                addons = g.addons.orEmpty().mapNotNull { a ->
                    val name = a.name?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                    val priceStr = a.price?.toString()
                    val totalStr = a.total?.toString()
                    Addon(
                        addonId = a.addonId,
                        name = name,
                        price = priceStr,
                        quantity = (a.quantity ?: 1.0).toInt().coerceAtLeast(1),
                        total = totalStr
                    )
                }
            )
        }
    }
    val legacy = extractMiposAddons()
    // The fallback wraps the legacy addons in one uncategorized group at depth 0.
    return if (legacy.isEmpty()) emptyList()
    else listOf(
        MiposGroup(
            categoryId = null,
            categoryLabel = null,
            parentCategoryId = null,
            parentCategoryLabel = null,
            depth = 0,
            addons = legacy
        )
    )
}

/**
 * Nests child rows (with _mipos_parent_item_id) under their parent item as addons,
 * so they are not returned as separate items.
 */
fun List<LineItemDto>.toOrderItemsWithAddons(): List<OrderItemWithAddons> {
    if (isEmpty()) return emptyList()
    // Any item that carries the parent key is treated as a child, whatever the key's value.
    val (children, parentsOnly) = partition { item ->
        item.metaData?.any { it.key == "_mipos_parent_item_id" } == true
    }
    // A non-numeric or missing parent id groups the child under -1L. Children whose parent is not
    // among parentsOnly are never looked up, so they are dropped.
    val childrenByParent = children.groupBy { child ->
        child.metaData?.firstOrNull { it.key == "_mipos_parent_item_id" }
            ?.value?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asLong
            ?: -1L
    }
    return parentsOnly.map { item ->
        val addonsFromMeta = item.extractMiposAddons()
        val linkedAddons = childrenByParent[item.id].orEmpty().map { child ->
            Addon(
                addonId = child.metaData?.firstOrNull { it.key == "_mipos_addon_id" }
                    ?.value?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asLong,
                name = child.name ?: "Addon",
                price = child.price,
                quantity = child.quantity,
                total = child.total
            )
        }
        // Meta addons come first, followed by linked children in their original list order.
        OrderItemWithAddons(item = item, addons = addonsFromMeta + linkedAddons)
    }
}

/**
 * Pairs each line item with its addons grouped by assignment category (`mipos_groups`).
 */
fun List<LineItemDto>.toOrderItemsWithGroups(): List<OrderItemWithGroups> {
    if (isEmpty()) return emptyList()
    // Nothing is partitioned here, so child rows remain separate items, each with its own groups.
    return map { item -> OrderItemWithGroups(item = item, groups = item.buildMiposGroups()) }
}
