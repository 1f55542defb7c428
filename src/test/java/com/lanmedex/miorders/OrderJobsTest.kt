/*
 * Runs the main order jobs end to end through the UI against a local store server started for each
 * test. The jobs are saving store credentials, listing orders by tab and day, showing an order's
 * detail, completing a printed order and notifying a customer. Helpers such as showOrders and
 * openOrder prepare the store and navigate to the screen. The tests then check the visible text
 * and the store's own record of orders and notifications. In the notify test, OkHttp's logger is
 * tapped to check what the request log contains.
 */
package com.lanmedex.miorders

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.lanmedex.miorders.data.settings.PrinterPreferences
import com.lanmedex.miorders.print.PrinterConnectionType
import java.nio.file.Files
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.NetworkPrinterStub

/** PROJECT.md jobs 2, 3, 5, 6 and 7 through the app, against the store replacement. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h1280dp")
class OrderJobsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val store = startStore()

    @After
    fun stopStore() = store.stop()

    @Test
    fun storeSettingsFillTheListAndAWrongSecretShowsTheStoreError() {
        rule.onNodeWithContentDescription("Settings").performClick()
        rule.waitForText("#FFCC80") // the stored settings have been loaded into the form
        rule.onNodeWithText("Store base URL").performTextInput("http://127.0.0.1:${store.port()}")
        rule.onNodeWithText("Consumer Key").performTextInput(KEY)
        // With the secret still empty, Save stays disabled.
        rule.onNodeWithText("Save").assertIsNotEnabled()
        rule.activityRule.scenario.recreate() // unsaved edits outlive the recreated activity
        rule.waitForText("#FFCC80")
        Thread.sleep(300) // time for a reload of the stored settings to come back
        // The key typed before the recreation is still in its field, so the reload of stored
        // settings did not overwrite the unsaved edit.
        rule.onNodeWithText(KEY).assertExists()
        rule.onNodeWithText("Consumer Secret").performTextInput(SECRET)
        rule.onNodeWithText("Save").performClick()
        rule.waitForText("API saved")
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithContentDescription("Refresh").performClick()
        // The In progress tab holds #102 and #101, while #103 shows only under Archive, and #104
        // appears in neither view checked here.
        rule.waitForText("#102")
        rule.onNodeWithText("#101").assertExists()
        rule.onNodeWithText("Archive").performClick()
        rule.waitForText("#103")
        rule.onNodeWithText("#104").assertDoesNotExist()

        // The same store with a wrong secret answers 401, and the list shows it as an HTTP status
        // line with its message.
        useStore(store, secret = "wrong")
        rule.onNodeWithContentDescription("Refresh").performClick()
        rule.waitForText("HTTP 401: Unauthorized")
    }

    @Test
    fun tabsSplitInProgressFromTheArchiveOfTheChosenDay() {
        rule.showOrders(store)
        rule.onNodeWithText("#102").assertExists()
        rule.onNodeWithText("#103").assertDoesNotExist()
        rule.onNodeWithText("Archive").performClick()
        rule.waitForText("#103")
        rule.onNodeWithText("#101").assertDoesNotExist()
        rule.onNodeWithText("#105").assertDoesNotExist()
        // Stepping the archive back one day swaps #103 for #105, so the archive shows only the
        // chosen day.
        rule.onNodeWithContentDescription("Previous day").performClick()
        rule.waitForText("#105")
        rule.onNodeWithText("#103").assertDoesNotExist()
    }

    @Test
    fun detailShowsTheOrderAndAnUnknownIdIsNotFound() {
        rule.showOrders(store)
        store.order(102).addProperty("id", 999) // the store no longer knows order 102
        rule.onNodeWithText("#102").performClick()
        rule.waitForText("Order not found")
        // With no order loaded, the detail title falls back to a dash.
        rule.onNodeWithText("Order #—").assertExists()
        rule.onNodeWithContentDescription("Back").performClick()

        rule.onNodeWithText("#101").performClick()
        rule.waitForText("No onions please")
        // The texts cover status, payment, prices, the pickup label, customer details, line items,
        // and grouped addons with their quantities and totals.
        for (text in listOf("WAITING", "PAID", "$2.50", "27.50", "FOR PICK-UP", "Ana Silva", "0400 111 222",
            "1 x Classic Burger", "Sauces", "+ Aioli $1.00", "Extras", "+ Bacon (×2) $5.00", "2 x Chips")) {
            assertTrue(text, rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty())
        }
        // This pickup order shows no delivery fee row.
        rule.onNodeWithText("Delivery Fee").assertDoesNotExist()
    }

    @Test
    fun completingAPrintedOrderCompletesItInTheStoreAndArchivesIt() {
        val printer = NetworkPrinterStub.start(0, Files.createTempDirectory("jobs"))
        val app = ApplicationProvider.getApplicationContext<MiOrdersApplication>()
        runBlocking { PrinterPreferences(app).setPrinter1(PrinterConnectionType.WIFI, "127.0.0.1", printer.port(), "Kitchen", null) }
        rule.showOrders(store)
        rule.onNodeWithText("#102").performClick()
        rule.waitForText("Margherita")
        // Complete is disabled until the order has been printed.
        rule.onNodeWithText("Complete").assertIsNotEnabled()
        rule.onNodeWithText("Print").performClick()
        rule.waitForText("Re-print")
        rule.onNodeWithText("Complete").performClick()
        rule.onNodeWithText("Order has been packed and ready?").assertExists()
        // More than one node can carry the text Complete Order, and requiring a click action picks
        // the confirming button.
        rule.onNode(hasText("Complete Order") and hasClickAction()).performClick()
        rule.waitForText("COMPLETED")
        // The store's own record now holds the lowercase status completed.
        assertEquals("completed", store.order(102).get("status").asString)
        rule.onNodeWithContentDescription("Back").performClick()
        // The completed order leaves the In progress list and appears under Archive.
        rule.onNodeWithText("#102").assertDoesNotExist()
        rule.onNodeWithText("Archive").performClick()
        rule.waitForText("#102")
        printer.stop()
    }

    @Test
    fun notifyingTheCustomerReachesTheStoreAndAFailureIsShown() {
        // A concurrent queue is used because log records can arrive from OkHttp's network threads.
        val log = ConcurrentLinkedQueue<String>()
        val okHttpLog = object : Handler() {
            override fun publish(record: LogRecord) { log += record.message }
            override fun flush() {}
            override fun close() {}
        }
        // The handler is attached to the logger named after OkHttpClient, and it is removed once
        // the checks are done so it does not keep collecting.
        Logger.getLogger(OkHttpClient::class.java.name).addHandler(okHttpLog)
        rule.showOrders(store)
        rule.onNodeWithText("#101").performClick()
        rule.waitForText("No onions please")
        rule.onNodeWithText("Notify Customer").performClick()
        rule.onNodeWithText("20").performClick()
        rule.waitForText("Customer notified — order will be ready in 20 min")
        // Exactly one notification reached the store, carrying order 101 and the 20 minutes
        // chosen.
        assertArrayEquals(longArrayOf(101, 20), store.notifications.single())
        assertTrue(log.any { it.startsWith("{\"consumer_key\"") }) // the request body was logged, masked
        // No log message contains the key, the secret or a Basic authorization header.
        assertTrue(log.none { KEY in it || SECRET in it || "Basic " in it })
        Logger.getLogger(OkHttpClient::class.java.name).removeHandler(okHttpLog)

        // Once the store is stopped, the next notification must fail. The test first waits up to
        // 10 seconds for the earlier success message to go, so the two messages are not confused.
        store.stop()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Customer notified", substring = true).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Notify Customer").performClick()
        rule.onNodeWithText("45").performClick()
        rule.waitForText("Notification failed")
    }
}
