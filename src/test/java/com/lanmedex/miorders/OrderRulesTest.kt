/*
 * Tests the rules below the UI: which store statuses the repository keeps, and how failures and
 * cancellations reach its error and loading state. It also covers how addons are read from line
 * item meta data and nested, how pickup is detected, and which orders each list tab shows. Orders
 * and line items are built from JSON with Gson, so the cases mirror the store's payloads.
 * FakeStore implements WooCommerceApi with one replaceable answer, so a single repository can see
 * a success, an HTTP error and a parse failure in turn.
 */
package com.lanmedex.miorders

import android.os.Looper
import com.google.gson.Gson
import com.lanmedex.miorders.data.api.LineItemDto
import com.lanmedex.miorders.data.api.OrderDto
import com.lanmedex.miorders.data.api.WooCommerceApi
import com.lanmedex.miorders.data.api.extractMiposAddons
import com.lanmedex.miorders.data.api.isPickupOrder
import com.lanmedex.miorders.data.api.toOrderItemsWithAddons
import com.lanmedex.miorders.data.api.toOrderItemsWithGroups
import com.lanmedex.miorders.data.local.LocalOrderStatus
import com.lanmedex.miorders.data.local.OrderStatusDao
import com.lanmedex.miorders.data.local.OrderStatusEntity
import com.lanmedex.miorders.data.local.OrderStatusRepository
import com.lanmedex.miorders.data.repository.OrderRepository
import com.lanmedex.miorders.data.settings.ApiConfigHolder
import com.lanmedex.miorders.ui.orders.OrderListViewModel
import com.lanmedex.miorders.ui.orders.OrderListViewModel.OrderListTab
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Response

/** The rules the order jobs rest on: status filtering, addons, nesting, pickup and archive dates. */
@RunWith(RobolectricTestRunner::class)
class OrderRulesTest {
    private val gson = Gson()
    private fun order(json: String): OrderDto = gson.fromJson(json, OrderDto::class.java)
    private fun item(json: String): LineItemDto = gson.fromJson(json, LineItemDto::class.java)

    /** A store answering every call with the given answer. */
    private class FakeStore(var answer: suspend () -> Response<List<OrderDto>>) : WooCommerceApi {
        override suspend fun getOrders(url: String, perPage: Int, page: Int) = answer()
        override suspend fun getOrder(url: String): Response<OrderDto> = Response.success(answer().body()!!.first { url.endsWith("/${it.id}") })
        override suspend fun updateOrder(url: String, updates: Map<String, String>): Response<OrderDto> = Response.success(answer().body()!!.first())
        override suspend fun notifyProcessingOrder(url: String, authorization: String, credentials: Map<String, String>): Response<Unit> = error("unused")
    }

    /**
     * A base URL is set so the repository has a configured store, and FakeStore ignores the URLs
     * it receives.
     */
    private fun repository(store: FakeStore) = OrderRepository(store, ApiConfigHolder().apply { baseUrl = "http://store" })

    @Test
    fun onlyProcessingAndCompletedOrdersAreKeptAndFailuresBecomeErrors() = runBlocking {
        // This gives six orders with ids 1 to 6 in this order. Only processing (1) and Completed
        // (2) survive the refresh, so the status match ignores case.
        val orders = listOf("processing", "Completed", "cancelled", "on-hold", "pending", "failed")
            .mapIndexed { i, status -> order("""{"id":${i + 1},"status":"$status"}""") }
        val store = FakeStore { Response.success(orders) }
        val repo = repository(store)
        repo.refreshOrders()
        assertEquals(listOf(1L, 2L), repo.orders.value.map { it.id })
        // On-hold order 4 is not kept and comes back null.
        assertEquals(2L, repo.getOrderById(2)?.id)
        assertNull(repo.getOrderById(4))

        // An HTTP 500 with an empty body becomes an error starting with HTTP 500, and loading is
        // cleared afterwards.
        store.answer = { Response.error(500, "".toResponseBody()) }
        repo.refreshOrders()
        assertTrue(repo.error.value!!.startsWith("HTTP 500"))
        assertFalse(repo.loading.value)
        // A malformed-JSON exception is reported as an invalid data message, and the orders from
        // the last good refresh are kept.
        store.answer = { throw IllegalStateException("Use JsonReader.setLenient(true) to accept malformed JSON") }
        repo.refreshOrders()
        assertTrue(repo.error.value!!.startsWith("The store returned invalid data."))
        assertEquals(listOf(1L, 2L), repo.orders.value.map { it.id })
    }

