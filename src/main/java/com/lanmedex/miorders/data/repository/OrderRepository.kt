/*
 * Holds the store's order list, a loading flag and the last error message as state flows, and
 * fills them by calling the injected API with a base URL read from the config holder on every
 * call. refreshOrders replaces the whole list with a filtered first page, and markOrderCompleted
 * swaps the updated order into that list by id. getOrderById and notifyProcessingOrder leave the
 * list alone. Each operation first checks for a blank base URL, and each failure path rethrows
 * cancellation.
 */
package com.lanmedex.miorders.data.repository

import android.util.Base64
import com.lanmedex.miorders.data.api.OrderDto
import com.lanmedex.miorders.data.api.WooCommerceApi
import com.lanmedex.miorders.data.settings.ApiConfigHolder
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * As a singleton within the injection scope, every screen that injects this repository observes
 * the same three flows.
 */
@Singleton
class OrderRepository @Inject constructor(
    private val api: WooCommerceApi,
    private val configHolder: ApiConfigHolder
) {
    /**
     * Starts empty and holds only orders that passed the status filter in refreshOrders, plus any
     * replacements made by markOrderCompleted.
     */
    private val _orders = MutableStateFlow<List<OrderDto>>(emptyList())
    val orders: StateFlow<List<OrderDto>> = _orders.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    /**
     * Null means no error. Only refreshOrders clears it, so an older message stays after a later
     * mark or notify call succeeds.
     */
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private fun ordersUrl() = "${ensureSlash(configHolder.baseUrl)}wp-json/wc/v3/orders"
    /**
     * The id is appended as a path segment, so id 42 ends in orders/42.
     */
    private fun orderUrl(id: Long) = "${ensureSlash(configHolder.baseUrl)}wp-json/wc/v3/orders/$id"

    suspend fun refreshOrders() {
        // This early return leaves loading untouched and keeps the previously loaded list.
        if (configHolder.baseUrl.isBlank()) {
            _error.value = "Configure store URL in Settings"
            return
        }
        _loading.value = true
        _error.value = null
        try {
            // Only the first page of 50 is requested, so orders beyond that never reach the list.
            val response = api.getOrders(
                url = ordersUrl(),
                perPage = 50,
                page = 1
            )
            if (response.isSuccessful) {
                // A successful response with no body is treated as an empty list, which clears the
                // shown orders.
                val list = response.body() ?: emptyList()
                // Mostrar solo pedidos en processing o completed
                _orders.value = list.filter { order ->
                    order.status.equals("processing", ignoreCase = true) ||
                        order.status.equals("completed", ignoreCase = true)
                }.filterNot { order ->
                    order.status.equals("draft", ignoreCase = true) ||
                        order.status.equals("auto-draft", ignoreCase = true) ||
                        order.status.equals("checkout-draft", ignoreCase = true) ||
                        order.status.equals("cancelled", ignoreCase = true) ||
                        order.status.equals("failed", ignoreCase = true)
                }
            } else {
                // On an HTTP failure the old list is kept and only the error message changes.
                _error.value = "HTTP ${response.code()}: ${response.message()}"
            }
        } catch (e: CancellationException) {
            // A cancelled caller, such as a closed screen, is no error: loading ends and it stops.
            _loading.value = false
            throw e
        } catch (e: Throwable) {
            val raw = e.message
            val msg = when {
                // A parser message that mentions JsonReader.setLenient means the body was not
                // valid JSON, so it is swapped for advice about the settings.
                raw != null && raw.contains("JsonReader.setLenient", ignoreCase = true) ->
                    "The store returned invalid data. Please check that the Store URL and WooCommerce API keys in Settings are correct, and that the WooCommerce REST API is reachable."
                else -> raw ?: "Network error"
            }
            _error.value = msg
        }
        // Reached on success and failure alike because the last catch takes every other Throwable.
        _loading.value = false
    }

    /**
     * Touches neither loading nor error, so callers must handle the null result themselves.
     */
    suspend fun getOrderById(orderId: Long): OrderDto? {
        if (configHolder.baseUrl.isBlank()) return null
        return try {
            val response = api.getOrder(orderUrl(orderId))
            if (response.isSuccessful) {
                // A successful response with no body also yields null.
                val order = response.body() ?: return null
                // Only processing or completed orders are returned, matching the list filter.
                // Every other status, a failed request or an exception other than a cancellation
                // all yield null, so callers cannot tell them apart.
                if (order.status.equals("processing", ignoreCase = true) ||
                    order.status.equals("completed", ignoreCase = true)
                ) if (order.status.equals("draft", true) || order.status.equals("auto-draft", true) ||
                    order.status.equals("checkout-draft", true) || order.status.equals("cancelled", true) ||
                    order.status.equals("failed", true)) null else order else null
            } else {
                null
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * On success the matching order in the list is replaced in place. If no order in the list has
     * that id, the list is unchanged.
     */
    suspend fun markOrderCompleted(orderId: Long): Result<OrderDto> {
        return if (configHolder.baseUrl.isBlank()) {
            val failure = IllegalStateException("Configure store URL in Settings")
            _error.value = failure.message
            Result.failure(failure)
        } else {
            // runCatching also catches CancellationException, which is why onFailure below
            // rethrows it before the error is recorded.
            runCatching {
                val response = api.updateOrder(
                    url = orderUrl(orderId),
                    updates = mapOf("status" to "completed")
                )
                if (!response.isSuccessful) {
                    throw IllegalStateException("HTTP ${response.code()}: ${response.message()}")
                }
                // The updated order returned by the store becomes the Result value, and onSuccess
                // uses it to replace the list entry.
                response.body() ?: throw IllegalStateException("Empty response from WooCommerce")
            }.onSuccess { updated ->
                _orders.value = _orders.value.map { if (it.id == updated.id) updated else it }
            }.onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                _error.value = throwable.message ?: "Failed to update order status"
            }
        }
    }

    /** Notifica a la tienda que el pedido está en proceso. Lee consumer_key/consumer_secret de configHolder. */
    suspend fun notifyProcessingOrder(orderId: Long, estimatedMinutes: Int): Result<Unit> {
        if (configHolder.baseUrl.isBlank()) {
            val failure = IllegalStateException("Configure store URL in Settings")
            _error.value = failure.message
            return Result.failure(failure)
        }
        // Both query values are numbers, so they go into the URL without encoding. The path sits
        // directly under the base URL rather than under wp-json.
        val url = "${ensureSlash(configHolder.baseUrl)}notify/processingOrder?id=$orderId&estimated_time=$estimatedMinutes"
        val key = configHolder.consumerKey
        val secret = configHolder.consumerSecret
        val credentials = "$key:$secret"
        // The same key and secret are sent twice, as a Basic authorization header and in the
        // request body. NO_WRAP keeps the encoded token free of line breaks so it stays a single
        // header value.
        val token = Base64.encodeToString(credentials.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        return runCatching {
            val response = api.notifyProcessingOrder(
                url = url,
                authorization = "Basic $token",
                credentials = mapOf(
                    "consumer_key" to key,
                    "consumer_secret" to secret
                )
            )
            if (!response.isSuccessful) {
                throw IllegalStateException("HTTP ${response.code()}: ${response.message()}")
            }
            Unit
        }.onFailure { throwable ->
            if (throwable is CancellationException) throw throwable
            _error.value = throwable.message ?: "Failed to send processing notification"
        }
    }

    /**
     * A push about a new order triggers a full refresh instead of fetching only that order.
     */
    suspend fun onNewOrderPush() {
        refreshOrders()
    }

    /**
     * Adds a trailing slash only when missing, so "store" becomes "store/" and "store/" is
     * unchanged, which keeps the appended paths from gaining a double slash.
     */
    private fun ensureSlash(url: String) =
        if (url.endsWith("/")) url else "$url/"
}
