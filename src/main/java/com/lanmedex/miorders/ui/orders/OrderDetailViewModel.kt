/*
 * Drives the order detail screen: it loads one order by the id in the saved state, shows it with
 * its local print and complete status, and runs printing, customer notification and remote
 * completion. The loaded order in _order is shared state that the print, notify and complete
 * actions read, and each of them returns without doing anything until a load has filled it.
 * displayStatus combines that order with the local status stored under the saved-state id. Outcome
 * messages go into printStatus and notifyResult, and they stay there until the screen calls the
 * matching clear method.
 */
package com.lanmedex.miorders.ui.orders

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanmedex.miorders.data.api.OrderDto
import com.lanmedex.miorders.data.local.LocalOrderStatus
import com.lanmedex.miorders.data.local.OrderStatusRepository
import com.lanmedex.miorders.data.local.effectiveLocalStatus
import com.lanmedex.miorders.data.repository.OrderRepository
import com.lanmedex.miorders.data.settings.ApiConfigHolder
import com.lanmedex.miorders.data.settings.PrinterPreferences
import com.lanmedex.miorders.print.PrinterConfig
import com.lanmedex.miorders.print.WiFiPrintService
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class OrderDetailViewModel @Inject constructor(
    private val orderRepository: OrderRepository,
    private val orderStatusRepository: OrderStatusRepository,
    private val wifiPrintService: WiFiPrintService,
    private val printerPreferences: PrinterPreferences,
    private val configHolder: ApiConfigHolder,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * A missing or non-numeric "orderId" argument becomes 0, for example "abc" gives 0, and the
     * init block treats that as no order to fetch.
     */
    private val orderId: Long = savedStateHandle.get<String>("orderId")?.toLongOrNull() ?: 0L

    private val _order = MutableStateFlow<OrderDto?>(null)
    val order: StateFlow<OrderDto?> = _order.asStateFlow()

    /**
     * Starts as true so the screen shows loading before the init coroutine runs; it ends as false
     * even when no fetch happens.
     */
    private val _loadingDetail = MutableStateFlow(true)
    val loadingDetail: StateFlow<Boolean> = _loadingDetail.asStateFlow()

    /**
     * This is the repository's own loading flag, so it can differ from loadingDetail, which covers
     * only this screen's initial fetch.
     */
    val loading: StateFlow<Boolean> = orderRepository.loading

    private val _printStatus = MutableStateFlow<String?>(null)
    val printStatus: StateFlow<String?> = _printStatus.asStateFlow()

    /**
     * WhileSubscribed(5_000) keeps the upstream collection running for 5 seconds after the last
     * collector leaves.
     */
    val configuredPrinters: StateFlow<List<PrinterConfig>> = printerPreferences.configuredPrinters
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Local print/complete status (for color and label) */
    val localStatus: StateFlow<LocalOrderStatus> = orderStatusRepository.observeStatus(orderId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), LocalOrderStatus.WAITING)

    /**
     * Display status derived from both the order and the local print status.
     */
    val displayStatus: StateFlow<LocalOrderStatus> = combine(
        order,
        localStatus
    ) { order, local -> effectiveLocalStatus(order, local) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), LocalOrderStatus.WAITING)

    init {
        // Fetch full order detail from API
        viewModelScope.launch {
            // An id of 0 or less skips the fetch, so order stays null and every action below does
            // nothing.
            if (orderId > 0) {
                _loadingDetail.value = true
                // Assigning the order makes displayStatus emit again with the new value.
                _order.value = orderRepository.getOrderById(orderId)
            }
            _loadingDetail.value = false
        }
    }

    private val _notifyResult = MutableStateFlow<NotifyResult?>(null)
    val notifyResult: StateFlow<NotifyResult?> = _notifyResult.asStateFlow()

    /** Config colors */
    val pickupColorHex: String? get() = configHolder.pickupColorHex
    /**
     * These getters read configHolder on every access, so later config changes appear on the next
     * read.
     */
    val deliveryColorHex: String? get() = configHolder.deliveryColorHex
    val statusWaitingColorHex: String? get() = configHolder.statusWaitingColorHex
    val statusPrintedColorHex: String? get() = configHolder.statusPrintedColorHex
    val statusCompletedColorHex: String? get() = configHolder.statusCompletedColorHex

    /**
     * Unlike init, this does not change loadingDetail.
     */
    fun loadOrder(id: Long) {
        viewModelScope.launch {
            _order.value = orderRepository.getOrderById(id)
        }
    }

    /** Send to all configured printers in parallel. */
    fun printToAllPrinters() {
        val order = _order.value ?: return
        viewModelScope.launch {
            _printStatus.value = null
            // first() takes a snapshot of the current list from preferences rather than
            // configuredPrinters, whose initial value is emptyList.
            val printers = printerPreferences.configuredPrinters.first()
            if (printers.isEmpty()) {
                _printStatus.value = "Configure printers in Settings"
                return@launch
            }
            // Run all printers in parallel
            withContext(Dispatchers.IO) {
                // Each printer gets its own async job on the IO dispatcher, and awaitAll waits for
                // all of them, so one slow printer delays the final message.
                val results = printers.map { printer ->
                    async {
                        printer to wifiPrintService.printOrder(printer, order)
                    }
                }.awaitAll()

                val successes = results.count { it.second.isSuccess }
                val failures = results.filter { it.second.isFailure }

                // Update local status to "printed" only on success.
                // NEVER overwrite "completed" with "printed".
                if (successes > 0) {
                    // An order that the server already reports as "completed", in any letter case,
                    // is stored locally as COMPLETED after a successful print.
                    val orderCompleted = order.status.equals("completed", ignoreCase = true)
                    // Reads the stored local status once, so that a COMPLETED status is kept and
                    // not replaced by PRINTED.
                    val currentLocal = orderStatusRepository.observeStatus(order.id).first()
                    if (orderCompleted) {
                        orderStatusRepository.setStatus(order.id, LocalOrderStatus.COMPLETED)
                    } else if (currentLocal != LocalOrderStatus.COMPLETED) {
                        orderStatusRepository.setStatus(order.id, LocalOrderStatus.PRINTED)
                    }
                }

                // For example, with 3 printers and 2 successes the message is "Sent to 2; 1
                // failed". With 3 successes it is "Sent to 3 printer(s)".
                _printStatus.value = when {
                    failures.isEmpty() -> "Sent to $successes printer(s)"
                    // Here every print failed, and only the first failure's message is shown.
                    successes == 0 -> "Error: ${failures.first().second.exceptionOrNull()?.message ?: "Print failed"}"
                    else -> "Sent to $successes; ${failures.size} failed"
                }
            }
        }
    }

    fun clearPrintStatus() {
        _printStatus.value = null
    }

    /**
     * Notify the customer that their order is being processed.
     * @see orderRepository.notifyProcessingOrder
     */
    fun notifyProcessingOrder(estimatedMinutes: Int) {
        // Notifying needs a loaded order, because the id comes from it.
        val order = _order.value ?: return
        viewModelScope.launch {
            // Clears any earlier result so the UI can tell when the new outcome arrives.
            _notifyResult.value = null
            val result = orderRepository.notifyProcessingOrder(order.id, estimatedMinutes)
            // A Result is either a success or a failure, so exactly one of the two blocks below
            // sets notifyResult.
            if (result.isSuccess) {
                _notifyResult.value = NotifyResult(
                    success = true,
                    message = "Customer notified — order will be ready in $estimatedMinutes min"
                )
            }
            result.exceptionOrNull()?.let {
                _notifyResult.value = NotifyResult(
                    success = false,
                    message = "Notification failed: ${it.message ?: "Unknown error"}"
                )
            }
        }
    }

    fun clearNotifyResult() {
        _notifyResult.value = null
    }

    /**
     * Mark order as completed remotely.
     * On success, updates the local status to "completed".
     */
    fun markCompleted() {
        // Does nothing until an order has been loaded.
        val order = _order.value ?: return
        viewModelScope.launch {
            val result = orderRepository.markOrderCompleted(order.id)
            if (result.isSuccess) {
                // getOrThrow cannot throw here because isSuccess was checked first.
                val updated = result.getOrThrow()
                // The server's updated order replaces the local copy, so displayStatus follows the
                // new server status.
                _order.value = updated
                // Update local storage to "completed"
                orderStatusRepository.setStatus(order.id, LocalOrderStatus.COMPLETED)
                // The completion outcome uses printStatus, so it replaces any print message that
                // is still shown.
                _printStatus.value = "Order marked as completed"
            }
            result.exceptionOrNull()?.let {
                // Only a failed result reaches this line, and the local status is not changed in
                // that case.
                _printStatus.value = "Failed to complete order: ${it.message ?: "Unknown error"}"
            }
        }
    }
}