    @Test
    fun aCallCancelledInFlightStopsWithoutAnError() = runBlocking {
        // awaitCancellation never returns, so every store call stays suspended until its job is
        // cancelled.
        val repo = repository(FakeStore { awaitCancellation() })
        for (call in listOf<suspend () -> Unit>({ repo.refreshOrders() }, { repo.markOrderCompleted(1) })) {
            val screen = launch { call() }
            // In this single-threaded runBlocking, yield lets the launched call start and suspend
            // inside the store before it is cancelled.
            yield()
            screen.cancelAndJoin()
        }
        // Cancelling both a refresh and a completion leaves no error and clears loading.
        assertNull(repo.error.value)
        assertFalse(repo.loading.value)
    }

    @Test
    fun legacyAddonsAreReadFromTheFirstMetaEntryOnly() {
        // Only the first _mipos_addons entry is read, so Ignored from the second entry never shows
        // up.
        val addons = item("""{"id":1,"name":"Pizza","product_id":5,"quantity":1,"meta_data":[
            {"id":1,"key":"_mipos_addons","value":[
              {"addon_id":7,"name":"Cheese","price":"2.00","quantity":3,"total":"6.00"},
              {"addon_id":"x","name":"Olives","price":1.5,"quantity":2.7},
              {"name":"  "}, "not an object", {"name":"Basil","quantity":"two"}]},
            {"id":2,"key":"_mipos_addons","value":[{"name":"Ignored"}]}]}""").extractMiposAddons()
        // The blank name and the non-object entry are skipped, while Basil is kept despite its bad
        // quantity.
        assertEquals(listOf("Cheese", "Olives", "Basil"), addons.map { it.name })
        // addon_id is kept only when it is numeric: 7 stays, while the text x and an absent id
        // give null.
        assertEquals(listOf(7L, null, null), addons.map { it.addonId })
        // Quantity 3 stays, 2.7 truncates to 2, and the text two falls back to 1.
        assertEquals(listOf(3, 2, 1), addons.map { it.quantity })
        // Price keeps the string 2.00 as written, turns the number 1.5 into the text 1.5, and is
        // null when absent.
        assertEquals(listOf("2.00", "1.5", null), addons.map { it.price })
        // A meta value that is a JSON string rather than an array gives no addons.
        assertTrue(item("""{"id":1,"product_id":5,"quantity":1,"meta_data":[{"id":1,"key":"_mipos_addons","value":"{}"}]}""").extractMiposAddons().isEmpty())
    }

    @Test
    fun childRowsNestUnderTheirParentAfterItsMetaAddons() {
        // Item 22 names 21 as its parent, 23 names a parent 99 that does not exist, 24 names 21 as
        // text, and 25 has an empty mipos_groups.
        val items = listOf(
            item("""{"id":21,"name":"Pizza","product_id":1,"quantity":1,"meta_data":[{"id":1,"key":"_mipos_addons","value":[{"name":"Cheese"}]}]}"""),
            item("""{"id":22,"name":"Garlic bread","product_id":2,"quantity":1,"total":"4.00","meta_data":[{"id":2,"key":"_mipos_parent_item_id","value":21},{"id":3,"key":"_mipos_addon_id","value":93}]}"""),
            item("""{"id":23,"name":"Orphan","product_id":3,"quantity":1,"meta_data":[{"id":4,"key":"_mipos_parent_item_id","value":99}]}"""),
            item("""{"id":24,"name":"Text parent","product_id":4,"quantity":1,"meta_data":[{"id":5,"key":"_mipos_parent_item_id","value":"21"}]}"""),
            item("""{"id":25,"name":"Lemonade","product_id":5,"quantity":1,"mipos_groups":[]}""")
        )
        val nested = items.toOrderItemsWithAddons()
        // Only 21 and 25 stay at top level. 23 and 24 appear nowhere: they are neither rows nor
        // addons of 21.
        assertEquals(listOf(21L, 25L), nested.map { it.item.id })
        // The child row follows 21's meta addon Cheese, takes its addon id 93 from _mipos_addon_id
        // and keeps its row total of 4.00.
        assertEquals(listOf("Cheese", "Garlic bread"), nested[0].addons.map { it.name })
        assertEquals(93L, nested[0].addons[1].addonId)
        assertEquals("4.00", nested[0].addons[1].total)
        // grouped items keep every row; an empty mipos_groups falls back to the legacy meta
        val grouped = items.toOrderItemsWithGroups()
        // Row 21's single group holds only its meta addon. Row 25 has no meta data, so falling
        // back to it gives no groups.
        assertEquals(5, grouped.size)
        assertEquals(listOf("Cheese"), grouped[0].groups.single().addons.map { it.name })
        assertTrue(grouped[4].groups.isEmpty())
    }

