/*
 * Helpers the tests share to run against a local WooStoreStub. startStore serves the sample orders
 * with their dates moved to the present, and useStore saves that store's URL and credentials into
 * the running app. The Compose helpers build on these to show the order list or open one order.
 */
package com.lanmedex.miorders

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import java.io.File
import java.nio.file.Files
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.runBlocking
import stubs.WooStoreStub

const val KEY = "ck_test"
const val SECRET = "cs_test"
private val SAMPLE_DAY = LocalDate.of(2026, 12, 15)
private val ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")

/** The store replacement on a free port, serving stubs/orders.json moved so its first day is today. */
fun startStore(): WooStoreStub {
    val orders = JsonParser.parseString(File("stubs/orders.json").readText()).asJsonArray
    for (order in orders.map { it.asJsonObject }) {
        val created = LocalDateTime.parse(order["date_created"].asString)
        // The offset is the number of whole days from the sample day to today. An order made on
        // the sample day moves to today, one made a day earlier moves to yesterday, and each keeps
        // its time of day.
        val local = created.plusDays(ChronoUnit.DAYS.between(SAMPLE_DAY, LocalDate.now()))
        order.addProperty("date_created", local.format(ISO))
        // date_created is read as local time in the default zone and converted to UTC for the gmt
        // field, so the two fields stay consistent.
        order.addProperty("date_created_gmt", local.atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC).format(ISO))
    }
    val file = Files.createTempFile("orders", ".json")
    file.toFile().writeText(orders.toString())
    return WooStoreStub.start(0, file, KEY, SECRET)
}

/** Stores the store settings through the app's own AppSettings, as Settings' Save does. */
fun useStore(store: WooStoreStub, secret: String = SECRET) {
    val app = ApplicationProvider.getApplicationContext<MiOrdersApplication>()
    runBlocking {
        app.appSettings.setApiConfig("http://127.0.0.1:${store.port()}", KEY, secret)
        // loadInto copies the saved values into the holder the running app reads.
        app.appSettings.loadInto(app.apiConfigHolder)
    }
}

fun ComposeTestRule.waitForText(text: String, timeoutMillis: Long = 10_000) =
    waitUntil(timeoutMillis) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

/** The order list refreshed from [store], as its Refresh action does. */
fun ComposeTestRule.showOrders(store: WooStoreStub) {
    useStore(store)
    onNodeWithContentDescription("Refresh").performClick()
    // Order #101 appearing marks the list as loaded.
    waitForText("#101")
}

fun ComposeTestRule.openOrder(store: WooStoreStub, number: String) {
    showOrders(store)
    onNodeWithText(number).performClick()
    waitForText("Notify Customer")
}
