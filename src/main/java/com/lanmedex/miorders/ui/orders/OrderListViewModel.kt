/*
 * Supplies the order list screen, splitting orders into an in-progress tab and an archive tab
 * filtered by one day. The repository's orders and local statuses are combined with the selected
 * tab and archive date into filteredOrders, so a change to any of the four re-runs the filter. An
 * order with no local status counts as WAITING before effectiveLocalStatus picks the status that
 * decides its tab. The colour getters and refresh pass straight through to the config holder and
 * the order repository.
 */
package com.lanmedex.miorders.ui.orders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanmedex.miorders.data.api.OrderDto
import com.lanmedex.miorders.data.local.LocalOrderStatus
import com.lanmedex.miorders.data.local.effectiveLocalStatus
import com.lanmedex.miorders.data.local.OrderStatusRepository
import com.lanmedex.miorders.data.repository.OrderRepository
import com.lanmedex.miorders.data.settings.ApiConfigHolder
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class OrderListViewModel @Inject constructor(
    private val orderRepository: OrderRepository,
    private val orderStatusRepository: OrderStatusRepository,
    private val configHolder: ApiConfigHolder
) : ViewModel() {

    val orders = orderRepository.orders
    val loading = orderRepository.loading
    val error = orderRepository.error
    /**
     * Keyed by order id; the upstream stays active for 5 seconds after the last subscriber leaves,
     * and an empty map is served until the first emission.
     */
    val localStatuses = orderStatusRepository.allStatusesAsMap()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    /**
     * These getters read configHolder on every access and cache nothing, so they return whatever
     * the holder has at that moment.
     */
    val pickupColorHex: String? get() = configHolder.pickupColorHex
    val deliveryColorHex: String? get() = configHolder.deliveryColorHex
    val fulfillmentBadgeColorHex: String? get() = configHolder.fulfillmentBadgeColorHex
    val statusWaitingColorHex: String? get() = configHolder.statusWaitingColorHex
    val statusPrintedColorHex: String? get() = configHolder.statusPrintedColorHex
    val statusCompletedColorHex: String? get() = configHolder.statusCompletedColorHex

    enum class OrderListTab { IN_PROGRESS, ARCHIVE }

    private val _selectedTab = MutableStateFlow(OrderListTab.IN_PROGRESS)
    val selectedTab: StateFlow<OrderListTab> = _selectedTab

    /**
     * Starts as today in the device time zone, taken once when the view model is created.
     */
    private val _archiveFilterDate = MutableStateFlow(LocalDate.now(ZoneId.systemDefault()))
    val archiveFilterDate: StateFlow<LocalDate> = _archiveFilterDate

    /**
     * combine emits only after all four sources have emitted once, so collectors see the empty
     * list until then.
     */
    val filteredOrders: StateFlow<List<OrderDto>> = combine(
        orders,
        localStatuses,
        _selectedTab,
        _archiveFilterDate
    ) { ordersList, statuses, tab, archiveDate ->
        when (tab) {
            OrderListTab.IN_PROGRESS -> ordersList.filter { order ->
                val local = statuses[order.id] ?: LocalOrderStatus.WAITING
                when (effectiveLocalStatus(order, local)) {
                    LocalOrderStatus.WAITING, LocalOrderStatus.PRINTED -> true
                    LocalOrderStatus.COMPLETED -> false
                }
            }
            OrderListTab.ARCHIVE -> ordersList.filter { order ->
                val local = statuses[order.id] ?: LocalOrderStatus.WAITING
                // Archived orders must be both COMPLETED and created on the chosen local day.
                effectiveLocalStatus(order, local) == LocalOrderStatus.COMPLETED &&
                    isOrderOnDate(order, archiveDate)
            }
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList<OrderDto>())

    fun selectTab(tab: OrderListTab) {
        _selectedTab.value = tab
    }

    fun setArchiveFilterDate(date: LocalDate) {
        _archiveFilterDate.value = date
    }

    fun refresh() {
        // Returns at once; the reload runs in viewModelScope and is cancelled if the view model is
        // cleared.
        viewModelScope.launch { orderRepository.refreshOrders() }
    }

    /** Compara a data do pedido (dateCreatedGmt ou dateCreated) com a data do filtro. Pedidos sem data são excluídos quando há filtro por data. */
    private fun isOrderOnDate(order: OrderDto, date: LocalDate): Boolean {
        // The GMT field is preferred when present.
        val dateStr = order.dateCreatedGmt ?: order.dateCreated ?: return false
        return runCatching {
            // A space-separated timestamp gets a "T" and, when it has no "Z" or "+", a trailing
            // "Z" so it parses as UTC.
            val normalized = dateStr.replace(" ", "T").let { if (it.contains("Z") || it.contains("+")) it else "${it}Z" }
            // A parse failure makes runCatching yield false, which drops the order from the
            // archive.
            val instant = Instant.parse(normalized)
            // The instant is shifted to the device zone, so a late-UTC order can fall on the next
            // local day.
            val orderDate = instant.atZone(ZoneId.systemDefault()).toLocalDate()
            orderDate == date
        }.getOrDefault(false)
    }
}
