/*
 * Checks, on a Robolectric application, the receipt's totals rows as WiFiPrintService's private
 * receipt model builds them, the bounds on the stored receipt font scale, and which printer slots
 * PrinterPreferences reports as configured.
 */
package com.lanmedex.miorders

import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.lanmedex.miorders.data.api.OrderDto
import com.lanmedex.miorders.data.settings.PrinterPreferences
import com.lanmedex.miorders.print.PrinterConfig
import com.lanmedex.miorders.print.PrinterConnectionType
import com.lanmedex.miorders.print.WiFiPrintService
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the receipt rests on: its totals, the font scale range and which printer slots count. */
@RunWith(RobolectricTestRunner::class)
class PrintRulesTest {
    private val app = ApplicationProvider.getApplicationContext<MiOrdersApplication>()
    private val prefs = PrinterPreferences(app)

    /** The receipt's totals rows (label to value), as WiFiPrintService lays them out. */
    private fun totals(json: String): List<Pair<String, String>> {
        val service = WiFiPrintService(app, prefs)
        val build = WiFiPrintService::class.java.getDeclaredMethod("buildReceiptBitmapModel", PrinterConfig::class.java, OrderDto::class.java)
        build.isAccessible = true
        val model = build.invoke(service, PrinterConfig(id = "p", name = "p"), Gson().fromJson(json, OrderDto::class.java))
        // The model's classes may not be public, so each public getter is made accessible before
        // it is invoked.
        fun Any.get(getter: String) = javaClass.getMethod(getter).apply { isAccessible = true }.invoke(this)
        return (model.get("getTotals") as List<*>).map { it!!.get("getLabel") as String to it.get("getValue") as String }
    }

    /**
     * Sub-total rule: the first item's stated 18.00 total wins over its 9.00 price, and the second
     * item has no total, so it counts its 7.00 price. Every case below therefore has a 25.00
     * sub-total.
     */
    private val items = """"line_items":[{"id":1,"product_id":1,"quantity":1,"price":"9.00","total":"18.00"},{"id":2,"product_id":2,"quantity":1,"price":"7.00"}]"""

    @Test
    fun totalsShowSubTotalTaxOrServiceFeeAndDeliveryFee() {
        // With tax, 25.00 + 3.00 + 5.00 delivery makes 33.00. Without tax, the fee is 32.50 −
        // 25.00 − 5.00 = 2.50 and is still labelled GST. At pickup, the total's currency prefix is
        // read past, so the fee is 27.50 − 25.00 = 2.50.
        assertEquals(
            listOf("Sub-total:" to "A$25.00", "GST" to "A$3.00", "Delivery Fee" to "A$5.00", "Total:" to "A$33.00"),
            totals("""{"id":1,"status":"processing","total":"33.00","total_tax":"3.00","total_shipping":"5.00",$items}""")
        )
        // no tax: the fee is what the total holds beyond items and delivery; no shipping amount: 5.00
        assertEquals(
            listOf("Sub-total:" to "A$25.00", "GST" to "A$2.50", "Delivery Fee" to "A$5.00", "Total:" to "A$32.50"),
            totals("""{"id":1,"status":"processing","total":"32.50","shipping_lines":[{"method_id":"flat_rate","total":"0"}],$items}""")
        )
        // pickup: no delivery fee, and the whole difference is the fee
        assertEquals(
            listOf("Sub-total:" to "A$25.00", "GST" to "A$2.50", "Total:" to "A$27.50"),
            totals("""{"id":1,"status":"processing","total":"A$27.50","shipping_lines":[{"method_id":"pickup_location"}],$items}""")
        )
        // No items and an unreadable total give a 0.00 sub-total and no fee row, and the total
        // text is shown as given.
        assertEquals(listOf("Sub-total:" to "A$0.00", "Total:" to "n/a"), totals("""{"id":1,"status":"processing","total":"n/a","shipping_lines":[{"method_id":"pickup_location"}]}"""))
    }

    @Test
    fun fontScaleIsClampedAndDefaultsTo12() = runBlocking {
        // A fresh preference store gives 1.2, and values above 2.0 or below 0.8 are stored as the
        // nearest bound.
        assertEquals(1.2f, prefs.getReceiptFontScale())
        prefs.setReceiptFontScale(3.0f)
        assertEquals(2.0f, prefs.getReceiptFontScale())
        prefs.setReceiptFontScale(0.5f)
        assertEquals(0.8f, prefs.getReceiptFontScale())
    }

    @Test
    fun aSlotCountsOnlyWithTheAddressItsTypeNeeds() = runBlocking {
        // Slot 1 is Bluetooth with a host but no MAC, and slot 2 is Wi-Fi with a blank host but a
        // MAC. Neither is listed, so the list is empty.
        prefs.setPrinter1(PrinterConnectionType.BLUETOOTH, "10.0.0.5", 9100, "Bar", null)
        prefs.setPrinter2(PrinterConnectionType.WIFI, " ", 9100, "Kitchen", "00:11:22:33:44:55")
        assertEquals(emptyList<PrinterConfig>(), prefs.configuredPrinters.first())
        // When the name is blank, id and name fall back to the slot's address: the MAC for BLE and
        // the host for Wi-Fi. Slot 1 is listed before slot 2.
        prefs.setPrinter1(PrinterConnectionType.BLE, "", 9100, " ", "AA:BB:CC:DD:EE:FF")
        prefs.setPrinter2(PrinterConnectionType.WIFI, "10.0.0.9", 9200, "", null)
        assertEquals(
            listOf(
                PrinterConfig("AA:BB:CC:DD:EE:FF", "AA:BB:CC:DD:EE:FF", PrinterConnectionType.BLE, "", 9100, "AA:BB:CC:DD:EE:FF"),
                PrinterConfig("10.0.0.9", "10.0.0.9", PrinterConnectionType.WIFI, "10.0.0.9", 9200, null)
            ),
            prefs.configuredPrinters.first()
        )
    }
}
