package com.lanmedex.miorders.data.local

import com.lanmedex.miorders.data.api.OrderDto

/** Order statuses tracked on this device. */
enum class LocalOrderStatus { WAITING, PRINTED, COMPLETED }

fun LocalOrderStatus.displayName(): String = when (this) {
    LocalOrderStatus.WAITING -> "Waiting"
    LocalOrderStatus.PRINTED -> "Printed"
    LocalOrderStatus.COMPLETED -> "Completed"
}

/**
 * Maps the backend order status (e.g. "completed") to the local display
 * status. If the server already reports `completed`, we always show
 * Completed regardless of what was stored locally.
 */
fun effectiveLocalStatus(order: OrderDto?, stored: LocalOrderStatus): LocalOrderStatus {
    // A null order or null status compares false, keeping the stored value; the match ignores
    // case.
    return if (order?.status.equals("completed", ignoreCase = true)) {
        LocalOrderStatus.COMPLETED
    } else {
        stored
    }
}