    @Test
    fun pickupIsTheMethodIdOrAPickupTitleAndNoShippingLineIsDelivery() {
        // Builds a processing order whose shipping_lines are the given JSON.
        fun pickup(lines: String) = order("""{"id":1,"status":"processing","shipping_lines":$lines}""").isPickupOrder()
        // A method id of PICKUP_LOCATION or local_pickup means pickup whatever the title. A title
        // containing Pick-up also counts, even with another id.
        assertTrue(pickup("""[{"method_id":"PICKUP_LOCATION","method_title":"Counter"}]"""))
        assertTrue(pickup("""[{"method_id":"local_pickup","method_title":"Local Pickup"}]"""))
        assertTrue(pickup("""[{"method_id":"x","method_title":"Pick-up at the door"}]"""))
        // A flat_rate line titled Delivery, an empty list, or no shipping_lines at all are all
        // treated as delivery.
        assertFalse(pickup("""[{"method_id":"flat_rate","method_title":"Delivery"}]"""))
        assertFalse(pickup("[]"))
        assertFalse(order("""{"id":1,"status":"processing"}""").isPickupOrder())
    }

    @Test
    fun archiveKeepsCompletedOrdersOfTheChosenLocalDay() {
        // The day is taken in the system zone, so the expected archive day matches the local day
        // the view model uses wherever the test runs.
        val day = Instant.parse("2026-06-01T12:00:00Z").atZone(ZoneId.systemDefault()).toLocalDate()
        // Orders 1 and 2 are completed on that day, given as a GMT time with a space and as an ISO
        // time. Order 3 has no date, 4 is two days later, and 5 and 6 are processing on that day.
        val orders = listOf(
            order("""{"id":1,"status":"completed","date_created_gmt":"2026-06-01 12:00:00"}"""),
            order("""{"id":2,"status":"completed","date_created":"2026-06-01T12:00:00"}"""),
            order("""{"id":3,"status":"completed"}"""),
            order("""{"id":4,"status":"completed","date_created_gmt":"2026-06-03T12:00:00"}"""),
            order("""{"id":5,"status":"processing","date_created_gmt":"2026-06-01T12:00:00"}"""),
            order("""{"id":6,"status":"processing","date_created_gmt":"2026-06-01T12:00:00"}""")
        )
        val repo = repository(FakeStore { Response.success(orders) })
        // Local statuses mark 6 as COMPLETED and 5 as PRINTED.
        val stored = MutableStateFlow(listOf(OrderStatusEntity(6, LocalOrderStatus.COMPLETED), OrderStatusEntity(5, LocalOrderStatus.PRINTED)))
        // The DAO reads from the in-memory list, and writing is never expected here.
        val dao = object : OrderStatusDao {
            override fun observe(orderId: Long) = stored.map { list -> list.firstOrNull { it.orderId == orderId } }
            override fun observeAll() = stored
            override suspend fun upsert(entity: OrderStatusEntity) = error("unused")
        }
        val vm = OrderListViewModel(repo, OrderStatusRepository(dao), ApiConfigHolder())
        // filteredOrders is collected on the main scope so its value updates, and the main looper
        // is idled after each change to run that work.
        val collector = MainScope().launch { vm.filteredOrders.collect {} }
        runBlocking { repo.refreshOrders() }
        shadowOf(Looper.getMainLooper()).idle()
        // In progress shows only 5, because 6 counts as completed through its local status and 1
        // to 4 are completed in the store.
        assertEquals(listOf(5L), vm.filteredOrders.value.map { it.id })
        vm.selectTab(OrderListTab.ARCHIVE)
        vm.setArchiveFilterDate(day)
        shadowOf(Looper.getMainLooper()).idle()
        // The archive for the chosen day keeps 1 and 2 by their dates and 6 by its local status.
        // Order 3 has no date, and 4 falls on another day.
        assertEquals(listOf(1L, 2L, 6L), vm.filteredOrders.value.map { it.id })
        // Cancelling the collector stops the main-scope collection from outliving the test.
        collector.cancel()
    }
}
