/*
 * Wraps OrderStatusDao so callers observe local statuses as flows keyed by order id and write them
 * through setStatus, whose writes make those flows emit again.
 */
package com.lanmedex.miorders.data.local

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Device-local display status (Waiting / Printed / Completed). */
@Singleton
class OrderStatusRepository @Inject constructor(private val dao: OrderStatusDao) {

    /**
     * An order with no stored row reads as WAITING.
     */
    fun observeStatus(orderId: Long): Flow<LocalOrderStatus> =
        dao.observe(orderId).map { it?.status ?: LocalOrderStatus.WAITING }

    val allStatuses: Flow<List<OrderStatusEntity>> = dao.observeAll()

    fun allStatusesAsMap(): Flow<Map<Long, LocalOrderStatus>> =
        allStatuses.map { list -> list.associate { it.orderId to it.status } }

    suspend fun setStatus(orderId: Long, status: LocalOrderStatus) {
        // updatedAt takes the current time by default.
        dao.upsert(OrderStatusEntity(orderId, status))
    }
}
